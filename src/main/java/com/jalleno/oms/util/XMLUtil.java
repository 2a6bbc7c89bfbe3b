package com.jalleno.oms.util;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers on org.w3c.dom documents and elements: the ones both retailers use
 * hand on to the Fenlatia XMLUtil
 */
public class XMLUtil {

	public static Document createDocument(String rootName) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.createDocument(rootName);
	}

	public static Document getDocument(String xml) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.getDocument(xml);
	}

	public static Document getDocumentForElement(Element ele) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.getDocumentForElement(ele);
	}

	/**
	 * Returns a new YFC document whose root is a deep copy of the element
	 */
	public static YFCDocument getDocumentFromElement(YFCElement ele) {
		// A deep copy in a new document, so changes to the result leave ele's document unchanged.
		return YFCDocument.getDocumentFor(getDocumentForElement((Element) ele.getDOMNode()));
	}

	public static Element getRootElement(Document doc) {
		return doc.getDocumentElement();
	}

	public static Element createChild(Element parent, String name) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.createChild(parent, name);
	}

	public static Element getChildElement(Element parent, String name) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.getChildElement(parent, name);
	}

	public static Iterator<Element> getChildren(Element parent) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.getChildren(parent);
	}

	/**
	 * Returns the descendant elements of the given name, as an ArrayList
	 */
	public static List<Element> getElementsByTagName(Element ele, String name) {
		// The live NodeList is copied into a list, so later DOM changes do not change the result.
		// It holds descendants at any depth in document order, but not ele itself.
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = ele.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/**
	 * Imports a deep copy of the child (of any document) under the parent and
	 * returns the copy
	 */
	public static Element importElement(Element parent, Element child) {
		// The copy is appended as the last child. The child is left unchanged in its own document.
		Element copy = (Element) parent.getOwnerDocument().importNode(child, true);
		parent.appendChild(copy);
		return copy;
	}

	public static void appendChild(Element parent, Element child) {
		// A child from another document throws WRONG_DOCUMENT_ERR; use importElement for that.
		parent.appendChild(child);
	}

	public static void removeChild(Element parent, Element child) {
		com.fenlatia.sterling.enterprise.oms.util.XMLUtil.removeChild(parent, child);
	}

	public static void copyAttributes(Element dest, Element src) {
		com.fenlatia.sterling.enterprise.oms.util.XMLUtil.copyAttributes(dest, src);
	}

	public static String getAttribute(Element ele, String name) {
		// An absent attribute gives "", not null.
		return ele.getAttribute(name);
	}

	public static void setAttribute(Element ele, String name, String value) {
		ele.setAttribute(name, value);
	}

	/**
	 * The attribute as a double, 0 when it is blank
	 */
	public static double getDoubleAttribute(Element ele, String name) {
		String value = ele.getAttribute(name);
		// An absent or blank attribute gives 0. The value is trimmed, so " 12.50 " gives 12.5, and
		// a value that is not a number throws NumberFormatException.
		return YFCCommon.isVoid(value) ? 0 : Double.parseDouble(value.trim());
	}

	public static String getXMLString(Document doc) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.getXMLString(doc);
	}

	public static String getElementXMLString(Element ele) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.getElementXMLString(ele);
	}

	public static String serialize(Document doc) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.serialize(doc);
	}

	public static boolean isVoid(Object obj) {
		return com.fenlatia.sterling.enterprise.oms.util.XMLUtil.isVoid(obj);
	}
}
