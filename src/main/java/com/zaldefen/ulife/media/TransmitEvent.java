/*
 * Carries one transmit command with an optional request package and an attached package; each is
 * set independently and may stay null.
 */
package com.zaldefen.ulife.media;

/**
 * 传输事件
 */
public class TransmitEvent {
	private SSPPackage attach;
	private TransmitCommand command;
	private SSPPackage request;

	public TransmitEvent() {
	}

	public TransmitEvent(TransmitCommand command) {
		this.command = command;
	}

	public void attach(SSPPackage attach) {
		this.attach = attach;
	}

	public SSPPackage getAttach() {
		return this.attach;
	}

	/**
	 * Never returns null: an unset command reads as CMD_UNKNOWN.
	 */
	public TransmitCommand getCommand() {
		return this.command == null ? TransmitCommand.CMD_UNKNOWN : this.command;
	}

	public SSPPackage getRequest() {
		return this.request;
	}

	/**
	 * Same effect as setCommand; both write the one command field.
	 */
	public void setAction(TransmitCommand command) {
		this.command = command;
	}

	public void setCommand(TransmitCommand command) {
		this.command = command;
	}

	public void setRequest(SSPPackage request) {
		this.request = request;
	}

}
