/*
 * Stand-in for a MongoDB server, which is not available here: starts mongo-java-server with its
 * in-memory backend on 127.0.0.1 (data is lost when it stops). mongo-java-server compares numbers
 * as doubles, so two 64-bit integers that differ only in their low bits look equal to it; a
 * MongoDB server compares them exactly, and so do this stand-in's collections (top-level fields,
 * equality and $in).
 *
 * Usage: MongoStandInServer [port]   (default 27017; runs until the process is stopped)
 */
package com.syrovia.stub;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryCollection;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;

public class MongoStandInServer {

	public static final String HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 27017;

	private MongoStandInServer() {
	}

	/** Starts a server listening on 127.0.0.1:port; stop it with shutdownNow(). */
	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new MemoryBackend() {
			@Override
			public MemoryDatabase openOrCreateDatabase(String databaseName) {
				return new MemoryDatabase(databaseName, getCursorRegistry()) {
					@Override
					protected MemoryCollection openOrCreateCollection(String collectionName, CollectionOptions options) {
						return new MemoryCollection(this, collectionName, options, cursorRegistry) {
							@Override
							protected boolean documentMatchesQuery(Document document, Document query) {
								return super.documentMatchesQuery(document, query) && longsMatch(document, query);
							}
						};
					}
				};
			}
		});
		server.bind(HOST, port);
		return server;
	}

	/** Where a top-level field holds a Long and the query gives Longs for it, one must be equal. */
	static boolean longsMatch(Document document, Document query) {
		for (Map.Entry<String, Object> condition : query.entrySet()) {
			Object stored = document.get(condition.getKey());
			Object wanted = condition.getValue();
			if (wanted instanceof Document && ((Document) wanted).get("$in") instanceof Collection) {
				wanted = ((Document) wanted).get("$in");
			}
			if (!(stored instanceof Long)) {
				continue;
			}
			if (wanted instanceof Long && !wanted.equals(stored)) {
				return false;
			}
			if (wanted instanceof Collection && ((Collection<?>) wanted).stream().anyMatch(v -> v instanceof Long)
					&& !((Collection<?>) wanted).contains(stored)) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = (args.length > 0) ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
		final MongoServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		System.out.println("MongoDB stand-in (mongo-java-server, memory backend) listening on " + HOST + ":" + port);
		new CountDownLatch(1).await();
	}
}
