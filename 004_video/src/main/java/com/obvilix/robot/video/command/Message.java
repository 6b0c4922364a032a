package com.obvilix.robot.video.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.net.HtoN;
import com.obvilix.robot.video.net.NtoH;

import java.util.ArrayList;
import java.util.List;

public abstract class Message extends MessageHeader implements IData {
	private static final String TAG = "Message";

	public static final byte MSGTYPE = 0x02;

	public static final int PARAMLEN_LEN = 4;

	public static final int BODYLEN_LEN = 4;

	public static final String CMDANME_FLAG = "cmd";

	// length of the message header in bytes
	private static final int HEADER_LEN = 12;

	protected int mParamLen;
	protected String mParamJson;
	protected DataPacket mBody;

	protected byte[] mBuffer;
	protected int mOffset;
	protected int mLength;

	protected int mCmdId;

	@Expose
	@SerializedName(CMDANME_FLAG)
	protected String mCmdName;

	@Expose
	@SerializedName("role")
	protected String mRole;
	/**
	 * Read only in the constructor. Changing it later leaves messages already built unchanged.
	 */
	public static String sDefaultRole = "robot";

	@Expose
	@SerializedName("id")
	protected long mId;

	public Message(int cmdId, String cmdName) {
		super(MSGTYPE);
		mCmdId = cmdId;
		mCmdName = cmdName;
		mRole = sDefaultRole;
	}

	public int getParamLen() {
		return mParamLen;
	}

	public void setParamLen(int paramLen) {
		mParamLen = paramLen;
	}

	public String getParamJson() {
		return mParamJson;
	}

	public void setParamJson(String paramJson) {
		mParamJson = paramJson;
	}

	public int getCommandId() {
		return mCmdId;
	}

	public void setCommandId(int cmdId) {
		mCmdId = cmdId;
	}

	public String getCmdName() {
		return mCmdName;
	}

	public void setCmdName(String cmdName) {
		mCmdName = cmdName;
	}

	public static String getDefaultRole() {
		return sDefaultRole;
	}

	public static void setDefaultRole(String role) {
		sDefaultRole = role;
	}

	public String getRole() {
		return mRole;
	}

	public void setRole(String role) {
		mRole = role;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public int getBodyLen() {
		return (mBody == null) ? 0 : mBody.getLength();
	}

	public DataPacket getBody() {
		if (mBody != null)
			return mBody;
		// Without an explicit body, a body is cut from the raw buffer.
		return getBodyFromBuffer();
	}

	public void setBody(DataPacket body) {
		mBody = body;
	}

	@Override
	public byte[] getData() {
		return mBuffer;
	}

	@Override
	public int getOffset() {
		return mOffset;
	}

	@Override
	public int getLength() {
		return mLength;
	}

	@Override
	public int getDataType() {
		return mCmdId;
	}

	public void setData(byte[] data, int offset, int length) {
		mBuffer = data;
		mOffset = offset;
		mLength = length;
	}

	public int calParamLen() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		mParamJson = gson.toJson(this);
		// Counts bytes in the platform charset, not characters. A null JSON gives 0.
		mParamLen = (mParamJson != null) ? mParamJson.getBytes().length : 0;
		return mParamLen;
	}

	public int calMsgLen() {
		// The 12-byte header is excluded. Example: 20 JSON bytes and a 100-byte body give
		// 4+20+4+100 = 128.
		return PARAMLEN_LEN + calParamLen() + BODYLEN_LEN + getBodyLen();
	}

	public void createBuffer(int size) {
		// A buffer that is already large enough is kept, with its current offset and length.
		if (mBuffer == null || (mBuffer != null && mBuffer.length < size)) {
			mBuffer = new byte[size];
			mOffset = 0;
			mLength = size;
		}
	}

	public DataPacket getBodyFromBuffer() {
		// Needs more than the 20 fixed bytes. Otherwise mBody is returned as is, possibly null.
		if (mBody == null && mBuffer != null && mBuffer.length > HEADER_LEN + PARAMLEN_LEN + BODYLEN_LEN) {
			mParamLen = calParamLen();
			// Example: offset 0 and 20 JSON bytes put the body at 12+4+20+4 = 40.
			int bodyOffset = mOffset + HEADER_LEN + PARAMLEN_LEN + mParamLen + BODYLEN_LEN;
			int bodyLen = mLength - HEADER_LEN - PARAMLEN_LEN - mParamLen - BODYLEN_LEN;
			mBody = DataPacket.createRef(mBuffer, bodyOffset, bodyLen);
		}
		return mBody;
	}

