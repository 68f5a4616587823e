package xdc.rov;

import com.ti.dvt.server4.ControllerMap;
import com.ti.dvt.server4.ROVController;
import com.ti.dvt.server4.servers.IServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Stand-in for the XDC shell that runs the ROV server. It needs no XDC tools, so the paths and the
 * CPU are unused. The program's ROV section is the program file's lines
 * "rov MODULE TAB VIEWTYPE INSTANCE FIELD=SYMBOL[,SYMBOL...] ...", one row each. A field is read
 * through the controller's symbol table and memory reader when its view is first asked for.
 */
public class XdcShell implements IServer {

	private int controllerIndex;
	private Vector<String[]> section = new Vector<String[]>();
	private HashMap<String, Row[]> cache = new HashMap<String, Row[]>();

	/**
	 * Reads the executable's ROV section and registers the server with the controller.
	 */
	public static void start(int controllerIndex, String executable,
			String xdcRoot, String xdcPath, String cpu) throws Exception {
		XdcShell shell = new XdcShell();
		shell.controllerIndex = controllerIndex;
		for (String line : Files.readAllLines(Paths.get(executable))) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("rov")) {
				shell.section.add(words);
			}
		}
		if (shell.section.isEmpty()) {
			throw new Exception(executable + " has no ROV section.");
		}
		ControllerMap.getController(controllerIndex).setServer(shell);
	}

	public String[] getModuleList() {
		LinkedHashSet<String> modules = new LinkedHashSet<String>();
		for (String[] words : section) {
			modules.add(words[1]);
		}
		return modules.toArray(new String[0]);
	}

	public String[][] getTabs(String modName) {
		LinkedHashMap<String, String> tabs = new LinkedHashMap<String, String>();
		for (String[] words : section) {
			if (words[1].equals(modName)) {
				tabs.put(words[2], words[3]);
			}
		}
		return tabs.entrySet().stream()
				.map(tab -> new String[] { tab.getKey(), tab.getValue() })
				.toArray(String[][]::new);
	}

	public Row[] getView(String modName, String tabName) {
		String key = modName + " " + tabName;
		if (!cache.containsKey(key)) {
			ROVController controller = ControllerMap.getController(controllerIndex);
			Vector<Row> rows = new Vector<Row>();
			for (String[] words : section) {
				if (words[1].equals(modName) && words[2].equals(tabName)) {
					Field[] fields = new Field[words.length - 5];
					for (int i = 5; i < words.length; i++) {
						fields[i - 5] = readField(controller, words[i]);
					}
					rows.add(new Row(words[4], fields));
				}
			}
			cache.put(key, rows.toArray(new Row[0]));
		}
		return cache.get(key);
	}

	// FIELD=SYMBOL[,SYMBOL...]: the value at each symbol's address
	private Field readField(ROVController controller, String field) {
		String[] symbols = field.substring(field.indexOf('=') + 1).split(",");
		String[] values = new String[symbols.length];
		String error = "";
		for (int i = 0; i < symbols.length; i++) {
			long address = controller.getSymbolTable().getSymbolValue(symbols[i]);
			if (address == -1) {
				values[i] = "";
				error = "The program has no symbol " + symbols[i] + ".";
			} else {
				values[i] = String.valueOf(controller.getMemoryReader().read(address));
			}
		}
		return new Field(field.substring(0, field.indexOf('=')), values, error);
	}

	public void clearCache() {
		cache.clear();
	}
}
