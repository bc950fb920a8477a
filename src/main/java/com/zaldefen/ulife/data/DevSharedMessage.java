package com.zaldefen.ulife.data;

/**
 * Immutable. The type is fixed by which public constructor is used: MSG_TYPE_SHARE or
 * MSG_TYPE_REPLY.
 */
public class DevSharedMessage {
	
	public static final String MSG_TYPE_SHARE = "share";
	public static final String MSG_TYPE_REPLY = "reply";
	
	/* 表示是哪一个 用户分享给我 的消息 */
	private String fromWhom = null;
	/* 表示 消息类型 */
	private String msgType = null;
	/* 表示 分享过来的设备id */
	private String devId = null;
	/* 回复操作值 */
	private int replyOpt = 0;
	
	/* 
	 * 创建 一条分享的消息
	 * fromWhom: 表示由哪个用户发送过来的
	 * shdid: 是被分享的设备id */
	public DevSharedMessage(String fromWhom, String shdid) {
		// Share messages always carry replyOpt -1.
		this(fromWhom, MSG_TYPE_SHARE, shdid, -1);
	}
	
	/*
	 * 创建 一条ACK信息回送的消息
	 * fromWhom: 发送请求给我的用户名字
	 * shdid: 是设备id
	 * rpOpt: 回复操作值 */
	public DevSharedMessage(String fromWhom, String shdid, int rpOpt) {
		// rpOpt is stored as given, with no range check.
		this(fromWhom, MSG_TYPE_REPLY, shdid, rpOpt);
	}
	
	/*
	 * fromWhom: 可以是 共享者的用户名 或是 回复ACK时需要对应的转呼用户名, 都是由哪里发起的请求
	 * msgType: 表示消息的类型
	 * shdid: 是设备id
	 * rpOpt: 回复操作值 */
	private DevSharedMessage(String fromWhom, String msgType, String shdid, int rpOpt) {
		this.fromWhom = fromWhom;
		this.msgType = msgType;
		this.devId = shdid;
		this.replyOpt = rpOpt;
	}
	
	public String getFromWhom() {
		return this.fromWhom;
	}
	
	public String getMessageType() {
		return this.msgType;
	}
	
	public int getReplyOperation() {
		return this.replyOpt;
	}
	
	public String getSharedDeviceId() {
		return this.devId;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(DevSharedMessage.class.getSimpleName())
				.append(": from=").append(this.fromWhom)
				.append(", type=").append(this.msgType)
				.append(", devId=").append(this.devId)
				.append(", rpOpt=").append(this.replyOpt)
				.toString();
	}
}
