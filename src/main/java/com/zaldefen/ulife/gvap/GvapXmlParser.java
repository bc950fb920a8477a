/*
 * Turns GVAP reply XML into device and shared-user data by walking start tags with a pull parser.
 * open() wraps the string, next() moves to the next matching start tag, and apply() copies one
 * device entry's attributes onto a Device, creating its DeviceUlifeInfo when it is missing. Every
 * parse catches and logs its own exceptions, so a malformed document stops the walk but keeps
 * whatever was applied before the failure.
 */
package com.zaldefen.ulife.gvap;

import android.util.Xml;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.data.DevSharedUserList;
import com.zaldefen.ulife.data.Device;
import com.zaldefen.ulife.data.DeviceList;
import com.zaldefen.ulife.data.DeviceUlifeInfo;
import com.zaldefen.ulife.data.UserInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the XML content of GVAP responses. Devices come as
 * {@code <devices><device id="" name="" status="2" url="host:port" from="" level=""/></devices>}
 * (each attribute but id optional), shared users as
 * {@code <shared><device id=""><user name="" nick="" level=""/></device></shared>}.
 */
public class GvapXmlParser {

	/** Takes the entries of the device with the same id (any entry while it has none). */
	public static void parseDevInfo(String xml, Device dev) {
		XmlPullParser p = open(xml);
		try {
			while (next(p, "device")) {
				String id = p.getAttributeValue(null, "id");
				// With an empty id every entry matches, so later entries overwrite earlier ones
				// and the last entry that carries an attribute sets it.
				if (dev.getID().length() == 0 || dev.getID().equals(id)) {
					apply(p, dev, id);
				}
			}
		} catch (Exception e) {
			dbg.e("parse dev info: " + e);
		}
	}

	/** Adds or updates every device entry in the list. */
	public static void parseDevInfo(String xml, DeviceList list) {
		XmlPullParser p = open(xml);
		try {
			while (next(p, "device")) {
				String id = p.getAttributeValue(null, "id");
				Device dev = list.getDevice(id);
				// Unknown ids are added first and then looked up again, so apply() works on the
				// list's own Device object.
				if (dev == null || dev.getUlifeInfo() == null) {
					list.addByUlifeInfo(new DeviceUlifeInfo(id));
					dev = list.getDevice(id);
				}
				apply(p, dev, id);
			}
		} catch (Exception e) {
			dbg.e("parse dev list: " + e);
		}
		// Runs even after a parse error, so the list always reports one update per call.
		list.listUpdated();
	}

	public static DevSharedUserList parseDevSharedUserList(String xml) {
		DevSharedUserList result = new DevSharedUserList();
		XmlPullParser p = open(xml);
		String did = null;
		try {
			while (next(p, null)) {
				if (p.getName().equals("device")) {
					// Users are filed under the most recent device tag; a user that comes before
					// any device gets a null id.
					did = p.getAttributeValue(null, "id");
					result.setDeviceCount(result.getDeviceCount() + 1);
				} else if (p.getName().equals("user")) {
					String level = p.getAttributeValue(null, "level");
					result.addSharedUser(did, new UserInfo(p.getAttributeValue(null, "name"),
							p.getAttributeValue(null, "nick"), level == null ? 0 : Integer.parseInt(level)));
				}
			}
		} catch (Exception e) {
			dbg.e("parse shared users: " + e);
		}
		return result;
	}

	private static void apply(XmlPullParser p, Device dev, String id) {
		if (dev.getUlifeInfo() == null) {
			dev.setUlifeInfo(new DeviceUlifeInfo(id));
		}
		DeviceUlifeInfo info = dev.getUlifeInfo();
		String name = p.getAttributeValue(null, "name"), status = p.getAttributeValue(null, "status");
		String url = p.getAttributeValue(null, "url"), from = p.getAttributeValue(null, "from");
		String level = p.getAttributeValue(null, "level");
		// Absent attributes leave the earlier value as it was, so partial entries merge rather
		// than reset.
		if (name != null) {
			info.setDeviceName(name);
		}
		if (status != null) {
			// Status and url are set together; for status="2" with no url the call is
			// setDevStatus(2, "").
			dev.setDevStatus(Integer.parseInt(status), url != null ? url : "");
		}
		if (from != null) {
			info.setSharedFrom(from);
		}
		if (level != null) {
			info.setSharedLevel(Integer.parseInt(level));
		}
	}

	private static XmlPullParser open(String xml) {
		XmlPullParser p = Xml.newPullParser();
		try {
			p.setInput(new StringReader(xml));
		} catch (Exception e) {
			dbg.e("xml: " + e);
		}
		return p;
	}

	/** Moves to the next start tag (with this name, when given); false at the end. */
	private static boolean next(XmlPullParser p, String name) throws Exception {
		// p.next() runs before the first test, so the current tag never matches again and repeated
		// calls always move forward through the document.
		for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
			if (t == XmlPullParser.START_TAG && (name == null || name.equals(p.getName()))) {
				return true;
			}
		}
		return false;
	}
}
