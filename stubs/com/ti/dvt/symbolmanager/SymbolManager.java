package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.util.HashMap;

/**
 * Stand-in for the debugger's symbol manager: it knows which program file each CPU has loaded.
 */
public class SymbolManager {

	private static SymbolManager instance = new SymbolManager();

	private HashMap<IDECPU, SymbolPackage> packages = new HashMap<IDECPU, SymbolPackage>();

	public static SymbolManager get() {
		return instance;
	}

	/** Returns null until a program is loaded on that CPU. */
	public synchronized SymbolPackage getSymbolPackage(Object context, IDECPU cpu) {
		return packages.get(cpu);
	}

	public synchronized void setSymbolFile(IDECPU cpu, String fileName) {
		packages.put(cpu, new SymbolPackage(new SymbolFile(fileName)));
	}

	public static class SymbolPackage {
		private SymbolFile[] files;

		SymbolPackage(SymbolFile... files) {
			this.files = files;
		}

		public SymbolFile[] getSymbolFiles() {
			return files;
		}
	}

	public static class SymbolFile {
		private String name;

		SymbolFile(String name) {
			this.name = name;
		}

		public String getSymbolFileName() {
			return name;
		}
	}
}
