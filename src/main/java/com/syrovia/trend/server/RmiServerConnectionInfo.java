/*
 * Holds the host and port of one RMI server and looks up remote services on it. Each looked-up
 * stub is cached in a per-instance map. getService(name) takes the cached stub and probes it with
 * alive(). On a RemoteException it does a fresh lookup that replaces the cache entry. Equality and
 * hashing use only ip and port, so two instances that differ only in the me flag are equal.
 */
package com.syrovia.trend.server;

import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.RmiService;
import com.syrovia.util.LogUtil;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class RmiServerConnectionInfo {
	
	private final String ip;
	private final int port;
	private final boolean me;
	/**
	 * Keys are built in getService(String, boolean). Every successful lookup overwrites its entry,
	 * and entries are never removed.
	 */
	private final Map<String, Object> cache = new HashMap<String, Object>();
	
	public RmiServerConnectionInfo(String ip, int port, boolean me) {
		this.ip = ip;
		this.port = port;
		this.me = me;
	}
	
	public String getIp() {
		return ip;
	}
	
	public int getPort() {
		return port;
	}
	
	public boolean isMe() {
		return me;
	}

	public String getRmiConnectionString(String serviceName) {
		return new StringBuilder("rmi://")
				.append(ip).append(":")
				.append(port).append("/")
				.append(serviceName).toString();
	}
	
	public Object getService(String serviceName) {
		Object obj =  getService(serviceName, true);
		// The cast assumes every bound service is an RmiService. If the retry lookup fails, a
		// TrendRuntimeException propagates to the caller.
		try {
			((RmiService) obj).alive();
		} catch (RemoteException e) {
			LogUtil.log(LogUtil.WARN, new StringBuilder("Reconnection: ").append(e.getMessage()).toString());
			obj =  getService(serviceName, false);
		}	
		return obj;
	}
	
	public Object getService(String serviceName, boolean useCache) {
		String connStr = getRmiConnectionString(serviceName);
		String cachName = new StringBuilder(connStr)
								   		    .append("_")
								   		    .append(serviceName)
								   		    .toString();
		
		// Without the cache, a lookup always happens and its result replaces the cached stub.
		if (!useCache) {
			return getService(connStr, cachName);
		}
		Object obj = cache.get(cachName);
		if (obj ==  null) {
			obj = getService(connStr, cachName);
		}
		return obj;
	}

	private Object getService(String connStr, String cachName) {
		Object obj;
		try {
			obj = Naming.lookup(connStr);
		} catch (final Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			throw new TrendRuntimeException(e);
		}
		cache.put(cachName, obj);
		return obj;
	}
	
	@Override
	public int hashCode() {
		// Equal ip and port give equal strings, which keeps this consistent with equals. A null ip
		// hashes as "null" followed by the port.
		return  new StringBuilder(String.valueOf(ip)).append(port).toString().hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof RmiServerConnectionInfo)) {
			return false;
		}
		final RmiServerConnectionInfo other = (RmiServerConnectionInfo) obj;
		if (this.ip == null) {
			if (other.ip != null) {
				return false;
			}
		} else if (!this.ip.equals(other.ip)) {
			return false;
		}
		if (this.port != other.port) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("RMI: ip=").append(this.ip)
				.append(", port=").append(this.port)
				.append(", me=").append(this.me).toString();
	}
}
