/*
 * Wraps a remote SOAP release service, called through JAX-RPC dynamic calls, to log in, list
 * archive document classes and their indexes, and upload a file with its index values.
 * LoginToArchive stores the user name on success, and each later remote call sends that stored
 * name as its first argument, so login should come first; otherwise null is sent. Each remote call
 * builds a fresh Service and Call from the static WSDL location and service name. Failures are
 * logged and returned as null, false or -1 rather than thrown.
 */
package com.talrarex.directorymonitor;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;

import org.apache.log4j.Logger;

public class ArchiveTools {
    private static Logger log = Logger.getLogger(ArchiveTools.class);
	/**
	 * Set by LoginToArchive on success and reset to null when a login fails.
	 */
	private String sUser;
	/**
	 * Used only to build the Service; the calls are sent to wsdlURL2. Both are public static, so a
	 * change applies to every instance.
	 */
	public static String wsdlURL =  "http://localhost:8080/PlusWorkflow/services/ReleaseService?wsdl";
	public static String wsdlURL2 =  "http://localhost:8080/PlusWorkflow/services/ReleaseService";
    public static String namespace = "http://services.talrarex.com";
    public static String serviceName = "ReleaseService";
    
    /**
     * Operation names are sent as QNames with no namespace.
     */
    private String sLoginInSystem = "LoginInSystem";
    private String sGetArchiveDocClass = "GetArchiveDocClass";
    private String sGetArchiveDocClassIndecies = "GetArchiveDocClassIndecies";
    private String sSaveIndeciesInArchive = "SaveIndeciesInArchive1";
    private String sSaveDocumentInArchive = "SaveDocumentInArchive";
        
    /**
     * Returns the service's class list for the stored user, or null after logging any exception,
     * including a failed cast of the reply.
     */
    public String[] GetClasses() {
        try {
            QName serviceQN = new QName(namespace, serviceName);
	        Service service = SyncUtils.createService(new URL(wsdlURL), serviceQN);
	        Call call = service.createCall();
            call.setOperationName(new QName(sGetArchiveDocClass));
            call.setTargetEndpointAddress(wsdlURL2);
    	    // pass parameters to the invoke() method
            Object[] params = new Object[] { sUser };
            String[] asResult = (String[]) call.invoke(params);            
            return asResult;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        	return null;
        }
    }

    /**
     * Same call pattern with the class name as the second argument; returns its index names, or
     * null on any exception.
     */
    public String[] GetIndexes(String sClass) 
    {
        try {
            QName serviceQN = new QName(namespace, serviceName);
	        Service service = SyncUtils.createService(new URL(wsdlURL), serviceQN);
	        Call call = service.createCall();
            call.setOperationName(new QName(sGetArchiveDocClassIndecies));
            call.setTargetEndpointAddress(wsdlURL2);
    	    // pass parameters to the invoke() method
            Object[] params = new Object[] { sUser, sClass };
            String[] asResult = (String[]) call.invoke(params);
            return asResult;

        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        	return null;
        }
    }
    

    /**
     * Makes no remote call: returns true only when the class is "Klasa 1" or "Klasa 2" and the
     * "Index 1" value is "1.tif", all ignoring case. A missing "Index 1" entry yields null, and
     * the comparison then throws NullPointerException.
     */
    public boolean IfFileExist(String sClass, Map<String, String> mIndexesValue) {
        if (sClass.compareToIgnoreCase("Klasa 1") == 0) {
            if (mIndexesValue.get("Index 1").compareToIgnoreCase("1.tif") == 0) {
                return true;
            }
        } else if(sClass.compareToIgnoreCase("Klasa 2") == 0) {
            if (mIndexesValue.get("Index 1").compareToIgnoreCase("1.tif") == 0) {
                return true;
            }
        }
    	return false;
    }    
    /**
     * Succeeds only when the reply equals "true" ignoring case, so "TRUE" also counts. Any other
     * reply or exception yields false. Either way sUser is overwritten, so a failed login drops
     * the user from an earlier login.
     */
    public boolean LoginToArchive(String sUser, String sPassword) 
    {        
        Boolean bResult = false;
        try {
            QName serviceQN = new QName(namespace, serviceName);
	        Service service = SyncUtils.createService(new URL(wsdlURL), serviceQN);
	        Call call = service.createCall();
            call.setOperationName(new QName(sLoginInSystem));
            call.setTargetEndpointAddress(wsdlURL2);
    	    // pass parameters to the invoke() method
            Object[] params = new Object[] { sUser, sPassword };
            String sResult = (String) call.invoke(params);
            
            // A null reply throws here and ends in the catch as a failed login.
            if (sResult.compareToIgnoreCase("true") == 0) {
                //Logged correctly
            	bResult = true;
            }
            else {
            	bResult = false;
            }
        } catch (Exception e) {
        	log.error("Nieudane logowanie do systemu na użytkownika: " + sUser, e);
        	bResult = false;
        }
        if (bResult) {
        	this.sUser = sUser;
        }
        else {
        	this.sUser = null;
        }
        return bResult;
    }
    