	public int encode() {
		log.v(TAG, "encode(): " + getClass().getSimpleName());
		mMsgLen = calMsgLen();
		// Example: a msgLen of 128 needs a 140-byte buffer.
		createBuffer(HEADER_LEN + mMsgLen);
		int encodeLen = 0;
		encodeLen += encodeHead(mBuffer, mOffset + encodeLen, HEADER_LEN);
		encodeLen += encodeParam(mBuffer, mOffset + encodeLen, mLength - mOffset - encodeLen);
		encodeLen += encodeBody(mBuffer, mOffset + encodeLen, mLength - mOffset - encodeLen);
		log.v(TAG, this.toString());
		return encodeLen;
	}

	protected int encodeParam(byte[] buf, int offset, int length) {
		log.v(TAG, "encodeParam(), offset: " + offset + ", length: " + length);
		int encodeLen = 0;
		encodeLen += HtoN.encode(buf, offset + encodeLen, mParamLen);
		if (mParamJson != null && mParamJson.length() > 0) {
			if (length >= mParamJson.length()) {
				encodeLen += HtoN.encode(buf, offset + encodeLen, mParamJson);
				log.d(TAG, "encodeParam(), ParamJson: " + mParamJson);
			} else {
				log.e(TAG, "ParamJson error, json lenth: " + mParamJson.length() + ", buffer length: " + length);
			}
		}
		return encodeLen;
	}

	protected int encodeBody(byte[] buf, int offset, int length) {
		log.v(TAG, "encodeBody(), offset: " + offset + ", length: " + length);
		int encodeLen = 0;
		encodeLen += HtoN.encode(buf, offset + encodeLen, getBodyLen());
		if (mBody != null && mBody.getLength() > 0) {
			encodeLen += HtoN.encode(buf, offset + encodeLen, mBody.getData(), mBody.getOffset(), mBody.getLength());
		}
		return encodeLen;
	}

	public int decode() {
		log.v(TAG, "decode(): " + getClass().getSimpleName());
		int decodeLen = 0;
		decodeLen += decodeHead(mBuffer, mOffset + decodeLen, HEADER_LEN);
		decodeLen += decodeParam(mBuffer, mOffset + decodeLen, mLength - mOffset - decodeLen);
		decodeLen += decodeBody(mBuffer, mOffset + decodeLen, mLength - mOffset - decodeLen);
		log.v(TAG, this.toString());
		return decodeLen;
	}

	protected int decodeParam(byte[] buf, int offset, int length) {
		log.d(TAG, "decodeParam(), offset: " + offset + ", length: " + length);
		int decodeLen = 0;
		// Only the 4-byte length is consumed; the JSON text itself is not read here.
		mParamLen = NtoH.getInt(buf, offset + decodeLen);
		decodeLen += PARAMLEN_LEN;
		return decodeLen;
	}

	protected int decodeBody(byte[] buf, int offset, int length) {
		log.v(TAG, "decodeBody(), offset: " + offset + ", length: " + length);
		int decodeLen = 0;
		int bodyLen = NtoH.getInt(buf, offset + decodeLen);
		decodeLen += BODYLEN_LEN;
		// A zero or negative length means no body, and mBody is left untouched.
		if (bodyLen > 0) {
			// Bounded by the end of buf, not by mLength.
			int available = buf.length - offset - decodeLen;
			// An oversized length is logged. Only the 4 length bytes count as consumed, and mBody
			// keeps its previous value.
			if (bodyLen > available) {
				log.e(TAG, "BodyLen error, body length: " + bodyLen + ", buffer length: " + available);
				return decodeLen;
			}
			DataPacket dataPak = DataPacket.createCopy(buf, offset + decodeLen, bodyLen);
			mBody = dataPak;
			decodeLen += bodyLen;
		}
		return decodeLen;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Message[");
		sb.append("CmdId=").append(Utils.getHexString(mCmdId));
		sb.append(", CmdName=").append(mCmdName);
		sb.append(", MsgType=").append(mMsgType);
		sb.append(", MsgLen=").append(mMsgLen);
		sb.append(", JsonLen=").append(mParamLen);
		sb.append(", Json=").append(mParamJson);
		sb.append(", BodyLen=").append(getBodyLen());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * mBody must be set. Each piece holds at most packetLength minus 12 body bytes; for example,
	 * 1024 gives 1012.
	 */
	public List<Message> split(int packetLength) {
		log.v(TAG, "split()");
		List<Message> lists = new ArrayList<Message>();
		int lengthWithoutHead = packetLength - HEADER_LEN;
		List<DataPacket> bodyLists = mBody.split(lengthWithoutHead);
		for (DataPacket dp : bodyLists) {
			// A new message with the same command id. Only the body is set; no other field of this
			// message is carried over.
			Message msg = CommandFactory.createCommand(mCmdId);
			msg.setBody(dp);
			lists.add(msg);
		}
		return lists;
	}
}
