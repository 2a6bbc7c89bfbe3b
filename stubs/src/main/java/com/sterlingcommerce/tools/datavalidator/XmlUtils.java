/* Stand-in for the host's com.sterlingcommerce.tools.datavalidator.XmlUtils: static w3c DOM helpers. */
package com.sterlingcommerce.tools.datavalidator;

import java.io.IOException;
import java.io.StringReader;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.util.YFCCommon;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

	public static Document createDocument(String rootName) {
		return YFCDocument.createDocument(rootName).getDocument();
	}

	public static Document createFromString(String xml) throws ParserConfigurationException, SAXException, IOException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		YFCDocument.dropBlankText(doc);
		return doc;
	}

	public static Element createChild(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static Element getChildElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** a deep copy of child appended under parent */
	public static void importElement(Element parent, Element child) {
		parent.appendChild(parent.getOwnerDocument().importNode(child, true));
	}

	/** copies the attributes of source onto target */
	public static void setAttributes(Element source, Element target) {
		NamedNodeMap attrs = source.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			target.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
	}

	public static String getString(Node node) {
		return YFCDocument.toXml(node, false);
	}

	public static boolean isVoid(Object o) {
		return YFCCommon.isVoid(o);
	}
}
