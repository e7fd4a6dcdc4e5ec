/*
 * Writes one object to a stream with Java serialization and reads one back; each call adds or
 * expects its own serialization header, so restoreSerializer reads what one makeSerializer call
 * wrote.
 */
package com.syrovia.trend.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Java serialization helpers. The streams are left open; the caller closes them.
 */
public class SerializerUtil {

	public static void makeSerializer(Object obj, OutputStream os) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(obj);
		// The ObjectOutputStream buffers and is not closed here, so without this flush part of the
		// object could stay unwritten.
		oos.flush();
	}

	public static Object restoreSerializer(InputStream is) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(is);
		return ois.readObject();
	}
}
