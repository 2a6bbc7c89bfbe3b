/* Stand-in for the host's com.yantra.yfc.dom.YFCNodeList: a list of wrapped nodes. One from getElementsByTagName is
 * live, as the DOM's is: getLength and item see nodes removed or added since; an iterator walks the nodes there were
 * when it began. */
package com.yantra.yfc.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.w3c.dom.NodeList;

public class YFCNodeList<T> implements Iterable<T> {

	private final List<T> items;
	private final NodeList live;

	public YFCNodeList(List<T> items) {
		this.items = items;
		this.live = null;
	}

	YFCNodeList(NodeList live) {
		this.items = null;
		this.live = live;
	}

	public int getLength() {
		return live != null ? live.getLength() : items.size();
	}

	@SuppressWarnings("unchecked")
	public T item(int index) {
		if (index < 0 || index >= getLength()) {
			return null;
		}
		return live != null ? (T) YFCNode.wrap(live.item(index)) : items.get(index);
	}

	private List<T> now() {
		List<T> now = new ArrayList<T>();
		for (int i = 0; i < getLength(); i++) {
			now.add(item(i));
		}
		return now;
	}

	public Iterator<T> iterator() {
		return now().iterator();
	}

	public String toString() {
		return now().toString();
	}
}
