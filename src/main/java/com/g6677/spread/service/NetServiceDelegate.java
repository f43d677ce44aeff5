/*
 * Callbacks a NetService uses to report a response, a failure or a cancel; a cancelled request is
 * expected to report only the cancel.
 */
package com.g6677.spread.service;

public interface NetServiceDelegate {
	public void didReceiveResponse(String response, NetService netService);

	public void didFailToReceiveResponse(String response, NetService netService);

	public void didCancelUrlConnectiong(NetService netService);
}
