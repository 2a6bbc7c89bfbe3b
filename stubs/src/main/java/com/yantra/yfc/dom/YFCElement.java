/* Stand-in for the host's com.yantra.yfc.dom.YFCElement: a wrapper over a live org.w3c.dom.Element. */
package com.yantra.yfc.dom;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.yantra.yfc.core.YFCIterable;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.util.YFCDate;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class YFCElement extends YFCNode {

	private final Element element;

	YFCElement(Element element) {
		this.element = element;
	}

	public Node getDOMNode() {
		return element;
	}

	public String getTagName() {
		return element.getTagName();
	}

	public YFCDocument getOwnerDocument() {
		return (YFCDocument) wrap(element.getOwnerDocument());
	}

	public YFCElement getParentElement() {
		Node parent = element.getParentNode();
		return parent instanceof Element ? (YFCElement) wrap(parent) : null;
	}

	// attributes

	public boolean hasAttribute(String name) {
		return element.hasAttribute(name);
	}

	/** the value, or null when the attribute is absent */
	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getAttribute(String name, String defaultValue) {
		String v = getAttribute(name);
		return v == null || v.length() == 0 ? defaultValue : v;
	}

	public double getDoubleAttribute(String name) {
		return getDoubleAttribute(name, 0.0);
	}

	public double getDoubleAttribute(String name, double defaultValue) {
		String v = getAttribute(name);
		return v == null || v.trim().length() == 0 ? defaultValue : Double.parseDouble(v.trim());
	}

	public double getDoubleAttribute(String name, int defaultValue) {
		return getDoubleAttribute(name, (double) defaultValue);
	}

	public int getIntAttribute(String name) {
		return getIntAttribute(name, 0);
	}

	public int getIntAttribute(String name, int defaultValue) {
		String v = getAttribute(name);
		return v == null || v.trim().length() == 0 ? defaultValue : (int) Double.parseDouble(v.trim());
	}

	public boolean getBooleanAttribute(String name) {
		String v = getAttribute(name);
		return "Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
	}

	public YFCDate getDateAttribute(String name) {
		String v = getAttribute(name);
		return v == null || v.trim().length() == 0 ? null : new YFCDate(v);
	}

	public YFCDate getDateAttribute(String name, YFCDate defaultValue) {
		YFCDate d = getDateAttribute(name);
		return d == null ? defaultValue : d;
	}

	public YFCDate getDateTimeAttribute(String name) {
		return getDateAttribute(name);
	}

	public YTimestamp getYTimestampAttribute(String name) {
		String v = getAttribute(name);
		return v == null || v.trim().length() == 0 ? null : YTimestamp.newTimestamp(v);
	}

	public Map<String, String> getAttributes() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return map;
	}

	public void setAttribute(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	public void setAttribute(String name, double value) {
		setAttribute(name, BigDecimal.valueOf(value).toPlainString());
	}

	public void setAttribute(String name, Double value) {
		setAttribute(name, value == null ? null : BigDecimal.valueOf(value).toPlainString());
	}

	public void setAttribute(String name, float value) {
		setAttribute(name, new BigDecimal(Float.toString(value)).toPlainString());
	}

	public void setAttribute(String name, int value) {
		setAttribute(name, String.valueOf(value));
	}

	public void setAttribute(String name, long value) {
		setAttribute(name, String.valueOf(value));
	}

	public void setAttribute(String name, boolean value) {
		setAttribute(name, value ? "Y" : "N");
	}

	public void setDoubleAttribute(String name, double value) {
		setAttribute(name, value);
	}

	public void setIntAttribute(String name, int value) {
		setAttribute(name, value);
	}

	public void setDateAttribute(String name, YTimestamp value) {
		setAttribute(name, value == null ? null : value.getString());
	}

	public void setAttributes(Map map) {
		for (Object o : map.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
			setAttribute(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
	}

	public void removeAttribute(String name) {
		element.removeAttribute(name);
	}

	// children

	public YFCElement createChild(String name) {
		Element child = element.getOwnerDocument().createElement(name);
		element.appendChild(child);
		return (YFCElement) wrap(child);
	}

	public YFCElement getChildElement(String name) {
		return getChildElement(name, false);
	}

	/** the first direct child of that name; with create true, a new one when there is none */
	public YFCElement getChildElement(String name, boolean create) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (YFCElement) wrap(n);
			}
		}
		return create ? createChild(name) : null;
	}

	public YFCElement getFirstChildElement() {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (YFCElement) wrap(n);
			}
		}
		return null;
	}

	public YFCIterable<YFCElement> getChildren() {
		return getChildren(null);
	}

	public YFCIterable<YFCElement> getChildren(String name) {
		List<YFCElement> list = new ArrayList<YFCElement>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				list.add((YFCElement) wrap(n));
			}
		}
		return new YFCIterable<YFCElement>(list);
	}

	public YFCNodeList<YFCNode> getChildNodes() {
		List<YFCNode> list = new ArrayList<YFCNode>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			list.add(wrap(n));
		}
		return new YFCNodeList<YFCNode>(list);
	}

	public boolean hasChildNodes() {
		return element.hasChildNodes();
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return YFCDocument.elements(element.getElementsByTagName(name));
	}

	public void appendChild(YFCNode child) {
		element.appendChild(child.getDOMNode());
	}

	public void appendChild(YFCElement child) {
		element.appendChild(child.getDOMNode());
	}

	public void insertBefore(YFCElement child, YFCElement reference) {
		element.insertBefore(child.getDOMNode(), reference == null ? null : reference.getDOMNode());
	}

	/** a deep copy of the node, from any document, appended as the last child; the copy is returned */
	public YFCNode importNode(YFCNode node) {
		Node copy = element.getOwnerDocument().importNode(node.getDOMNode(), true);
		element.appendChild(copy);
		return wrap(copy);
	}

	public YFCNode importNode(YFCElement node) {
		return importNode((YFCNode) node);
	}

	public YFCNode cloneNode(boolean deep) {
		return wrap(element.cloneNode(deep));
	}

	public void renameChildElement(YFCElement child, String newName) {
		element.getOwnerDocument().renameNode(child.getDOMNode(), null, newName);
	}

	public String getString() {
		return YFCDocument.toXml(element);
	}

	public String getString(boolean indent) {
		return YFCDocument.toXml(element, indent);
	}

	public String toString() {
		return getString();
	}
}
