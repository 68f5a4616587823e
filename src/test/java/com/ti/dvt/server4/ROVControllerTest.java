/*
 * Tests the controller end to end. Each test gets a fresh IDECPU and a controller over a temporary
 * XDC root, and loads program text from a temporary file. It then polls the controller and its tab
 * views as the grid does, and checks the tree, field values, errors, and rereads after run, halt,
 * freeze and refresh. tearDown shuts down the controller that setUp made.
 */
package com.ti.dvt.server4;

import static org.junit.Assert.*;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.ideadapter.IDECPU;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the controller as the grid and the debugger do.
 */
public class ROVControllerTest {

	/**
	 * The sym lines put t0 at 0x10 holding 1, t1 holding 2, and b0 and b1 holding 7 and 8. The
	 * tests expect pri=t0 to read "1", missing=nosym to report a missing symbol, and blocks=b0,b1
	 * to become a drop-down of 7 and 8.
	 */
	private static final String PROGRAM = "sym t0 0x10 1\nsym t1 0x14 2\nsym b0 0x20 7\nsym b1 0x24 8\n"
			+ "rov z.knl.Task Basic INSTANCE task0 pri=t0 missing=nosym\n"
			+ "rov z.knl.Task Basic INSTANCE task1 pri=t1\n"
			+ "rov z.Boot Module MODULE Boot blocks=b0,b1\n"
			+ "rov a.Heap Basic INSTANCE h0 size=b0\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IDECPU cpu = new IDECPU();
	private ROVController controller;

	@Before
	public void setUp() {
		// The temporary folder is passed as the XDC root, with null as the XDC path.
		controller = new ROVController(cpu, tmp.getRoot().getPath(), null);
		controller.initialize();
	}

	@After
	public void tearDown() {
		controller.shutdown();
	}

