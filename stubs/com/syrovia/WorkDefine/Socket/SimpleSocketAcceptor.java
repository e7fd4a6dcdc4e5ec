/*
 * Stand-in for the request framework's socket server, which is not available here. It binds in
 * its constructor; start() accepts connections on a thread of its own and hands each to a worker
 * of workerClass on a pool of the given size.
 */
package com.syrovia.WorkDefine.Socket;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.syrovia.util.LogUtil;

public class SimpleSocketAcceptor implements SocketAcceptable {
	private final String name;
	private final ServerSocket serverSocket;
	private final int soTimeout;
	private final ExecutorService pool;
	private final Constructor<? extends Runnable> workerConstructor;
	private final Class<?> wrapperClass;

	public SimpleSocketAcceptor(String name, int port, int soTimeout, int threads, int queue,
			Class<? extends Runnable> workerClass, Class<?> wrapperClass) throws IOException {
		this.name = name;
		this.soTimeout = soTimeout;
		this.wrapperClass = wrapperClass;
		try {
			this.workerConstructor = workerClass.getConstructor(Socket.class, int.class, Class.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(workerClass + " takes no (Socket, int, Class)", e);
		}
		this.serverSocket = new ServerSocket(port, queue);
		this.pool = Executors.newFixedThreadPool(Math.max(1, threads));
	}

	@Override
	public void start() {
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					pool.execute(workerConstructor.newInstance(socket, soTimeout, wrapperClass));
				} catch (Exception e) {
					LogUtil.log(LogUtil.ERROR, name + ": " + LogUtil.getTrace(e));
				}
			}
		}, name);
		acceptor.setDaemon(true);
		acceptor.start();
	}
}
