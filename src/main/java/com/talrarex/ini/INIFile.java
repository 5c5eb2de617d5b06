/*
 * Reads an INI file once, in the constructor, into ordered maps from section to name to value,
 * which the getters only read. Lines before the first header are skipped. So are comment lines
 * starting with ; or #, and lines with no '=' after their first character.
 */
package com.talrarex.ini;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file: [section] headers and name=value lines, kept in file order.
 */
public class INIFile {

	private Map<String, Map<String, String>> mmSections = new LinkedHashMap<String, Map<String, String>>();

	public INIFile(String sPath) throws IOException {
		BufferedReader oReader = new BufferedReader(new FileReader(sPath));
		try {
			Map<String, String> mSection = null;
			String sLine;
			while ((sLine = oReader.readLine()) != null) {
				sLine = sLine.trim();
				if (sLine.startsWith("[") && sLine.endsWith("]")) {
					mSection = new LinkedHashMap<String, String>();
					mmSections.put(sLine.substring(1, sLine.length() - 1).trim(), mSection);
				} else if (mSection != null && sLine.indexOf('=') > 0 && !sLine.startsWith(";") && !sLine.startsWith("#")) {
					int nEq = sLine.indexOf('=');
					// Split at the first '=': "a = b=c" gives name a and value b=c, and a repeated
					// name keeps its last value.
					mSection.put(sLine.substring(0, nEq).trim(), sLine.substring(nEq + 1).trim());
				}
			}
		} finally {
			oReader.close();
		}
	}

	public String[] getAllSectionNames() {
		return mmSections.keySet().toArray(new String[0]);
	}

	/**
	 * An unknown section makes get return null, so this method and getStringProperty throw
	 * NullPointerException.
	 */
	public String[] getPropertyNames(String sSection) {
		return mmSections.get(sSection).keySet().toArray(new String[0]);
	}

	public String getStringProperty(String sSection, String sName) {
		return mmSections.get(sSection).get(sName);
	}
}
