/*
 * Runs ArchiveTools over real HTTP and SOAP against the ReleaseService from stubs, with one server
 * for the whole class. It checks login, the listing of classes and indexes, upload with index
 * values, and IfFileExist.
 */
package com.talrarex.directorymonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.talrarex.services.ReleaseService;

/** ArchiveTools against the ReleaseService stand-in of stubs/, started on a free port. */
public class ArchiveToolsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static HttpServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 asks the system for a free port; the socket is closed so the server can bind that
		// port.
		ServerSocket socket = new ServerSocket(0);
		int nPort = socket.getLocalPort();
		socket.close();
		// Both static addresses must be set before start(), which binds the host and port of
		// wsdlURL2; wsdlURL is the same address with ?wsdl, and the server answers it with a GET.
		ArchiveTools.wsdlURL2 = "http://localhost:" + nPort + "/PlusWorkflow/services/ReleaseService";
		ArchiveTools.wsdlURL = ArchiveTools.wsdlURL2 + "?wsdl";
		ReleaseService.folder = tmp.newFolder("archive");
		server = ReleaseService.start();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	@Test
	public void login() {
		ArchiveTools oArchive = new ArchiveTools();
		// A wrong password gives false, and the class list is then null.
		assertFalse(oArchive.LoginToArchive("admin", "zle"));
		assertNull(oArchive.GetClasses());
		assertTrue(oArchive.LoginToArchive("admin", "admin"));
		assertEquals(2, oArchive.GetClasses().length);
	}

	@Test
	public void classesAndIndexes() {
		ArchiveTools oArchive = new ArchiveTools();
		assertTrue(oArchive.LoginToArchive("jan", "tajne"));
		assertArrayEquals(new String[] { "Klasa 1", "Klasa 2" }, oArchive.GetClasses());
		assertArrayEquals(new String[] { "Index 1", "Index 2" }, oArchive.GetIndexes("Klasa 1"));
		assertArrayEquals(new String[] { "Index 1" }, oArchive.GetIndexes("Klasa 2"));
		// An unknown class is expected as null rather than an exception.
		assertNull(oArchive.GetIndexes("Klasa 3"));
	}

	@Test
	public void addFileToArchive() throws Exception {
		byte[] ab = new byte[1000];
		for (int i = 0; i < ab.length; i++)
			ab[i] = (byte) i;
		File fFile = tmp.newFile("o'brien.tif");
		Files.write(fFile.toPath(), ab);
		String[] asIndexes = { "Index 1;o_brien.tif", "Index 2;26/12/12" };
		ArchiveTools oArchive = new ArchiveTools();
		assertTrue(oArchive.LoginToArchive("admin", "admin"));

		// An unknown class gives -1 and stores nothing, so the next upload is still document 1 in
		// the server's folder.
		assertEquals(-1, oArchive.AddFileToArchive("Klasa 3", asIndexes, fFile, "true"));
		// 2 is the number of index values stored. The test expects the flag "yes" to reach the
		// server as "false" and the apostrophe in the file name to become _.
		assertEquals(2, oArchive.AddFileToArchive("Klasa 1", asIndexes, fFile, "yes"));
		assertArrayEquals(ab, Files.readAllBytes(new File(ReleaseService.folder, "1/o_brien.tif").toPath()));
		assertArrayEquals(new String[] { "Index 1;o_brien.tif", "Index 2;26/12/12", "false" },
				ReleaseService.indexes.get(1));
	}

	@Test
	public void ifFileExist() {
		ArchiveTools oArchive = new ArchiveTools();
		Map<String, String> mValues = new HashMap<String, String>();
		mValues.put("Index 1", "1.TIF");
		// No login is needed here. The class name is expected to match without regard to case, and
		// an empty map to throw NullPointerException.
		assertTrue(oArchive.IfFileExist("klasa 1", mValues));
		assertTrue(oArchive.IfFileExist("Klasa 2", mValues));
		assertFalse(oArchive.IfFileExist("Klasa 3", mValues));
		mValues.put("Index 1", "2.tif");
		assertFalse(oArchive.IfFileExist("Klasa 1", mValues));
		assertThrows(NullPointerException.class, () -> oArchive.IfFileExist("Klasa 2", new HashMap<String, String>()));
	}
}
