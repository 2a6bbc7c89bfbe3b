package com.fenlatia.sterling.enterprise.oms.util;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers on org.w3c.dom documents and elements
 */
public class XMLUtil {

	private static YFCLogCategory log = YFCLogCategory.instance(XMLUtil.class);

	/**
	 * Creates a new document with the given root element
	 */
	public static Document createDocument(String rootName) {
		return YFCDocument.createDocument(rootName).getDocument();
	}

	/**
	 * Parses the XML string into a document
	 */
	public static Document getDocument(String xml) {
		return YFCDocument.getDocumentFor(xml).getDocument();
	}

	/**
	 * Returns a new document whose root is a deep copy of the element
	 */
	public static Document getDocumentForElement(Element ele) {
		// The element is imported, because a node cannot be appended to another document. The
		// element itself stays where it was.
		Document doc = YFCDocument.createDocument().getDocument();
		doc.appendChild(doc.importNode(ele, true));
		return doc;
	}

	/**
	 * Creates the child element, appends it to the parent and returns it
	 */
	public static Element createChild(Element parent, String name) {
		return XmlUtils.createChild(parent, name);
	}

	/**
	 * Returns the first direct child element of the given name, or null
	 */
	public static Element getChildElement(Element parent, String name) {
		return XmlUtils.getChildElement(parent, name);
	}

	/**
	 * Returns the direct child elements of the element
	 */
	public static Iterator<Element> getChildren(Element parent) {
		List<Element> children = new ArrayList<Element>();
		// Only direct children are taken; text and comment nodes are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) n);
			}
		}
		// The iterator runs over a copied list, so removing nodes from the DOM while iterating
		// does not disturb it.
		return children.iterator();
	}

	public static void removeChild(Element parent, Element child) {
		parent.removeChild(child);
	}

	/**
	 * Copies all attributes of the source element onto the destination element
	 */
	public static void copyAttributes(Element dest, Element src) {
		// Argument order differs: dest comes first here and src first in the call.
		XmlUtils.setAttributes(src, dest);
	}

	/**
	 * Copies every child element of src (of any document) into dest, an
	 * element of destDoc
	 */
	public static void copyElement(Document destDoc, Element src, Element dest) {
		// Only element children are copied; text directly under src is not. The copies go after
		// the children dest already has.
		for (Node n = src.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				dest.appendChild(destDoc.importNode(n, true));
			}
		}
	}

	public static String getXMLString(Document doc) {
		return toXMLString(doc);
	}

	public static String getElementXMLString(Element ele) {
		return toXMLString(ele);
	}

	public static String serialize(Document doc) {
		return toXMLString(doc);
	}

	/**
	 * Null, or a blank string
	 */
	public static boolean isVoid(Object obj) {
		return YFCCommon.isVoid(obj);
	}

	private static String toXMLString(Node node) {
		// A null node gives a null string.
		return node == null ? null : XmlUtils.getString(node);
	}
}
