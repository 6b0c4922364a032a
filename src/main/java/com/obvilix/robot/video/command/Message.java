/*
 * Base of every command sent as a message: it turns an object into a framed byte packet and back.
 * encode() uses Gson to turn the @Expose fields (id, role, cmd and any a subclass adds) into JSON,
 * sizes the buffer, and writes the head, a 4-byte JSON length, the JSON, a 4-byte body length and
 * the body, with the lengths big-endian through HtoN. decode() reads the same layout from a buffer
 * given through setData() and copies the body out, while getBodyFromBuffer() points the body into
 * the buffer without copying. split() cuts a large body into several messages of the same command.
 */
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
	public static final byte MSGTYPE = 0x02; // 消息
	
	public static final int PARAMLEN_LEN = 4;
	public static final int BODYLEN_LEN = 4;

	public static final String CMDNAME_FLAG = "cmd";
	
	/**
	 * Read only by the constructor, so changing it affects messages built afterwards, not existing
	 * ones.
	 */
	public static String sDefaultRole = "Robot";

	protected int mParamLen;  //参数的长度
	protected String mParamJson;
	
	@Expose @SerializedName("id")
	protected long mId;
	
	@Expose @SerializedName("role")
	protected String mRole;  //角色
	
	/**
	 * Serialized under "cmd", the same key as CMDNAME_FLAG, so the JSON names its own command.
	 */
	@Expose @SerializedName("cmd")
	protected String mCmdName;

	protected int mCmdId;

	/**
	 * mBody is the payload; mBuffer, mOffset and mLength frame the whole encoded message, head
	 * included, and are what the IData getters expose.
	 */
	protected DataPacket mBody;
	protected byte[] mBuffer;
	protected int mOffset;
	protected int mLength;

	/**
	 * 构造函数，创建一个新的消息对象
	 * @param cmdId 命令ID
	 * @param cmdName 命令名
	 */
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

	/**
	 * 获取消息命令ID
	 * @return 消息命令ID
	 */
	public int getCommandId() {
		return mCmdId;
	}
	
	/**
	 * 设置消息命令ID
	 * @param cmdId, 消息命令ID
	 */
	public void setCommandId(int cmdId) {
		mCmdId = cmdId;
	}
	
	public String getCmdName() {
		return mCmdName;
	}

	public void setCmdName(String cmdName) {
		this.mCmdName = cmdName;
	}

	/**
	 * 获取默认角色名
	 * @return 默认角色名
	 */
	public static String getDefaultRole() {
		return sDefaultRole;
	}

	/**
	 * 设置默认角色名
	 * @param role 默认角色名
	 */
	public static void setDefaultRole(String role) {
		sDefaultRole = role;
	}
	
	/**
	 * 获取角色
	 * @return 角色
	 */
	public String getRole() {
		return mRole;
	}
	
	/**
	 * 设置角色
	 * @param role 角色
	 */
	public void setRole(String role) {
		this.mRole = role;
	}

	/**
	 * 获取角色ID
	 * @return 角色ID
	 */
	public long getId() {
		return mId;
	}
	
	/**
	 * 设置角色ID
	 * @param id 角色ID
	 */
	public void setId(long id) {
		this.mId = id;
	}

	/**
	 * 获取消息体的长度
	 * @return 消息体的长度
	 */
	public int getBodyLen(){
		return mBody == null ? 0 : mBody.getLength();
	}
	
	/**
	 * 获取消息体
	 * @return 消息体
	 */	
	public DataPacket getBody(){
		if (mBody != null) {
			return mBody;
		}
		
		// With no body set, falls back to reading one out of the received buffer, which can still
		// give null.
		return getBodyFromBuffer();
	}

	/**
	 * 设置消息体
	 * @param body 消息体
	 */
	public void setBody(DataPacket body) {
		this.mBody = body;
	}
	
	/**
	 * 获取消息数据
	 * @return 数据
	 */
	@Override
	public byte[] getData() {
		return mBuffer;
	}

	/**
	 * 获取消息数据偏移量
	 * @return 偏移量
	 */
	@Override
	public int getOffset() {
		return mOffset;
	}

	/**
	 * 获取消息数据长度
	 * @return 长度
	 */
	@Override
	public int getLength() {
		return mLength;
	}
	
	/**
	 * 获取消息数据类型(命令ID)
	 * @return 消息类型
	 */	
	public int getDataType() {
		return mCmdId;
	}

	/**
	 * 设置消息数据
	 * @param data 消息数据
	 * @param offset 偏移量
	 * @param length 消息数据长度
	 */
	public void setData(byte[] data, int offset, int length) {
		// The array is kept, not copied; decode() and getBodyFromBuffer() read from offset for
		// length bytes.
		mBuffer = data;
		mOffset = offset;
		mLength = length;
	}

	public int calParamLen(){
		//get param
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create(); 
		// Serializes the whole object, so subclass fields marked @Expose count too. The JSON is
		// cached for encodeParam(), so this must run before it. The length is in encoded bytes,
		// not characters, which matches what HtoN.encode(String) writes.
		this.mParamJson = gson.toJson(this); 
		this.mParamLen =  mParamJson != null ? mParamJson.getBytes().length : 0;	
		return this.mParamLen;
	}
	
	/*
	 * 计算消息长度(不含HEAD), 包括参数长度字段+参数+包体长度字段+包体
	 */
	public int calMsgLen() {
		// Example: a 40-byte JSON and a 100-byte body give 4 + 40 + 4 + 100 = 148.
		return PARAMLEN_LEN + calParamLen() + BODYLEN_LEN + getBodyLen();
	}

	/**
	 * 缓冲区不足时重新分配
	 * @param length 所需长度
	 */
	public void createBuffer(int length) {
		// A buffer that is already long enough is reused, with its current offset and length left
		// untouched.
		if (mBuffer == null || (mBuffer != null && mBuffer.length < length)) {
			mBuffer = new byte[length];
			mOffset = 0;
			mLength = length;
		}
	}
	
	/**
	 * 从Buffer中获取body
	 */
	public DataPacket getBodyFromBuffer(){
		// The guard only proves the buffer can hold the head and both length fields. The body is a
		// reference into mBuffer, so later writes to the buffer show through it.
		if (mBody == null && mBuffer != null && mBuffer.length > HEAD_LEN + PARAMLEN_LEN + BODYLEN_LEN){
			mParamLen = NtoH.getInt(mBuffer, mOffset + HEAD_LEN);
			// Example: with mParamLen 40 the body starts 48 bytes after the head and runs to
			// mLength.
			mBody = DataPacket.createRef(mBuffer, mOffset + HEAD_LEN + PARAMLEN_LEN + mParamLen + BODYLEN_LEN,
					mLength - HEAD_LEN - PARAMLEN_LEN - mParamLen - BODYLEN_LEN);

		}
		return mBody;
	}
	
	/**
	 * 编码
	 * 对象 --> 缓冲区
	 * @return 编码后的数据长度
	 */
	public int encode() {
		log.v(TAG, "encode(): " + this.getClass().getSimpleName());
		
		mMsgLen = calMsgLen();	
		createBuffer(HEAD_LEN+mMsgLen);  //打包为一个新的完整的包体

		// Each step returns the bytes it wrote, so offset walks through head, param and body in
		// order.
		int offset = mOffset;
		
		//HEAD
		offset += encodeHead(mBuffer, offset, HEAD_LEN);  //无下层中间包
        
		//Param
		offset += encodeParam(mBuffer, offset, mLength-offset);
		
		//body
		offset += encodeBody(mBuffer, offset, mLength-offset);
		log.v(TAG, toString());

		return offset - mOffset;
	}
	
	protected int encodeParam(byte[] buffer, int offset, int length){
		log.v(TAG, "encodeParam(), offset: " + offset + ", length: " + length);
		
		int offset2 = offset;

		//JsonLen
		offset2 += HtoN.encode(buffer, offset2, mParamLen);
		
		//ParamJSON 
		
		if (mParamJson != null && mParamJson.length() > 0) {
			// When this check fails, the length field is already written but the JSON is not, so
			// the count returned is only 4.
			if (length >= mParamJson.length()) {
				offset2 += HtoN.encode(buffer, offset2, mParamJson);
				log.d(TAG, "encodeParam(), ParamJson: " + mParamJson);
			} else {
				log.e(TAG, "ParamJson error, json lenth: " + mParamJson.length() + ", buffer length: " + length);
			}
		}

		return offset2 - offset;
	}

	protected int encodeBody(byte[] buffer, int offset, int length){
		log.v(TAG, "encodeBody(), offset: " + offset + ", length: " + length);
		
		int offset2 = offset;
		
		//BodyLen
		offset2 += HtoN.encode(buffer, offset2, getBodyLen());
		
		//body
		if (mBody != null && mBody.getLength() > 0) {
			// An empty or null body still gets its length field of 0.
			offset2 += HtoN.encode(buffer, offset2, mBody.getData(), mBody.getOffset(), mBody.getLength());
		}

		return offset2 - offset;		
	}
	
	/**
	 * 解码
	 * 缓冲区 --> 对象
	 * @return 解码后的数据长度
	 */
	public int decode() {
		log.v(TAG, "decode(): " + this.getClass().getSimpleName());
		
		int offset = mOffset;
		
		//HEAD
		offset += decodeHead(mBuffer, offset, HEAD_LEN);  //无下层中间包
        
		//Param	
		offset += decodeParam(mBuffer, offset, mLength-offset);
		
		//body
		offset += decodeBody(mBuffer, offset, mLength-offset);
		log.v(TAG, toString());

		return offset - mOffset;
	}
	
	protected int  decodeParam(byte[] buffer, int offset, int length){
		//JsonLen
		log.d(TAG, "decodeParam(), offset: " + offset + ", length: " + length);
		int offset2 = offset;
		// mParamLen comes straight from the wire and decides where the body length is read.
		this.mParamLen = NtoH.getInt(buffer, offset2);
		offset2 = offset2 + PARAMLEN_LEN;
		this.mParamJson = NtoH.getString(buffer, offset2, mParamLen);
		offset2 += mParamLen;

		return offset2 - offset;
	}

	protected int  decodeBody(byte[] buffer, int offset, int length){
		log.v(TAG, "decodeBody(), offset: " + offset + ", length: " + length);
		
		int offset2 = offset;
		
		//BodyLen
		int bodyLen = NtoH.getInt(buffer, offset2);
		offset2 += BODYLEN_LEN;
		
		//body
		if (bodyLen > 0) {
			// Checked against the end of the array, not mLength. An oversize length is logged, the
			// body is left as it was, and only the 4-byte field is consumed.
			if (bodyLen <= buffer.length - offset2) {
				// A copy, unlike getBodyFromBuffer(), so the body stays valid after the buffer is
				// reused.
				mBody = DataPacket.createCopy(buffer, offset2, bodyLen);
				offset2 += bodyLen;
			} else {
				log.e(TAG, "Body error, body length: " + bodyLen + ", buffer length: " + (buffer.length - offset2));
			}
		}
		
		return offset2 - offset;
	}

	@Override
	public String toString() {
		return "Message[CmdId=" + Utils.getHexString(mCmdId) + ", CmdName=" + mCmdName+ 
				", MsgType=" + mMsgType + ", MsgLen=" + mMsgLen +
				", JsonLen="+ mParamLen+", Json=" + mParamJson +
				", BodyLen=" + getBodyLen() + "]";
	}

	/**
	 * Needs a non-null body; each chunk leaves room for the 12-byte head, both length fields and
	 * the JSON of a piece.
	 */
	public List<Message> split(int maxLength) {
		log.v(TAG, "split()");

		List<Message> msgs = new ArrayList<Message>();

		// A fresh command of this id has the same defaults as each piece, so its JSON length is
		// what a piece will encode. Example: maxLength 1400, HEAD_LEN 12 and a 40-byte JSON leave
		// 1400 - 12 - 4 - 40 - 4 = 1340 body bytes per piece.
		int pieceParamLen = CommandFactory.createCommand(mCmdId).calParamLen();
		List<DataPacket> pkts = mBody.split(maxLength - HEAD_LEN - PARAMLEN_LEN - pieceParamLen - BODYLEN_LEN);

		for (DataPacket pkt : pkts) {
			// Each piece is a new command with only its body set; this message's id and role are
			// not carried over.
			Message msg = CommandFactory.createCommand(mCmdId);

			msg.setBody(pkt);

			msgs.add(msg);
		}
		return msgs;
	}
}
