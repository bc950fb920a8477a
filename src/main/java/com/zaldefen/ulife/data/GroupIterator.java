/*
 * Walks the groups of a DeviceList in the map's own order, returning each map value as a Group; it
 * reads the package-private map directly and does not support removal.
 */
package com.zaldefen.ulife.data;

import java.util.Iterator;
import java.util.Map;

class GroupIterator implements Iterator {

	private Iterator iterator;
	
	final DeviceList deviceList;
	
	public GroupIterator(DeviceList list) {
		this.deviceList = list;
		this.iterator = list.groups.entrySet().iterator();
	}

	@Override
	public boolean hasNext() {
		return this.iterator.hasNext();
	}

	@Override
	public Group next() {
		return (Group) ( (Map.Entry)(this.iterator.next()) ).getValue();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
