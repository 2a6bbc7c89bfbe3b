/* Stand-in for the host's com.yantra.yfc.core.YFCIterable: an Iterable that is its own Iterator. */
package com.yantra.yfc.core;

import java.util.Iterator;
import java.util.List;

public class YFCIterable<T> implements Iterable<T>, Iterator<T> {

	private final List<T> items;
	private int next;

	public YFCIterable(List<T> items) {
		this.items = items;
	}

	public Iterator<T> iterator() {
		return this;
	}

	public boolean hasNext() {
		return next < items.size();
	}

	public T next() {
		return items.get(next++);
	}
}
