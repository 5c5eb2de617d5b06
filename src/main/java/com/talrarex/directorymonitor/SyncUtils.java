package com.talrarex.directorymonitor;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

public class SyncUtils {

	/**
	 * Loads the JAX-RPC service from the service description at the given URL.
	 */
	public static Service createService(URL wsdl, QName serviceName) throws ServiceException {
		// A new factory on every call; nothing is cached between services.
		return ServiceFactory.newInstance().createService(wsdl, serviceName);
	}
}
