package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCException;
import com.yantra.yfs.japi.YFSException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Static XPath helpers over Apache XPathAPI. A null context node gives null, and XPath errors are
 * logged and rethrown as unchecked YFCException.
 */
public class FenlatiaXpathUtil {

	private static YFCLogCategory logger = (YFCLogCategory) YFCLogCategory
			.getLogger(FenlatiaXpathUtil.class.getName());

	/**
	 * This method creates a new document
	 * 
	 * @return
	 */

	public static Document getDocument() {

		// The default JAXP factory is not namespace-aware, so documents built here carry no
		// namespace information.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();

		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logger.error(e);
			// The checked configuration error is wrapped, so callers need not declare it.
			throw new YFCException(e);
		}

		Document doc = documentBuilder.newDocument();

		return doc;
	}

	/**
	 * This method selects a single node from the root node based on xpath
	 * expression. If root node is null, null value is returned.
	 * 
	 * @param node
	 * @param xpath
	 * @return
	 */
	public static Node getNode(Node node, String xpath) {
		if (node == null) {
			return null;
		} else {
			Node ret = null;
			try {
				// Returns the first match in document order, or null when nothing matches.
				ret = XPathAPI.selectSingleNode(node, xpath);
			} catch (TransformerException e) {
				logger.error(e);
				throw new YFCException(e);
			}
			return ret;
		}
	}

	/**
	 * This method evaluates the xpath expression on the root node and returns
	 * the result as a string. If root node is null, null value is returned.
	 * 
	 * @param node
	 * @param xpath
	 * @return
	 */
	public static String getString(Node node, String xpath) {
		if (node == null) {
			return null;
		} else {
			String value = null;
			try {
				XObject xobj = XPathAPI.eval(node, xpath);
				// The result is converted to its XPath string value, so a path with no match
				// yields an empty string rather than null.
				value = xobj.toString();
			} catch (TransformerException e) {
				logger.error(e);
				throw new YFCException(e);
			}
			return value;
		}
	}

	/**
	 * This method selects a list of nodes from the root node based on xpath
	 * expression. If root node is null, null value is returned.
	 * 
	 * @param node
	 * @param xpath
	 * @return
	 */
	public static NodeList getNodeList(Node node, String xpath) {
		if (node == null) {
			return null;
		} else {
			NodeList ret = null;
			try {
				ret = XPathAPI.selectNodeList(node, xpath);
			} catch (TransformerException e) {
				logger.error(e);
				throw new YFCException(e);
			}
			return ret;
		}
	}

	/**
	 * This method selects an iterator of nodes from the root node based on
	 * xpath expression. If root node is null, null value is returned.
	 * 
	 * @param node
	 * @param xpath
	 * @return
	 */
	public static NodeIterator getNodeIterator(Node node, String xpath) {
		if (node == null) {
			return null;
		} else {
			NodeIterator ret = null;
			try {
				ret = XPathAPI.selectNodeIterator(node, xpath);
			} catch (TransformerException e) {
				logger.error(e);
				throw new YFCException(e);
			}
			return ret;
		}
	}

	/**
	 * This method returns an empty document
	 * 
	 * @param elName
	 * @return
	 */
	public static Document getEmptyDoc(String elName) {
		try {

			Document ret = FenlatiaXpathUtil.getDocument();
			// An invalid element name makes createElement throw DOMException, which the catch
			// below does not handle.
			Element el = ret.createElement(elName);
			ret.appendChild(el);
			return ret;
		} catch (YFSException e) {
			logger.error(e);
			throw new YFCException(e);
		}
	}
}
