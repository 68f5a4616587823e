package com.ti.dvt.server4.servers;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the requests, which run serves in order on the reader's own thread.
 */
public abstract class ServerReader implements IServerReader, Runnable {

	protected LinkedBlockingQueue<ServerRequest> requests = new LinkedBlockingQueue<ServerRequest>();

	public void putRequest(ServerRequest req) {
		requests.add(req);
	}
}