	/**
	 * Returns the file's path, because the tree's root node is named by it and the missing-ROV
	 * message quotes it.
	 */
	private String load(String text) throws Exception {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), text);
		cpu.loadProgram(file.getPath());
		return file.getPath();
	}

	// Polls as the grid does, until the nodes or the error come
	private static Node[] poll(IPropertySupport grid) throws Exception {
		// This makes at most 1000 tries 10 ms apart, about ten seconds, before failing. A
		// ReadingErrorException is not caught here and passes to the caller.
		for (int i = 0; i < 1000; i++) {
			try {
				return grid.getParentNodes();
			} catch (DataNotAvailableException e) {
				Thread.sleep(10);
			}
		}
		throw new AssertionError("no answer");
	}

	/**
	 * Fails the test when the poll returns nodes instead of an error.
	 */
	private static String error(IPropertySupport grid) throws Exception {
		try {
			poll(grid);
		} catch (ReadingErrorException e) {
			return e.getMessage();
		}
		throw new AssertionError("no error");
	}

	private static ContentNode child(Node node, String name) {
		for (ContentNode child : ((ContentNode) node).getChildren()) {
			if (child.getDisplayName().equals(name)) {
				return child;
			}
		}
		throw new AssertionError(name);
	}

	private static String[] names(ContentNode node) {
		return Arrays.stream(node.getChildren()).map(ContentNode::getDisplayName).toArray(String[]::new);
	}

	// The first tab's view of the module at the path below the root
	private ROVView view(String... path) throws Exception {
		// Starts at the first top-level node, which is named by the file, and descends by display
		// name, so view("z", "knl", "Task") reaches z.knl.Task.
		ContentNode node = (ContentNode) poll(controller)[0];
		for (String name : path) {
			node = child(node, name);
		}
		return (ROVView) controller.getTabInterface(node, node.getTabs()[0]);
	}

	// The field of the view's first row
	private static Property field(ROVView view, String name) throws Exception {
		for (Property p : view.getNodeProperties(poll(view)[0])) {
			if (p.getDisplayName().equals(name)) {
				return p;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Reads pri from the Task view's first row, which the tests expect to follow t0: 1 after
	 * loading, and 9 after t0 is written and reread.
	 */
	private Object priority() throws Exception {
		return field(view("z", "knl", "Task"), "pri").getValue();
	}

	@Test
	public void showsTheSortedModuleTree() throws Exception {
		String file = load(PROGRAM);
		ContentNode root = (ContentNode) poll(controller)[0];
		assertEquals(file, root.getDisplayName());
		assertArrayEquals(new String[] { "a", "z" }, names(root));
		assertArrayEquals(new String[] { "Boot", "knl" }, names(child(root, "z")));
		ContentNode task = child(child(child(root, "z"), "knl"), "Task");
		assertEquals("z.knl.Task", task.getFullName());
		assertEquals("Basic", task.getTabs()[0].getDisplayName());
	}

	@Test
	public void reportsAProgramWithNoRovSection() throws Exception {
		String file = load("sym t0 0x10 1\n");
		String msg = error(controller);
		assertTrue(msg, msg.startsWith("ROV failed to start.\n\n" + file + " has no ROV section."));
	}

	@Test
	public void reportsABadXdcRootOrSession() throws Exception {
		// Covers a missing XDC root folder, a null root and a null CPU, each of which reports its
		// own message when polled.
		ROVController bad = new ROVController(cpu, "/no/such/xdc", null);
		load(PROGRAM);
		assertTrue(error(bad).contains("\"/no/such/xdc\" does not exist"));
		assertEquals("The path to the XDC tools has not been set.", error(new ROVController(cpu, null, null)));
		ROVController none = new ROVController(null, tmp.getRoot().getPath(), null);
		assertEquals("ROV was passed a null debug session.", error(none));
		none.shutdown();
	}

	@Test
	public void waitsForAProgram() throws Exception {
		assertEquals("No program loaded.", error(controller));
		String[] during = new String[1];
		cpu.addEventListener(event -> {
			// loadProgram fires 10 synchronously before reading the file, so this poll runs in the
			// middle of loading and sees the waiting message.
			if (event == 10) {
				try {
					during[0] = error(controller);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		load(PROGRAM);
		assertEquals("Waiting for program to finish loading...", during[0]);
	}

	@Test
	public void aSecondProgramReplacesTheTree() throws Exception {
		load(PROGRAM);
		poll(controller);
		// Loading a second program must drop the first tree, leaving only the other package.
		load("sym x 0x10 3\nrov other.Mod Basic INSTANCE i0 x=x\n");
		assertArrayEquals(new String[] { "other" }, names((ContentNode) poll(controller)[0]));
	}

	@Test
	public void showsEachFieldValueErrorAndArray() throws Exception {
		load(PROGRAM);
		ROVView tasks = view("z", "knl", "Task");
		assertEquals(2, poll(tasks).length);
		assertEquals("1", field(tasks, "pri").getValue());
		assertNull(field(tasks, "pri").getToolTip());
		assertEquals("The program has no symbol nosym.", field(tasks, "missing").getToolTip());
		Property blocks = field(view("z", "Boot"), "blocks");
		assertEquals("...", blocks.getValue());
		assertArrayEquals(new String[] { "7", "8" }, blocks.getItems());
	}

	@Test
	public void rereadsAfterRunAndHalt() throws Exception {
		load(PROGRAM);
		assertEquals("1", priority());
		cpu.writeSymbol("t0", 9);
		cpu.run();
		cpu.halt();
		assertEquals("9", priority());
	}

	@Test
	public void keepsOldValuesWhileFrozen() throws Exception {
		load(PROGRAM);
		assertEquals("1", priority());
		// While frozen, the write and the halt must not change what the view shows; unfreezing
		// rereads and shows 9.
		controller.freeze(true);
		cpu.run();
		cpu.writeSymbol("t0", 9);
		cpu.halt();
		assertEquals("1", priority());
		controller.freeze(false);
		assertEquals("9", priority());
	}

	@Test
	public void refreshRereads() throws Exception {
		load(PROGRAM);
		assertEquals("1", priority());
		cpu.writeSymbol("t0", 9);
		// No run or halt happens here, so refresh alone must make the view read the new value.
		controller.refresh();
		assertEquals("9", priority());
	}

	@Test
	public void readsNothingWhileTheTargetRuns() throws Exception {
		load(PROGRAM);
		poll(controller);
		// Reads are refused while the target runs; after the halt the view rereads and shows 1
		// again.
		cpu.run();
		assertTrue(error(view("z", "knl", "Task")).startsWith("The target is running."));
		cpu.halt();
		assertEquals("1", priority());
	}

	@Test
	public void aRemovedListenerHearsNothing() throws Exception {
		AtomicInteger events = new AtomicInteger();
		// The reader fires LHS refreshes on its own thread; refresh fires RHS ones on this one.
		PropertyChangeListener listener = e -> {
			if (e.getPropertyName().equals("grid_RHS_refresh")) {
				events.incrementAndGet();
			}
		};
		controller.addPropertyChangeListener(listener);
		// The test expects removal to return true for a registered listener.
		assertTrue(controller.removePropertyChangeListener(listener));
		load(PROGRAM);
		controller.addPropertyChangeListener(listener);
		poll(controller);
		assertTrue(controller.removePropertyChangeListener(listener));
		// Drops the events counted while the listener was registered, so only events after its
		// removal are measured.
		events.set(0);
		controller.refresh();
		assertEquals(0, events.get());
	}
}
