/* Stand-in for the QQ SDK's NetworkUnavailableException. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
