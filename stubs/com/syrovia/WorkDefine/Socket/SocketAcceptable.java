/*
 * Stand-in for the request framework's socket server type, which is not available here.
 */
package com.syrovia.WorkDefine.Socket;

public interface SocketAcceptable {
	void start();
}
