package com.ti.dvt.ideadapter;

import com.ti.dvt.symbolmanager.SymbolManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stand-in for the debugger's CPU. Its memory and symbols come from a program file, a text file
 * standing in for the executable, whose lines "sym NAME ADDRESS VALUE" give each symbol and the
 * value that loading puts at its address.
 */
public class IDECPU {

	public interface IIDECPUEventListener {
		void onIDECPUEvent(int event);
	}

	private Vector<IIDECPUEventListener> listeners = new Vector<IIDECPUEventListener>();

	private HashMap<String, Long> symbols = new HashMap<String, Long>();
	private HashMap<Long, Long> memory = new HashMap<Long, Long>();
	private boolean running = false;

	public void addEventListener(IIDECPUEventListener listener) {
		listeners.add(listener);
	}

	public void removeEventListener(IIDECPUEventListener listener) {
		listeners.remove(listener);
	}

	public String getCPUSubFamily() {
		return "stand-in";
	}

	public synchronized boolean isTargetSuspended() {
		return !running;
	}

	public void loadProgram(String fileName) throws IOException {
		fire(10); // CPU_START_PROGRAM_LOADING
		synchronized (this) {
			symbols.clear();
			memory.clear();
			running = false;
			for (String line : Files.readAllLines(Paths.get(fileName))) {
				String[] words = line.trim().split("\\s+");
				if (words[0].equals("sym")) {
					symbols.put(words[1], Long.decode(words[2]));
					memory.put(Long.decode(words[2]), Long.decode(words[3]));
				}
			}
		}
		SymbolManager.get().setSymbolFile(this, fileName);
		fire(8); // CPU_PROGRAM_LOADED
	}

	public void run() {
		synchronized (this) {
			running = true;
		}
		fire(3); // CPU_RUNNING
	}

	public void halt() {
		synchronized (this) {
			running = false;
		}
		fire(2); // CPU_HALTED
	}

	public synchronized void writeSymbol(String name, long value) {
		if (!symbols.containsKey(name)) {
			throw new IllegalArgumentException("No symbol " + name + ".");
		}
		memory.put(symbols.get(name), value);
	}

	/** Returns the value at the address, 0 where nothing was put. */
	public synchronized long readMemory(long address) {
		Long value = memory.get(address);
		return value == null ? 0 : value;
	}

	/** Returns the symbol's address, or -1 where the program has no such symbol. */
	public synchronized long lookupSymbol(String name) {
		Long address = symbols.get(name);
		return address == null ? -1 : address;
	}

	private void fire(int event) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onIDECPUEvent(event);
		}
	}
}
