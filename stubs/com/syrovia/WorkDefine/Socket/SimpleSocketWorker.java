/*
 * Stand-in for the request framework's connection worker, which is not available here. It serves
 * one connection: one request and one answer, each a 4-byte length and UTF-8 text, the request
 * run by a new XmlWorkAdapterWrapper of the given class.
 */
package com.syrovia.WorkDefine.Socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.syrovia.WorkDefine.XmlWorkAdapterWrapper;
import com.syrovia.util.LogUtil;

public class SimpleSocketWorker implements Runnable {
	private final Socket socket;
	private final int soTimeout;
	private final Class<?> wrapperClass;

	public SimpleSocketWorker(Socket socket, int soTimeout, Class<?> wrapperClass) {
		this.socket = socket;
		this.soTimeout = soTimeout;
		this.wrapperClass = wrapperClass;
	}

	@Override
	public void run() {
		try (Socket s = socket) {
			s.setSoTimeout(soTimeout);
			String request = readText(s);
			XmlWorkAdapterWrapper wrapper = (XmlWorkAdapterWrapper) wrapperClass.getDeclaredConstructor().newInstance();
			writeText(s, wrapper.work(request));
		} catch (EOFException e) {
			// closed before a whole request came: nothing to answer
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	public static void writeText(Socket socket, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	public static String readText(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
