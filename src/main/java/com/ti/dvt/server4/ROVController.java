/*
 * Acts as the grid view's data source for ROV on one debug session. It listens for CPU events:
 * when a program finishes loading it starts a server reader thread, and when a load starts it
 * resets. The GUI polls getParentNodes, which sends a single module-list request. Until the reply
 * arrives, each poll throws a progress exception. The reply comes back through putResult or
 * putException, and the built tree is then cached. Result, exception, abort and running state are
 * shared with other threads through synchronized accessors. Views are told to redraw through
 * GridChangeEvents sent to registered listeners.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.GridChangeEvent;
import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.Tab;
import com.ti.dvt.gridview.api.ViewDisplaySetting;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.server4.servers.IServer;
import com.ti.dvt.server4.servers.IServerReader;
import com.ti.dvt.server4.servers.ROVServerReader;
import com.ti.dvt.server4.servers.ServerReader;
import com.ti.dvt.server4.servers.ServerRequest;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.rta.support.ideadapter.MemoryImage;
import com.ti.rta.support.ideadapter.SymbolTable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.Format;
import java.util.Vector;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.graphics.Image;

import xdc.rov.IMemoryImage;
import xdc.rov.ISymbolTable;

public class ROVController implements IPropertySupport, IServerReader.IServerClient,
		IDECPU.IIDECPUEventListener {

	/**
	 * Running state recorded from CPU events; getTargetRunning also asks the device before it
	 * reports the target as halted.
	 */
	private boolean targetRunning = false;
	/**
	 * While true, halt and run events still update the running and abort flags, but they skip the
	 * view work, the cache clear and the refresh.
	 */
	private boolean rovFrozen = false;
	/**
	 * Halt and run events are ignored until this is true; reset sets it back to false.
	 */
	public boolean serverInitialized = false;

	// New ROV Server Stuff
	ServerReader reader = null;

	/**
	 * Set while the target runs and on reset or shutdown; cleared on halt and at the end of
	 * initialize. It is only read or written under the object lock.
	 */
	private Boolean abortFlag = false;

	/**
	 * Once built, this tree is returned directly by getParentNodes until reset clears it.
	 */
	private Node[] moduleTree = null;

	/**
	 * result and exception are written through putResult and putException, and read by
	 * getParentNodes under the same lock.
	 */
	private ContentNode[] result = null;
	private String exception = null;

	/**
	 * Ensures that only one module-list request is sent per program load; reset clears it.
	 */
	private boolean parentsRequested = false;
	private IDECPU device;

	private String execName;
	private int startupPercent;
	private String startupMessage;
	/**
	 * Stays -1 until initialize registers this controller with ControllerMap; that index is passed
	 * to the reader.
	 */
	private int controllerIndex = -1;
	// this stores the error if the client can't initialize, 
	// so that we can spit it out to the viewer enven after the client has been shut down
	public String startupFail=null;
	
	/**
	 * True between the start-loading and program-loaded events, so that getParentNodes can show a
	 * waiting message instead of "No program loaded.".
	 */
	public boolean programLoading = false;

	Vector<PropertyChangeListener> listeners = new Vector<PropertyChangeListener>();

	private static Image execIcon = Activator.getImageDescriptor(
			"icons/views/program_obj.gif").createImage();

	// XDC env. variables
	private String xdcRoot;
	private String xdcPath;

	// holds an error message that can be used to give the user an error in
	// response to a bad
	// xdc tools path
	private String badXdcRoot = "";

	// view settings we want (currently only need default)
	private ViewDisplaySetting setting;

	// controller services
	private SymbolTable symTab;

	private MemoryImage memReader;

	private ViewManager viewManager;

	/**
	 * Null paths become "" so the later equals checks work. The XDC root is checked after the
	 * session, so a missing or nonexistent root replaces a null-session message.
	 */
	public ROVController(Object input, String xdcRoot, String xdcPath) {
		ControllerMap.timestamp("Beginning of ROVController constructor.");

		if (input == null) {
			this.badXdcRoot = "ROV was passed a null debug session.";
		} else {
			this.device = (IDECPU) input;
			this.device.addEventListener(this);
		}

		if (xdcRoot == null) {
			this.xdcRoot = "";
		} else {
			this.xdcRoot = xdcRoot;
		}

		if (xdcPath == null) {
			this.xdcPath = "";
		} else {
			this.xdcPath = xdcPath;
		}

		if (this.xdcRoot.equals("")) {
			this.badXdcRoot = "The path to the XDC tools has not been set.";
		} else if (!(new File(this.xdcRoot).exists())) {
			this.badXdcRoot = "The specified path to the XDC tools \""
					+ this.xdcRoot + "\" does not exist.";
		}

		ControllerMap.debugPrint("XDCROOT = " + xdcRoot);
		ControllerMap.debugPrint("XDCPATH = " + xdcPath);

		setting = new ViewDisplaySetting(
				ViewDisplaySetting.DisplayCharacteristics.VIEW_TABS_ON_SELECT_MODE);

		ControllerMap.timestamp("End of ROVController constructor.");
	}

	/**
	 * @param input
	 *            input must be a non-null IDECPU cast down to an Object
	 */
	public ROVController(Object input) {
		ControllerMap.timestamp("Beginning of ROVController constructor.");
		this.device = (IDECPU) input;
		this.device.addEventListener(this);
		ControllerMap.timestamp("End of ROVController constructor.");
	}

	/**
	 * Needs initialize to have run first, because reader is only assigned there.
	 */
	public void setServer(IServer server) {
		((ROVServerReader) reader).setServer(server);
	}

	/**
	 * Does nothing when there is a path error or no symbol file is loaded. In that case reader
	 * stays null, and getParentNodes reports that no program is loaded.
	 */
	public void initialize() {
		ControllerMap.timestamp("Beginning of ROVController.initialize");

		ControllerMap.debugPrint("===== Initialize has been called ========");
		if (!this.badXdcRoot.equals("")) {
			return; // error message will be given by getParentNodes()
		}

		if (SymbolManager.get().getSymbolPackage(null, device) == null
				|| SymbolManager.get().getSymbolPackage(null, device)
						.getSymbolFiles().length == 0) {
			ControllerMap
					.debugPrint("No program loaded (no symbol package / symbol files), returning from initialize.");
		} else {

			String filename = SymbolManager.get()
					.getSymbolPackage(null, device).getSymbolFiles()[0]
					.getSymbolFileName();

			ControllerMap.debugPrint("Filename = " + filename);

			// Keeps the text after the last backslash: "C:\\proj\\app.out" gives "app.out", and a
			// path with no backslash is kept whole because lastIndexOf returns -1.
			this.execName = filename.substring(filename.lastIndexOf('\\') + 1);

			this.controllerIndex = ControllerMap.addController(this);

			// Controller services
			this.symTab = new SymbolTable(this.device);
			this.memReader = new MemoryImage(this.device);

			ControllerMap
					.timestamp("ROVController.initialize creating new ROVServerReader instance.");

			ControllerMap.debugPrint("CPU = " + device.getCPUSubFamily());
			reader = new ROVServerReader(this.controllerIndex, filename,
					xdcRoot, xdcPath, device.getCPUSubFamily());

			// The view manager shares the reader and is created before the thread starts, so views
			// can queue requests at once.
			this.viewManager = new ViewManager(this, reader);

			ControllerMap
					.timestamp("ROVController.initialize calling start on ROVServerReader thread.");

			Thread t = new Thread(reader);
			t.setName("ROV Server Reader Thread");
			t.start();

			ControllerMap.debugPrint("Server Reader started.");

			// Starts with the abort flag clear, so that requests are not cancelled before any run
			// event.
			this.clearAbortFlag();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Methods Called by the GUI
	// ///////////////////////////////////////////////////////////////////////////

	public Node[] getParentNodes() throws DataNotAvailableException,
			ReadingErrorException {
		ControllerMap.debugPrint("ROVController - Inside getParentNodes...");

		// The checks run in a fixed order: path error, no reader, startup failure, cached tree,
		// and then the request or poll. The earlier failures always win over progress.
		if (!this.badXdcRoot.equals("")) {
			throw new ReadingErrorException(this.badXdcRoot);
		}

		if (reader == null) {
			if (this.programLoading) {
				throw new ReadingErrorException(
						"Waiting for program to finish loading...");
			} else {
				throw new ReadingErrorException("No program loaded.");
			}
		}

		if (this.startupFail != null){
			throw new ReadingErrorException(
				"ROV failed to start.\n\n"
				+ this.startupFail
				+ "\n\n"
				+ "To correct path issues:\n"
				+ "For CCS projects, go to the project properties, look under CCS Build->RTSC->Products and Repositories, and ensure that all required products and repositories are checked. "
				+ "Or, to set the default path settings for all applications built outside of CCS, go to Window->Preferences...->CCS->RTSC->Products and Respositories. "
				+ "Finally, close and re-open ROV (make sure ROV is closed in all perspectives). In older versions of CCS, you will have to terminate and relaunch the debug session for the changes to take effect."
			);
		}
		
		if (moduleTree != null) {
			ControllerMap.debugPrint("Module Tree complete, returning tree");
			return moduleTree;
		}

		// The first call queues the request and reports 20% progress. Later calls poll for the
		// reply that putResult or putException stores.
		if (!parentsRequested) {
			ControllerMap.debugPrint("Placing new module list request");
			parentsRequested = true;

			ServerRequest req = new ServerRequest.ModuleListRequest(this);
			reader.putRequest(req);

			startupMessage = "Creating XDC Shell ...";
			startupPercent = 20;

			DataNotAvailableException startupE = new DataNotAvailableException(
					startupMessage);
			startupE.setPercentage(startupPercent);

			ControllerMap.debugPrint("===== Setting percentage to 10% =======");

			// no found result yet, throw this to display progress bar
			throw startupE;
		} else {
			// Check the result. See IServerClient
			if (this.getException() != null) {
				ControllerMap
						.debugPrint("Controller received exception from server.");

				throw new ReadingErrorException(
						"Received exception from ROV server:\n"
								+ getException());
			} else if (this.getResult() != null) {
				ControllerMap.debugPrint("Module list received, parsing...");

				// The tree has a single root named after the executable, and the server's module
				// nodes sit beneath it.
				ContentNode root = new ContentNode();
				root.setDisplayName(execName);
				root.setIcon(execIcon);
				root.setNIcon(execIcon);
				root.setChildren(getResult());
				root.setExpandAll(true);

				moduleTree = new Node[1];
				moduleTree[0] = root;

				ControllerMap.debugPrint("======== Printing nodes... ========");
				for (int i = 0; i < moduleTree.length; i++) {
					printNodes(moduleTree[i], "");
				}

				ControllerMap
						.debugPrint("Returning module tree in ROVController.getParentNodes: "
								+ System.currentTimeMillis());
				// Redraws the right-hand side so that tabs waiting on the tree can be filled.
				this.fireRHSRefresh();
				return moduleTree;
			} else {
				// no found result yet, throw this to display progress bar
				ControllerMap
						.debugPrint("ROVController - Updating startup exception.");

				// Reports the latest values set by updateStartupProgress, or the initial 20% if
				// none have arrived yet.
				DataNotAvailableException startupE = new DataNotAvailableException(
						startupMessage);
				startupE.setPercentage(startupPercent);
				throw startupE;
			}
		}
	}

	public IPropertySupport getTabInterface(Node node, Tab tab) {
		ControllerMap.debugPrint("ROVController.getTabInterface "
				+ node.getDisplayName() + " - " + tab.getDisplayName());

		// Depends on viewManager, which exists only between initialize and reset.
		return viewManager.getView((ContentNode) node, (ContentTab) tab);
	}

	/**
	 * The event numbers match the names that printEvent logs. Loading events are always handled;
	 * halt and run events are handled only after the server is initialized.
	 */
	public void onIDECPUEvent(int event) {
		printEvent(event);
		switch (event) {
		case 8: // CPU_PROGRAM_LOADED
			// A reader that already exists means this session has already been initialized, so a
			// repeated load event is skipped.
			if (this.reader != null) {
				ControllerMap
						.debugPrint("Server is non-null, ignoring PROGRAM_LOADED\n");
			} else {
				this.programLoading = false;
				this.initialize();
				this.fireLHSRefresh();
			}
			break;
		case 10: // CPU_START_PROGRAM_LOADING
			// Reset runs before programLoading is set because reset leaves programLoading
			// unchanged.
			this.reset();
			this.programLoading = true;
			this.fireLHSRefresh();
			break;
		default:
			if (!this.serverInitialized) {
				ControllerMap.debugPrint("Server not yet initialized...");
				return;
			}

			switch (event) {
			case 2: { // CPU_HALTED
				ControllerMap.debugPrint("Received CPU Halted event.");

				// While frozen, the flags still follow the target, but the views keep their old
				// data.
				if (this.rovFrozen) {
					this.setTargetRunning(false);
					this.clearAbortFlag(); // the target isn't really halted
					return;
				}

				this.setTargetRunning(false);
				this.clearAbortFlag();

				viewManager.onHalt();

				// Queued after the view manager's halt handling, so the server drops cached target
				// data before the refresh asks for new values.
				ServerRequest req = new ServerRequest.ClearCacheRequest();
				reader.putRequest(req);

				ControllerMap.debugPrint("Firing GUI refresh");
				this.fireRHSRefresh();
				break;
			}
			case 3: // CPU_RUNNING
				ControllerMap.debugPrint("Received CPU Running event.");

				if (this.rovFrozen) {
					this.setTargetRunning(true);
					this.setAbortFlag();
					return;
				}

				// The abort flag lets work that is still running stop while the target runs.
				this.setTargetRunning(true);
				this.setAbortFlag();
				this.fireRHSRefresh();
				break;
			default:
				break;
			}
			break;
		}
	}

	public void refresh() {
		ControllerMap.debugPrint("ROVController - Received refresh command.");
		ControllerMap.debugPrint("ROVController.refresh: Firing CPU_RUNNING.");
		// Replays a run event and then a halt event. This sets and then clears the abort flag,
		// clears the server cache and redraws. While frozen, both events only update the flags.
		this.onIDECPUEvent(3);
		ControllerMap.debugPrint("ROVController.refresh: Firing CPU_HALTED.");
		this.onIDECPUEvent(2);
	}

	public ViewDisplaySetting getDisplaySettings() {
		return this.setting;
	}

	public boolean addPropertyChangeListener(PropertyChangeListener listener) {
		ControllerMap.debugPrint("ROVController - Adding controller listener");

		this.listeners.add(listener);

		return true;
	}

	/**
	 * index must be within the node's child array.
	 */
	public Node getChildNode(Node node, int index)
			throws DataNotAvailableException {
		ContentNode cn = (ContentNode) node;
		return cn.getChildren()[index];
	}

	public Node[] getChildNodes(Node node) throws DataNotAvailableException {
		ContentNode cn = (ContentNode) node;
		return cn.getChildren();
	}

	/**
	 * Nodes carry no properties of their own, so the node-property methods all return null or 0.
	 */
	public Property[] getNodeProperties(Node node)
			throws DataNotAvailableException {
		return null;
	}

	public Property getNodeProperty(Node node, int index)
			throws DataNotAvailableException {
		return null;
	}

	public Tab[] getNodeTabs(Node node) {
		ContentNode cn = (ContentNode) node;
		return cn.getTabs();
	}

	public int getNumOfChildNodes(Node node) throws DataNotAvailableException {
		return getChildNodes(node).length;
	}

	public int getNumOfNodeProperties(Node node)
			throws DataNotAvailableException {
		return 0;
	}

	public boolean removePropertyChangeListener(PropertyChangeListener listener) {
		return this.listeners.remove(listener);
	}

	/**
	 * Synchronized, so a result stored from another thread is seen by the next poll of
	 * getParentNodes.
	 */
	public synchronized void putResult(ContentNode[] nodes) {
		this.result = nodes;
	}

	private synchronized ContentNode[] getResult() {
		return this.result;
	}

	public synchronized void putException(String msg) {
		this.exception = msg;
	}

	private synchronized String getException() {
		return this.exception;
	}

	public synchronized void setTargetRunning(Boolean running) {
		this.targetRunning = running;
	}

	/**
	 * Returns false only when the recorded state is not running and the device reports that it is
	 * suspended. For example, a recorded false with a device that is not suspended returns true.
	 */
	public synchronized Boolean getTargetRunning() {
		if (this.targetRunning == false) {
			if (device.isTargetSuspended()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unfreezing replays a run and a halt through refresh so the views catch up. Freezing only
	 * redraws the views.
	 */
	public void freeze(boolean freeze) {
		ControllerMap.debugPrint("ROVController - freeze called: " + freeze);
		this.rovFrozen = freeze;
		if (!freeze) {
			this.refresh();
		} else {
			this.fireRHSRefresh();
		}
	}

	public Boolean getRovFrozen() {
		return this.rovFrozen;
	}

	/**
	 * Listeners are called on the calling thread, in the order they were added. The three fire
	 * methods differ only in the event name.
	 */
	public void fireLHSRefresh() {
		ControllerMap.debugPrint("Firing LHS Refresh");
		GridChangeEvent e = new GridChangeEvent(this, null, null, null,
				"grid_lhs_refresh");
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).propertyChange(e);
		}
	}

	public void fireRHSRefresh() {
		ControllerMap.debugPrint("Firing RHS Refresh");
		GridChangeEvent e = new GridChangeEvent(this, null, null, null,
				"grid_RHS_refresh");
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).propertyChange(e);
		}
	}

	public void fireAutoFit() {
		GridChangeEvent e = new GridChangeEvent(this, null, null, null,
				"grid_auto_fit");
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).propertyChange(e);
		}
	}

	public synchronized boolean getAbortFlag() {
		return this.abortFlag;
	}

	public synchronized void setAbortFlag() {
		ControllerMap.debugPrint("Setting abort flag true.");
		this.abortFlag = true;
	}

	public synchronized void clearAbortFlag() {
		this.abortFlag = false;
	}

	public ViewManager getViewManager() {
		return this.viewManager;
	}

	public IDECPU getIDECPU() {
		return this.device;
	}

	public IMemoryImage getMemoryReader() {
		return this.memReader;
	}

	public ISymbolTable getSymbolTable() {
		return this.symTab;
	}

	/**
	 * Only for logging; it has no effect on state.
	 */
	private void printEvent(int event) {
		switch (event) {
		case 0:
			ControllerMap.debugPrint("------ Received event: SYMBOLS_LOADED");
			break;
		case 1:
			ControllerMap
					.debugPrint("------ Received event: SYMBOLS_UNLOADED");
			break;
		case 2:
			ControllerMap.debugPrint("------ Received event: CPU_HALTED");
			break;
		case 3:
			ControllerMap.debugPrint("------ Received event: CPU_RUNNING");
			break;
		case 4:
			ControllerMap
					.debugPrint("------ Received event: CPU_BREAKPOINT_HIT");
			break;
		case 6:
			ControllerMap
					.debugPrint("------ Received event: CPU_DISCONNECTED");
			break;
		case 11:
			ControllerMap
					.debugPrint("------ Received event: CPU_DISCONNECTING");
			break;
		case 14:
			ControllerMap.debugPrint("------ Received event: CPU_ON_FATAL");
			break;
		case 13:
			ControllerMap
					.debugPrint("------ Received event: CPU_EXT_MEMORY_CHANGE");
			break;
		case 7:
			ControllerMap.debugPrint("------ Received event: CPU_RESET");
			break;
		case 10:
			ControllerMap
					.debugPrint("------ Received event: CPU_START_PROGRAM_LOADING");
			break;
		case 8:
			ControllerMap
					.debugPrint("------ Received event: CPU_PROGRAM_LOADED");
			break;
		case 9:
			ControllerMap.debugPrint("------ Received event: CPU_RESTART");
			break;

		case 12:
			ControllerMap
					.debugPrint("------ Received event: CPU_ON_MEMORY_UPDATE");
			break;
		case 5:
			ControllerMap.debugPrint("------ Received event: CPU_CONNECTED");
			break;
		default:
			ControllerMap.debugPrint("------ Received unkown event: " + event);
		}
	}

	/**
	 * Stores the progress values that the next getParentNodes poll reports, and redraws the
	 * left-hand side so that the poll takes place.
	 */
	public void updateStartupProgress(int percent, String message) {
		this.startupPercent = percent;
		this.startupMessage = message;
		this.fireLHSRefresh();
	}

	public void shutdown() {
		ControllerMap.debugPrint("====== Shutdown has been called =========");
		// Unhooked first so no CPU events arrive during teardown. The index is -1 if initialize
		// never registered this controller, and device is null if no debug session was passed.
		if (device != null) {
			device.removeEventListener(this);
		}
		// The abort flag is set before the shutdown request is queued, so that work still running
		// can stop.
		this.setAbortFlag();

		if (this.reader != null) {
			ServerRequest req = new ServerRequest.ShutDownRequest();
			reader.putRequest(req);
		}

		ControllerMap.removeController(this.controllerIndex);
	}

	/**
	 * Returns to the pre-load state. The old reader is told to shut down and dropped, so the next
	 * PROGRAM_LOADED builds a new one. The error from the constructor is kept.
	 */
	public void reset() {
		ControllerMap.debugPrint("====== Reset has been called =========");

		rovFrozen = false;
		targetRunning = false;
		serverInitialized = false;

		// Setting the abort flag lets work that is still running stop before the old reader is
		// dropped.
		this.setAbortFlag();
		parentsRequested = false;

		// Tell reader to stop running
		if (this.reader != null) {
			ServerRequest req = new ServerRequest.ShutDownRequest();
			reader.putRequest(req);
		}
		

		// After this, getTabInterface cannot be used until a new program load runs initialize
		// again.
		this.viewManager = null;
		this.moduleTree = null;
		this.result = null;
		this.symTab = null;
		this.memReader = null;
		this.reader = null;
		this.exception = null;
		this.execName = "";
		startupPercent = 0;
		startupMessage = "";
		startupFail=null;
	}

	// Helper function
	public void printNodes(Node node, String pad) {
		ControllerMap.debugPrint(pad + "'" + node.getDisplayName() + "'");
		int numChildren = 0;
		try {
			numChildren = this.getNumOfChildNodes(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < numChildren; i++) {
			try {
				printNodes(getChildNode(node, i), pad + "  ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The tab refresh and batch refresh hooks do nothing here; redraws go through fireRHSRefresh
	 * and fireLHSRefresh.
	 */
	public void refreshTab(String modName, String tabName) {
	}

	public void beginRefresh() {
	}

	public void endRefresh() {
	}

	/**
	 * Property edits are not handled, because grid content is served through the views from
	 * getTabInterface.
	 */
	public void setPropertyFreeze(Node node, boolean freeze)
			throws DataNotAvailableException {
	}

	public void setPropertyValue(Node node, Property property, Object value)
			throws DataNotAvailableException {
	}

	public Format getPropertyFormat(Node node, Property prop)
			throws DataNotAvailableException {
		return null;
	}

	public ICellEditorValidator getPropertyValidator(Node node, Property property)
			throws DataNotAvailableException {
		return null;
	}

	public Object getPropertyValue(Node node, Property property)
			throws DataNotAvailableException, ReadingErrorException {
		return null;
	}

}
