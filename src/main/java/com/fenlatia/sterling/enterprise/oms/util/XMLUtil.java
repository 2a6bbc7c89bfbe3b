package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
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
		Document doc = YFCDocument.createDocument().getDocument();
		doc.appendChild(doc.importNode(ele, true));
		return doc;
	}

	/**
	 * Creates the child element, appends it to the parent and returns it
	 */
	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Returns the first direct child element of the given name, or null
	 */
	public static Element getChildElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * Returns the direct child elements of the element
	 */
	public static Iterator<Element> getChildren(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) n);
			}
		}
		return children.iterator();
	}

	public static void removeChild(Element parent, Element child) {
		parent.removeChild(child);
	}

	/**
	 * Copies all attributes of the source element onto the destination element
	 */
	public static void copyAttributes(Element dest, Element src) {
		NamedNodeMap attributes = src.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			dest.setAttribute(attr.getNodeName(), attr.getNodeValue());
		}
	}

	/**
	 * Copies every child element of src (of any document) into dest, an
	 * element of destDoc
	 */
	public static void copyElement(Document destDoc, Element src, Element dest) {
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
		if (node == null) {
			return null;
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			log.error(e);
			throw new YFCException(e);
		}
	}
}
