package xdc.rov;

/**
 * Stand-in for the XDC tools' view of the program's symbols.
 */
public interface ISymbolTable {

	/** Returns the symbol's address, or -1 where the program has no such symbol. */
	long getSymbolValue(String name);
}
