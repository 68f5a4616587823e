package com.ti.rta.support.ideadapter;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * Stand-in for the debugger's memory adapter: reads the target's memory through the CPU.
 */
public class MemoryImage implements xdc.rov.IMemoryImage {

	private IDECPU cpu;

	public MemoryImage(IDECPU cpu) {
		this.cpu = cpu;
	}

	public long read(long address) {
		return cpu.readMemory(address);
	}
}
