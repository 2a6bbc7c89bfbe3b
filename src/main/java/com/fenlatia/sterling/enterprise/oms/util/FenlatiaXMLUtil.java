package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.yfc.dom.YFCDocument;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers on documents and elements: hands on to XMLUtil, and clones YFC
 * documents
 */
public class FenlatiaXMLUtil {

	public static Document createDocument(String rootName) {
		return XMLUtil.createDocument(rootName);
	}

	public static Document getDocument(String xml) {
		return XMLUtil.getDocument(xml);
	}

	public static Document getDocumentForElement(Element ele) {
		return XMLUtil.getDocumentForElement(ele);
	}

	public static Element createChild(Element parent, String name) {
		return XMLUtil.createChild(parent, name);
	}

	public static Element getChildElement(Element parent, String name) {
		return XMLUtil.getChildElement(parent, name);
	}

	public static String getElementXMLString(Element ele) {
		return XMLUtil.getElementXMLString(ele);
	}

	/**
	 * The String goes to the Object overload of XMLUtil.isVoid.
	 */
	public static boolean isVoid(String str) {
		return XMLUtil.isVoid(str);
	}

	/**
	 * Imports a deep copy of the child (of any document) under the parent and
	 * returns the copy
	 */
	public static Element importElement(Element parent, Element child) {
		// This method and getElementsByTagName go to the Jalleno XMLUtil, not to the XMLUtil of
		// this package.
		return com.jalleno.oms.util.XMLUtil.importElement(parent, child);
	}

	/**
	 * Returns the descendant elements of the given name, as an ArrayList
	 */
	public static List<Element> getElementsByTagName(Element ele, String name) {
		return com.jalleno.oms.util.XMLUtil.getElementsByTagName(ele, name);
	}

	/**
	 * Returns a deep copy of the document
	 */
	public static YFCDocument cloneDocument(YFCDocument doc) {
		if (doc == null) {
			return null;
		}
		// Only the document element is deep-copied, so nodes that sit beside it at document level
		// are not in the clone. Changes to the clone leave doc unchanged.
		return YFCDocument.getDocumentFor(XMLUtil.getDocumentForElement(doc.getDocument().getDocumentElement()));
	}
}
