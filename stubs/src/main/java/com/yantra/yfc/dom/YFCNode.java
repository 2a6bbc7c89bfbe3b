/* Stand-in for the host's com.yantra.yfc.dom.YFCNode: the common base of the DOM wrappers, over org.w3c.dom. */
package com.yantra.yfc.dom;

import com.yantra.yfc.core.YFCObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class YFCNode extends YFCObject {

	private static final String WRAPPER = "yfc.wrapper";

	public abstract Node getDOMNode();

	/** the one wrapper of a DOM node, so that a node keeps its identity across calls */
	static YFCNode wrap(Node node) {
		if (node == null) {
			return null;
		}
		Object w = node.getUserData(WRAPPER);
		if (w == null) {
			if (node instanceof Document) {
				w = new YFCDocument((Document) node);
			} else if (node instanceof Element) {
				w = new YFCElement((Element) node);
			} else {
				w = new YFCText(node);
			}
			node.setUserData(WRAPPER, w, null);
		}
		return (YFCNode) w;
	}

	public YFCNode getParentNode() {
		return wrap(getDOMNode().getParentNode());
	}

	public void removeChild(YFCNode child) {
		getDOMNode().removeChild(child.getDOMNode());
	}

	public void removeChild(YFCElement child) {
		getDOMNode().removeChild(child.getDOMNode());
	}

	public String getNodeName() {
		return getDOMNode().getNodeName();
	}

	/** a text, comment or other node that is neither element nor document */
	static class YFCText extends YFCNode {
		private final Node node;

		YFCText(Node node) {
			this.node = node;
		}

		public Node getDOMNode() {
			return node;
		}

		public String toString() {
			return node.getNodeValue();
		}
	}
}
