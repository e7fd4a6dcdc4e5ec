/*
 * Stand-in for a MongoDB server, which is not available here: starts mongo-java-server with its
 * in-memory backend on 127.0.0.1 (data is lost when it stops).
 *
 * Usage: MongoStandInServer [port]   (default 27017; runs until the process is stopped)
 */
package com.syrovia.stub;

import java.util.concurrent.CountDownLatch;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandInServer {

	public static final String HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 27017;

	private MongoStandInServer() {
	}

	/** Starts a server listening on 127.0.0.1:port; stop it with shutdownNow(). */
	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind(HOST, port);
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = (args.length > 0) ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
		final MongoServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		System.out.println("MongoDB stand-in (mongo-java-server, memory backend) listening on " + HOST + ":" + port);
		new CountDownLatch(1).await();
	}
}
