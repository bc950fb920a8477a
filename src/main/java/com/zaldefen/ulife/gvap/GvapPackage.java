/*
 * Models one GVAP frame and converts it both ways: encode writes the first line, the named params
 * in insertion order, the optional headers and the content; decode cuts one frame from a byte
 * stream that may hold a partial frame or several. Params are a list of name/value pairs, so
 * repeated names keep their order. Parcel transport reuses the same text form.
 */
package com.zaldefen.ulife.gvap;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One GVAP request, response or server push. The wire form is UTF-8 text, one frame:
 *
 * <pre>
 * GVAP/1.0 LOGIN               request or push: the command word
 * GVAP/1.0 LOGIN 200 OK        response: the command word, status code and description
 * username: bob                named params, repeatable, in order ("cseq" is echoed by responses)
 * Extra-Info: text             optional
 * Parent-Group: id             optional
 * Content-Length: 42           optional, length in bytes of the XML content after the blank line
 *
 * &lt;devices&gt;...              the XML content
 * </pre>
 *
 * Lines end with CRLF. A lone CRLF between frames is a heartbeat and is skipped.
 */
public class GvapPackage implements Parcelable {
	private static final String VERSION = "GVAP/1.0";
	private static final String EXTRA = "Extra-Info", PARENT = "Parent-Group", LENGTH = "Content-Length";

	private GvapCommand command;
	private final List<String[]> params = new ArrayList<String[]>();
	private int statusCode;
	private String description;
	private String extraInfo;
	private String parentGroup;
	/**
	 * Never null: it starts empty, so encode then omits Content-Length, and decode with no length
	 * gives a zero-length array.
	 */
	private byte[] content = new byte[0];

	public GvapPackage(GvapCommand command) {
		this.command = command;
	}

	public void addParam(String name, String value) {
		// Duplicates are allowed; getParam returns the first, getParams all of them.
		params.add(new String[] { name, value });
	}

	/** The first value of the param, null when there is none. */
	public String getParam(String name) {
		for (String[] p : params) {
			if (p[0].equals(name)) {
				return p[1];
			}
		}
		return null;
	}

	public List<String> getParams(String name) {
		List<String> l = new ArrayList<String>();
		for (String[] p : params) {
			if (p[0].equals(name)) {
				l.add(p[1]);
			}
		}
		return l;
	}

	public GvapCommand getCommandId() {
		return command;
	}

	/** The command word as sent. */
	public String getCommand() {
		return command.wireName();
	}

	/** 0 for a request or push. */
	public int getStatusCode() {
		return statusCode;
	}

	public String getDescription() {
		return description;
	}

	public void setStatus(int code, String description) {
		this.statusCode = code;
		this.description = description;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(String group) {
		this.parentGroup = group;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(String xml) {
		this.content = xml.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] encode() {
		StringBuilder sb = new StringBuilder(VERSION).append(' ').append(getCommand());
		// A non-zero status makes a response line and 0 a request line, which is why 0 means
		// request or push.
		if (statusCode != 0) {
			sb.append(' ').append(statusCode).append(' ').append(description == null ? "" : description);
		}
		sb.append("\r\n");
		for (String[] p : params) {
			sb.append(p[0]).append(": ").append(p[1]).append("\r\n");
		}
		if (extraInfo != null) {
			sb.append(EXTRA).append(": ").append(extraInfo).append("\r\n");
		}
		if (parentGroup != null) {
			sb.append(PARENT).append(": ").append(parentGroup).append("\r\n");
		}
		// Content-Length counts content bytes, not characters, e.g. "é" is two bytes.
		if (content.length > 0) {
			sb.append(LENGTH).append(": ").append(content.length).append("\r\n");
		}
		byte[] head = sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(head.length + content.length).put(head).put(content).array();
	}

	/**
	 * Takes one whole frame from the buffer (in read mode) and returns it; returns null and leaves
	 * the buffer's position at the frame start while the frame is incomplete.
	 */
	public static GvapPackage decode(ByteBuffer in) {
		// Heartbeats, lone CRLF pairs, are consumed first, even when no frame follows them.
		while (in.remaining() >= 2 && in.get(in.position()) == '\r' && in.get(in.position() + 1) == '\n') {
			in.position(in.position() + 2);
		}
		int start = in.position(), end = -1;
		// Finds the first blank line, CRLF CRLF, which ends the head; without one the head is
		// still incomplete.
		for (int i = start; i + 3 < in.limit() && end < 0; i++) {
			if (in.get(i) == '\r' && in.get(i + 1) == '\n' && in.get(i + 2) == '\r' && in.get(i + 3) == '\n') {
				end = i;
			}
		}
		if (end < 0) {
			return null;
		}
		byte[] head = new byte[end - start];
		in.get(head);
		String[] lines = new String(head, StandardCharsets.UTF_8).split("\r\n");
		// A limit of 4 keeps spaces inside the description, e.g. "GVAP/1.0 LOGIN 404 Not Found"
		// gives status 404 and "Not Found".
		String[] first = lines[0].split(" ", 4);
		GvapPackage pkg = new GvapPackage(GvapCommand.fromWire(first.length > 1 ? first[1] : ""));
		if (first.length > 2) {
			pkg.setStatus(Integer.parseInt(first[2]), first.length > 3 ? first[3] : "");
		}
		int length = 0;
		for (int i = 1; i < lines.length; i++) {
			int c = lines[i].indexOf(": ");
			// A line without ": " becomes a param with an empty value; the three header names are
			// checked first, so a param called Extra-Info, Parent-Group or Content-Length comes
			// back as that header.
			String name = c < 0 ? lines[i] : lines[i].substring(0, c), value = c < 0 ? "" : lines[i].substring(c + 2);
			if (name.equals(EXTRA)) {
				pkg.extraInfo = value;
			} else if (name.equals(PARENT)) {
				pkg.parentGroup = value;
			} else if (name.equals(LENGTH)) {
				length = Integer.parseInt(value);
			} else {
				pkg.addParam(name, value);
			}
		}
		// The position is now at the blank line, so 4 covers its CRLF CRLF; e.g. Content-Length 42
		// needs 46 bytes left, and with fewer the position is rewound so the same head is parsed
		// again when more data arrives.
		if (in.remaining() < 4 + length) {
			in.position(start);
			return null;
		}
		in.position(end + 4);
		in.get(pkg.content = new byte[length]);
		return pkg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Parcels the wire form. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Encoding here and decoding on the other side keeps command, params, status, headers and
		// content.
		dest.writeByteArray(encode());
	}

	public static final Parcelable.Creator<GvapPackage> CREATOR = new Parcelable.Creator<GvapPackage>() {
		public GvapPackage createFromParcel(Parcel in) {
			return decode(ByteBuffer.wrap(in.createByteArray()));
		}

		public GvapPackage[] newArray(int size) {
			return new GvapPackage[size];
		}
	};

	@Override
	public String toString() {
		return new String(encode(), StandardCharsets.UTF_8);
	}
}
