/*
 * Writes and reads the fixed-size binary header that comes before a message: a one-byte type,
 * seven reserved bytes and a four-byte length, in network byte order. The caller sets mMsgLen
 * before calling encodeHead, and decodeHead fills both fields from received bytes. Each method
 * returns how far the offset moved, so the caller can carry on with the body right after the
 * header.
 */
package com.obvilix.robot.video.command;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.net.HtoN;
import com.obvilix.robot.video.net.NtoH;

public abstract class MessageHeader {
	private static final String TAG = "MessageHeader";
	/**
	 * 以下字段按照网络序(Big-endian)传输
	 */
	public static final int MSGTYPE_LEN = 1;
	public static final int RESERVED_LEN = 7;
	public static final int MSGLEN_LEN = 4;
	
	/**
	 * Twelve bytes in all: 1 + 7 + 4.
	 */
	public static final int HEAD_LEN = MSGTYPE_LEN + RESERVED_LEN + MSGLEN_LEN;

	/**
	 * The default comes from Message, but the only constructor shown overwrites it.
	 */
	protected byte mMsgType = Message.MSGTYPE;
	/**
	 * Must be set before encodeHead, which writes it as is; no length is computed in this class.
	 */
	protected int mMsgLen;

	public MessageHeader(byte msgType) {
		this.mMsgType = msgType;
	}

	/**
	 * 获取消息类型
	 * 
	 * @return 消息类型
	 */
	public byte getMsgType() {
		return mMsgType;
	}

	/**
	 * 设置消息类型
	 * 
	 * @param msgType
	 *            消息类型
	 */
	public void setMsgType(byte msgType) {
		this.mMsgType = msgType;
	}

	/**
	 * 获取消息长度
	 * 
	 * @return 消息长度
	 */
	public int getMsgLen() {
		return mMsgLen;
	}

	/**
	 * 设置消息长度
	 * 
	 * @param msgLen
	 *            消息长度
	 */
	public void setMsgLen(int msgLen) {
		this.mMsgLen = msgLen;
	}

	/**
	 * 将数据编码到字节缓冲区中
	 * 
	 * @param buffer
	 * @param offset
	 * @param length
	 * @return 编码的字节数
	 */
	protected int encodeHead(byte[] buffer, int offset, int length) {
		log.v(TAG, "encodeHead(), offset: " + offset + ", length: " + length);
		int offset2 = offset;

		// MsgType
		offset2 += HtoN.encode(buffer, offset2, mMsgType);

		// Reserved
		for (int i = 0; i < RESERVED_LEN; i++) {
			offset2 += HtoN.encode(buffer, offset2, (byte) 0x00);
		}

		// MsgLen
		offset2 += HtoN.encode(buffer, offset2, mMsgLen);

		// Bytes written from offset, as counted by the HtoN calls.
		return offset2 - offset;
	}

	/**
	 * 从字节缓冲区解码MessageHeader
	 * 
	 * @param buffer
	 * @param offset
	 * @param length
	 * @return 解码的字节数
	 */
	protected int decodeHead(byte[] buffer, int offset, int length) {
		log.v(TAG, "decodeHead(), offset: " + offset + ", length: " + length);
		int offset2 = offset;

		// MsgType
		this.mMsgType = NtoH.getByte(buffer, offset2);
		offset2 += MSGTYPE_LEN;

		// Reserved
		offset2 += RESERVED_LEN;

		// MsgLen
		this.mMsgLen = NtoH.getInt(buffer, offset2);
		offset2 += MSGLEN_LEN;

		// Always HEAD_LEN (12), because each step advances by a fixed constant no matter what the
		// buffer holds.
		return offset2 - offset;
	}

	@Override
	public String toString() {
		return "MessageHeader [mMsgType=" + mMsgType + ", mMsgLen=" + mMsgLen
				+ "]";
	}
}