    /**
     * Uploads in two steps: the file bytes first, then the index values for the file id the first
     * step returns.
     */
    public int AddFileToArchive(String sClass, String[] asIndexes, File fFile, String sSaveAsNewVersion) {
        try {

            Integer nResult = -1;

            QName serviceQN = new QName(namespace, serviceName);
	        Service service = SyncUtils.createService(new URL(wsdlURL), serviceQN);
	        Call call = service.createCall();
	        // Sets "axis.connection.timeout", as the index call below does too;
	        // each is 3600000 ms, one hour.
	        call.setProperty("axis.connection.timeout", new Integer(3600000));
            call.setOperationName(new QName(sSaveDocumentInArchive));
            call.setTargetEndpointAddress(wsdlURL2);
            // Apostrophes become underscores, so "o'neil.tif" is sent as "o_neil.tif"; the file on
            // disk keeps its name.
            String sFile = fFile.getName();
            sFile = sFile.replace("'", "_");
            
            FileInputStream inStream = new FileInputStream(fFile);

            // available() sets both the declared size and the buffer length. For a 2048-byte file,
            // sSize is "2048" and the loop reads 2048 single bytes.
            Long nStreamSize = new Long(inStream.available());
            String sSize = nStreamSize.toString();
            byte ab[] = new byte[nStreamSize.intValue()];
            for (int i = 0; i < nStreamSize; i++)
                ab[i] = (byte) inStream.read();

            inStream.close();
            log.debug("Invoke SaveDocumentInArchive: User=" 
                    + sUser + "; Class=" + sClass + "; File=" + sFile + "; sSize=" + sSize + ";");
            String sRes = (String) call.invoke(new Object[]{sUser, sClass, sFile, sSize, null, null, null, ab} );

            // The reply must be a decimal integer. Anything else throws NumberFormatException,
            // which the catch turns into -1.
            Integer nFileId = new Integer(sRes);

            // Index values are saved only for a positive id. For zero or a negative id the method
            // returns the initial -1.
            if (nFileId.intValue() > 0) {
                
                serviceQN = new QName(namespace, serviceName);
    	        service = SyncUtils.createService(new URL(wsdlURL), serviceQN);
    	        call = service.createCall();

                call.setOperationName(new QName(sSaveIndeciesInArchive));
                call.setTargetEndpointAddress(wsdlURL2);
                call.setProperty("axis.connection.timeout", new Integer(3600000));
                // Null or any value other than "true" becomes "false". A value of "TRUE" is passed
                // on unchanged.
                if (sSaveAsNewVersion == null || sSaveAsNewVersion.compareToIgnoreCase("true")!=0)
                    sSaveAsNewVersion = "false";
                log.debug("******** sUser: " + sUser + " sClass: " + sClass + " FileId: " + nFileId.toString() + " NewVersion: " + sSaveAsNewVersion );
                for(int i=0; i<asIndexes.length; i++) {
                    log.debug(asIndexes[i]);
                }
                
                sRes = (String) call.invoke(new Object[]{sUser, sClass, nFileId.toString(), asIndexes, sSaveAsNewVersion});

                // The parsed reply from the index call becomes the method's result.
                nResult = new Integer (sRes);
            }
            
            return nResult;
            

        } catch (Exception e) {
            // A failure in either step, including reading the file, returns -1.
            log.error(e.getLocalizedMessage(), e);
        	return -1;
        }

    }
}
