/*
 * Drives one ROVController from commands on standard input, acting as the debugger through an
 * IDECPU and as the grid by polling. main adds a listener that prints each event's name and
 * initializes the controller before reading any command, then removes the listener before
 * shutdown. The show command prints the module tree depth first while collecting each node that
 * has tabs, then polls each tab's view and prints its rows and fields.
 */
import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.server4.DataNotAvailableException;
import com.ti.dvt.server4.ROVController;
import com.ti.dvt.server4.ReadingErrorException;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

/**
 * The start: plays the debugger and the grid view around one ROVController. Arguments: the XDC
 * root, then the XDC path. Commands, one a line on standard input: load FILE, show,
 * set SYMBOL VALUE, run, halt, freeze, unfreeze, refresh, quit.
 */
public class RovExample {

	public static void main(String[] args) throws Exception {
		IDECPU cpu = new IDECPU();
		ROVController controller = new ROVController(cpu,
				args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
		PropertyChangeListener listener = e -> System.out.println("event: " + e.getPropertyName());
		controller.addPropertyChangeListener(listener);
		controller.initialize();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// The loop stops at end of input or at a line that reads quit once trimmed, and the
		// listener is removed and the controller shut down after either.
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			// A blank line trims to an empty string and splits to one empty word, which the empty
			// case below skips.
			String[] words = line.trim().split("\\s+");
			// A missing argument or an unparsable number throws inside this try, and the catch
			// prints it, so one bad command does not end the loop.
			try {
				switch (words[0]) {
				case "load": cpu.loadProgram(words[1]); break;
				case "show": show(controller); break;
				// Long.decode takes decimal, 0x hex or leading-zero octal, so set t0 0x9 and set
				// t0 9 write the same value.
				case "set": cpu.writeSymbol(words[1], Long.decode(words[2])); break;
				case "run": cpu.run(); break;
				case "halt": cpu.halt(); break;
				case "freeze": controller.freeze(true); break;
				case "unfreeze": controller.freeze(false); break;
				case "refresh": controller.refresh(); break;
				case "": break;
				default: System.out.println("Unknown command: " + words[0]);
				}
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
		controller.removePropertyChangeListener(listener);
		controller.shutdown();
	}

	private static void show(ROVController controller) throws Exception {
		Node[] tree = poll(controller);
		if (tree == null) {
			return;
		}
		// This is filled while the tree prints, so the whole tree appears before any tab view is
		// read.
		Vector<Node> modules = new Vector<Node>();
		for (Node root : tree) {
			printTree(controller, root, "", modules);
		}
		for (Node module : modules) {
			for (Tab tab : controller.getNodeTabs(module)) {
				System.out.println(module.getDisplayName() + " / " + tab.getDisplayName() + ":");
				IPropertySupport view = controller.getTabInterface(module, tab);
				// rows is null when the view reported an error, and the loop guard covers that
				// case.
				Node[] rows = poll(view);
				for (int i = 0; rows != null && i < rows.length; i++) {
					System.out.println("  " + rows[i].getDisplayName());
					for (Property p : view.getNodeProperties(rows[i])) {
						System.out.println("    " + p.getDisplayName() + " = " + p.getValue()
								+ (p.getItems() == null ? "" : " " + Arrays.toString(p.getItems()))
								+ (p.getToolTip() == null ? "" : " (error: " + p.getToolTip() + ")"));
					}
				}
			}
		}
	}

	private static void printTree(ROVController controller, Node node, String pad,
			Vector<Node> modules) throws Exception {
		Tab[] tabs = controller.getNodeTabs(node);
		if (tabs != null) {
			modules.add(node);
		}
		System.out.println(pad + node.getDisplayName() + (tabs == null ? ""
				: " " + Arrays.toString(Arrays.stream(tabs).map(Tab::getDisplayName).toArray())));
		for (Node child : controller.getChildNodes(node)) {
			printTree(controller, child, pad + "  ", modules);
		}
	}

	// Polls as the grid does until the nodes come, printing each new progress step
	private static Node[] poll(IPropertySupport grid) throws Exception {
		String progress = "";
		// A DataNotAvailableException means the answer is still coming, so the loop retries every
		// 20 ms with no limit, while a ReadingErrorException ends it with null.
		while (true) {
			try {
				return grid.getParentNodes();
			} catch (DataNotAvailableException e) {
				String step = e.getPercentage() + "% " + e.getMessage();
				// Example: two polls in a row that throw 40 with the same message print one line,
				// and a line prints again only when the percentage or the message changes.
				if (!step.equals(progress)) {
					System.out.println(step);
				}
				progress = step;
				Thread.sleep(20);
			} catch (ReadingErrorException e) {
				System.out.println(e.getMessage());
				return null;
			}
		}
	}
}
