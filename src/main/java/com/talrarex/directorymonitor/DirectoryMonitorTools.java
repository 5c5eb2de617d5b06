package com.talrarex.directorymonitor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DirectoryMonitorTools {

	/**
	 * The file is parsed afresh on every call.
	 */
	private NodeList GetXMLElements(String sXMLPath, String sTag) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sXMLPath).getElementsByTagName(sTag);
	}

	/**
	 * Text of every element named sTag, in document order.
	 */
	public Vector<String> GetXMLTags(String sXMLPath, String sTag) throws Exception {
		Vector<String> vResult = new Vector<String>();
		NodeList nlElements = GetXMLElements(sXMLPath, sTag);
		for (int i = 0; i < nlElements.getLength(); i++) {
			vResult.add(nlElements.item(i).getTextContent());
		}
		return vResult;
	}

	/**
	 * Attribute sAttribute of every element named sTag, in document order.
	 */
	public Vector<String> GetXMLAttributes(String sXMLPath, String sTag, String sAttribute) throws Exception {
		Vector<String> vResult = new Vector<String>();
		NodeList nlElements = GetXMLElements(sXMLPath, sTag);
		for (int i = 0; i < nlElements.getLength(); i++) {
			// A missing attribute gives an empty string, so the result still has one entry per
			// element.
			vResult.add(((Element) nlElements.item(i)).getAttribute(sAttribute));
		}
		return vResult;
	}

	/**
	 * The Integer-to-String map that java.beans.XMLEncoder wrote to sXMLPath, read as plain XML: the int
	 * and string of each put, so that no class the file names is created.
	 */
	public Map<Integer, String> GetXMLMap(String sXMLPath) throws Exception {
		DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
		// A DOCTYPE makes parsing fail, so no entity in the file is expanded or fetched.
		oFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Map<Integer, String> mResult = new HashMap<Integer, String>();
		NodeList nlPuts = oFactory.newDocumentBuilder().parse(new File(sXMLPath)).getElementsByTagName("void");
		for (int i = 0; i < nlPuts.getLength(); i++) {
			Element ePut = (Element) nlPuts.item(i);
			NodeList nlKey = ePut.getElementsByTagName("int");
			NodeList nlValue = ePut.getElementsByTagName("string");
			// Only void elements with method="put" and both an int and a string count; a repeated
			// key keeps the last value.
			if ("put".equals(ePut.getAttribute("method")) && nlKey.getLength() > 0 && nlValue.getLength() > 0) {
				// The key is trimmed because Integer.valueOf rejects spaces; the value is kept as
				// written.
				mResult.put(Integer.valueOf(nlKey.item(0).getTextContent().trim()), nlValue.item(0).getTextContent());
			}
		}
		return mResult;
	}
}
