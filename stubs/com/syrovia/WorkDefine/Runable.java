/*
 * Stand-in for the request framework's client base, which is not available here. Excute() sends
 * the request that the handler's generator builds to the server set by setServer and parses the
 * answer; after setDirectCommand(worker) the worker runs in this process on the same data sets.
 * An answer that carries an error code (set, and not "0") makes Excute throw with its message, so
 * the API classes report it as their failure value (null or false). Each call starts from a clean
 * answer and clears a refusal left on the request by the client side.
 */
package com.syrovia.WorkDefine;

import java.net.InetSocketAddress;
import java.net.Socket;

import com.syrovia.WorkDefine.Socket.SimpleSocketWorker;

public abstract class Runable {
	private WorkDataHandler dataHandler;
	private String serverIp;
	private int serverPort;
	private WorkAdapter directWorker;

	protected abstract void init();

	public abstract void setDirectCommand();

	protected void initDataHandler(WorkDataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

	public void setServer(String ip, int port) {
		serverIp = ip;
		serverPort = port;
		directWorker = null;
	}

	public void setDirectCommand(WorkAdapter worker) {
		directWorker = worker;
	}

	public void Excute() throws Exception {
		dataHandler.getInputData().setErrorMessage(null);
		if (directWorker != null) {
			dataHandler.getOutputData().setErrorMessage(0, null); // a clean answer: error code "0", no message
			directWorker.setDataHandler(dataHandler);
			directWorker.Excute();
			checkError();
			return;
		}
		if (serverIp == null) {
			throw new IllegalStateException("no server set: call setServer or setDirectCommand");
		}
		DataGenerator generator = dataHandler.getDataGenerator();
		String request = generator.client_build();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(serverIp, serverPort), 10 * 1000);
			SimpleSocketWorker.writeText(socket, request);
			generator.client_parse(SimpleSocketWorker.readText(socket));
		}
		checkError();
	}

	private void checkError() throws Exception {
		String code = dataHandler.getOutputData().getErrorCode();
		if (code != null && code.length() != 0 && !code.equals("0")) {
			throw new Exception(getLastErrorMessage());
		}
	}

	/** The reason of a refusal made on the client side (set on the request), else the answer's. */
	public String getLastErrorMessage() {
		String refusal = dataHandler.getInputData().getErrorMessage();
		return refusal != null ? refusal : dataHandler.getOutputData().getErrorMessage();
	}
}
