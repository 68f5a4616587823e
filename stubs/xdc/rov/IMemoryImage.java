package xdc.rov;

/**
 * Stand-in for the XDC tools' view of the target's memory.
 */
public interface IMemoryImage {

	/** Returns the value at the address. */
	long read(long address);
}
