package com.fenlatia.sterling.enterprise.oms.util;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath on YFC elements: the XPath is evaluated on the element's DOM node and
 * the elements found are the live YFC elements of the element's own document
 */
public class YXPath {

	private static YFCLogCategory log = YFCLogCategory.instance(YXPath.class);

	/**
	 * Returns the elements the XPath selects from the context element
	 */
	public static YFCNodeList<YFCElement> getYFCNodeList(String xpath, YFCElement ctx) throws XPathExpressionException {
		List<YFCElement> result = new ArrayList<YFCElement>();
		// A null context gives an empty list, never null.
		if (ctx == null) {
			return new YFCNodeList<YFCElement>(result);
		}
		NodeList nodes = (NodeList) newXPath().evaluate(xpath, ctx.getDOMNode(), XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++) {
			// Selected nodes that are not elements, such as attributes or text, are dropped. The
			// count can therefore be smaller than the node-set.
			YFCElement ele = toYFCElement(nodes.item(i), ctx);
			if (ele != null) {
				result.add(ele);
			}
		}
		log.verbose("XPath " + xpath + " selected " + result.size() + " element(s)");
		return new YFCNodeList<YFCElement>(result);
	}

	/**
	 * Returns the first element the XPath selects from the context element, or
	 * null
	 */
	public static YFCElement getYFCElement(String xpath, YFCElement ctx) throws XPathExpressionException {
		if (ctx == null) {
			return null;
		}
		Node node = (Node) newXPath().evaluate(xpath, ctx.getDOMNode(), XPathConstants.NODE);
		return toYFCElement(node, ctx);
	}

	/**
	 * Returns the string value of the XPath (e.g. ending in /@Attr) on the
	 * context element
	 */
	public static String getAttribute(String xpath, YFCElement ctx) throws XPathExpressionException {
		if (ctx == null) {
			return null;
		}
		// With no match the result is "", not null. Only a null context gives null.
		return newXPath().evaluate(xpath, ctx.getDOMNode());
	}

	/**
	 * A new XPath for each call, since XPath objects are not thread-safe.
	 */
	private static XPath newXPath() {
		return XPathFactory.newInstance().newXPath();
	}

	/**
	 * The YFC element of a DOM element of the context's tree: looked up among
	 * the elements of that tree's top node, so that it is the same live wrapper
	 */
	private static YFCElement toYFCElement(Node node, YFCElement ctx) {
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}
		// The context itself, selected for example by ".", is returned as is.
		if (node == ctx.getDOMNode()) {
			return ctx;
		}
		// The climb ends at the document, or at the top element when the tree is detached.
		YFCNode top = ctx;
		while (top.getParentNode() != null) {
			top = top.getParentNode();
		}
		YFCNodeList<YFCElement> all;
		if (top instanceof YFCDocument) {
			// Candidates are found by tag name and matched by node identity. The cost grows with
			// the number of elements of that name.
			all = ((YFCDocument) top).getElementsByTagName(node.getNodeName());
		} else {
			YFCElement topElement = (YFCElement) top;
			if (node == topElement.getDOMNode()) {
				return topElement;
			}
			all = topElement.getElementsByTagName(node.getNodeName());
		}
		for (YFCElement ele : all) {
			if (ele.getDOMNode() == node) {
				return ele;
			}
		}
		// When no wrapper matches, the result is null, and getYFCNodeList leaves the node out.
		return null;
	}
}
