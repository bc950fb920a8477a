/*
 * Holds one file's name, length, raw bytes and an int type tag as a plain Serializable bean. The
 * getters and setters store and return the same references without copying or checking them.
 */
package com.zaldefen.ulife.gvap;

import java.io.Serializable;

public class FileSerial implements Serializable {

	private long fileLength;

	private String fileName;

	private byte[] fileContent;

	private int type;

	/**
	 * The type field is meant to hold one of these tags, but setType accepts any int. Only
	 * TYPE_AUDIO is public.
	 */
	protected static final int TYPE_NAME = 0;

	protected static final int TYPE_TEXT = 1;

	public static final int TYPE_AUDIO = 2;

	private static final long serialVersionUID = 1L;

	public byte[] getFileContent() {
		return fileContent;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setType(int type) {
		this.type = type;
	}

}
