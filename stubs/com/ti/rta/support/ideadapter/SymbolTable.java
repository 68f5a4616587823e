package com.ti.rta.support.ideadapter;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * Stand-in for the debugger's symbol adapter: looks up the loaded program's symbols through the
 * CPU.
 */
public class SymbolTable implements xdc.rov.ISymbolTable {

	private IDECPU cpu;

	public SymbolTable(IDECPU cpu) {
		this.cpu = cpu;
	}

	public long getSymbolValue(String name) {
		return cpu.lookupSymbol(name);
	}
}
