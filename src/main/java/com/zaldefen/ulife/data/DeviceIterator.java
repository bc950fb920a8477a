/*
 * Walks the devices of a DeviceList in the map's own order, returning each map value as a Device;
 * it reads the package-private map directly and does not allow removal.
 */
package com.zaldefen.ulife.data;

import java.util.Iterator;
import java.util.Map;

class DeviceIterator implements Iterator<Device> {

	private Iterator iterator;
	
	final DeviceList deviceList;
	
	public DeviceIterator(DeviceList list) {
		this.deviceList = list;
		this.iterator = list.devices.entrySet().iterator();
	}

	@Override
	public boolean hasNext() {
		return this.iterator.hasNext();
	}

	@Override
	public Device next() {
		return (Device) (   (Map.Entry)(this.iterator.next())   ).getValue();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
