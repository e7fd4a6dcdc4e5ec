/*
 * Marks an RMI remote type with a single call, alive, that returns an int.
 */
package com.syrovia.trend.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiService extends Remote {
	int alive() throws RemoteException;
}
