/*
 * Marks each request's kind by its subclass, which the reader tells apart with instanceof, and
 * carries the client that receives the answer.
 */
package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.servers.IServerReader.IServerClient;

/**
 * A request to the server reader. The client, where there is one, receives the answer.
 */
public class ServerRequest {

	public IServerClient client;

	public ServerRequest(IServerClient client) {
		this.client = client;
	}

	public static class ModuleListRequest extends ServerRequest {
		public ModuleListRequest(IServerClient client) {
			super(client);
		}
	}

	public static class ViewRequest extends ServerRequest {
		/**
		 * These hold the module's full name and the tab's display name, as ROVView passes them.
		 */
		public String modName;
		public String tabName;

		public ViewRequest(IServerClient client, String modName, String tabName) {
			super(client);
			this.modName = modName;
			this.tabName = tabName;
		}
	}

	public static class ClearCacheRequest extends ServerRequest {
		/**
		 * Like a ShutDownRequest, this has a null client, so no answer can go through it.
		 */
		public ClearCacheRequest() {
			super(null);
		}
	}

	public static class ShutDownRequest extends ServerRequest {
		public ShutDownRequest() {
			super(null);
		}
	}
}
