/* Stand-in for the host's com.yantra.yfc.dom.YFCDocument: a wrapper over a live org.w3c.dom.Document. */
package com.yantra.yfc.dom;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.yantra.yfc.util.YFCException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class YFCDocument extends YFCNode {

	private final Document document;

	YFCDocument(Document document) {
		this.document = document;
	}

	static Document newDocument() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument createDocument() {
		return getDocumentFor(newDocument());
	}

	public static YFCDocument createDocument(String rootName) {
		Document doc = newDocument();
		doc.appendChild(doc.createElement(rootName));
		return getDocumentFor(doc);
	}

	public static YFCDocument getDocumentFor(Document doc) {
		return doc == null ? null : (YFCDocument) wrap(doc);
	}

	public static YFCDocument getDocumentFor(String xml) {
		try {
			return parse(xml);
		} catch (SAXException | IOException e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument parse(String xml) throws SAXException, IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
			dropBlankText(doc);
			return getDocumentFor(doc);
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}
	}

	/** the host reads XML without the blank text between elements */
	public static void dropBlankText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				dropBlankText(child);
			}
			child = next;
		}
	}

	public Node getDOMNode() {
		return document;
	}

	public Document getDocument() {
		return document;
	}

	public YFCElement getDocumentElement() {
		return (YFCElement) wrap(document.getDocumentElement());
	}

	public YFCDocument getOwnerDocument() {
		return this;
	}

	public YFCElement createElement(String name) {
		return (YFCElement) wrap(document.createElement(name));
	}

	public void appendChild(YFCElement element) {
		document.appendChild(element.getDOMNode());
	}

	public YFCElement importNode(YFCElement element, boolean deep) {
		return (YFCElement) wrap(document.importNode(element.getDOMNode(), deep));
	}

	public YFCElement getElementById(String id) {
		return (YFCElement) wrap(document.getElementById(id));
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return elements(document.getElementsByTagName(name));
	}

	static YFCNodeList<YFCElement> elements(NodeList nodes) {
		return new YFCNodeList<YFCElement>(nodes);
	}

	public String getString() {
		return toXml(document);
	}

	public String toString() {
		return getString();
	}

	static String toXml(Node node) {
		return toXml(node, false);
	}

	public static String toXml(Node node, boolean indent) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString().trim();
		} catch (TransformerException e) {
			throw new YFCException(e);
		}
	}
}
