package com.ti.dvt.server4;

/**
 * Thrown while the data is still being read. The message and percentage are the progress that the
 * grid shows.
 */
public class DataNotAvailableException extends Exception {

	private int percentage = 0;

	public DataNotAvailableException(String message) {
		super(message);
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
