package com.ti.dvt.server4;

/**
 * Thrown when the data can't be read. The message is the error that the grid shows.
 */
public class ReadingErrorException extends Exception {

	public ReadingErrorException(String message) {
		super(message);
	}
}
