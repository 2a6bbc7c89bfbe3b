/* Stand-in for the host's com.yantra.yfc.dom.YFCNodeList: a list of wrapped nodes. */
package com.yantra.yfc.dom;

import java.util.Iterator;
import java.util.List;

public class YFCNodeList<T> implements Iterable<T> {

	private final List<T> items;

	public YFCNodeList(List<T> items) {
		this.items = items;
	}

	public int getLength() {
		return items.size();
	}

	public T item(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}

	public String toString() {
		return items.toString();
	}
}
