package com.talrarex.directorymonitor.example;

import java.io.File;
import java.util.Arrays;

import com.talrarex.directorymonitor.ArchiveTools;
import com.talrarex.directorymonitor.Index;

/**
 * Example: logs in, lists the classes and the indexes of one class, builds the index values for a
 * file (the first index from its name, the others today's date) and uploads it.
 * Arguments: user password class file.
 */
public class ArchiveExample {

	public static void main(String[] args) {
		ArchiveTools oArchive = new ArchiveTools();
		System.out.println("LoginToArchive: " + oArchive.LoginToArchive(args[0], args[1]));
		System.out.println("GetClasses: " + Arrays.toString(oArchive.GetClasses()));
		String[] asIndexNames = oArchive.GetIndexes(args[2]);
		System.out.println("GetIndexes: " + Arrays.toString(asIndexNames));
		// GetIndexes gives null for a class the archive doesn't know, so nothing is uploaded.
		if (asIndexNames == null)
			return;
		File fFile = new File(args[3]);
		String[] asIndexes = new String[asIndexNames.length];
		for (int i = 0; i < asIndexNames.length; i++) {
			// Id and name are both the index name, so each value comes back as "name;value", the
			// form AddFileToArchive takes.
			Index oIndex = new Index(asIndexNames[i], asIndexNames[i], i == 0 ? "FileName" : "Date", true, 0, 0, null,
					null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, null,
					null, null);
			asIndexes[i] = oIndex.GetIndexValue(fFile);
		}
		System.out.println("Index values: " + Arrays.toString(asIndexes));
		System.out.println("AddFileToArchive: " + oArchive.AddFileToArchive(args[2], asIndexes, fFile, "false"));
	}
}
