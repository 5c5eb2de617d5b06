package com.talrarex.directorymonitor;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DirectoryMonitorTools {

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
			vResult.add(((Element) nlElements.item(i)).getAttribute(sAttribute));
		}
		return vResult;
	}
}
