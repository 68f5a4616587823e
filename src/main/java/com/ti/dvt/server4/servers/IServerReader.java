package com.ti.dvt.server4.servers;

import com.ti.dvt.server4.ContentNode;

/**
 * Takes requests for the ROV server. Each request's client receives the answer.
 */
public interface IServerReader {

	void putRequest(ServerRequest req);

	public interface IServerClient {
		void putResult(ContentNode[] nodes);

		void putException(String msg);
	}
}
