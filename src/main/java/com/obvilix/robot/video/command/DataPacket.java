/*
 * Describes a window of a byte array by offset and length, plus a data type tag. It can either
 * reference a caller's array or copy into a fresh one. split cuts the window into consecutive
 * pieces that share the parent's array.
 */
package com.obvilix.robot.video.command;

import java.util.ArrayList;
import java.util.List;

public class DataPacket implements IData {

	protected int mDataType;
	protected byte[] mData;
	protected int    mOffset; 
	protected int    mLength;

	/**
	 * A size of zero or less leaves the array null and the length 0.
	 */
	public DataPacket(int size) {
		mData = (size>0)? new byte[size] : null;
		mOffset = 0;
		mLength = (size>0)? size : 0;
	}
	
	public DataPacket(byte[] data, int offset, int size) {
		mData = data; 
		mOffset = offset; 
		mLength = size; 
	}
	
	/**
	 * The packet refers to the caller's array, so later writes through either side are visible to
	 * both.
	 */
	public static DataPacket createRef(byte[] data, int offset, int length) {
		return new DataPacket(data, offset, length);
	}
	
	/**
	 * Copies length bytes into a new array starting at offset 0, so the result no longer depends
	 * on data.
	 */
	public static DataPacket createCopy(byte[] data, int offset, int length) {
		DataPacket pkt = new DataPacket(new byte[length], 0, length);
		System.arraycopy(data, offset, pkt.mData,  pkt.mOffset, length);
		pkt.mLength = length;
		return pkt;
	}

	public int getDataType() {
		return mDataType;
	}
	
	public void setDataType(int datatype) {
		mDataType = datatype;
	}

	public byte[] getData() {
		return mData;
	}
	
	public void setData(byte[] data) {
		mData = data;
	}
	
	public int getOffset() {
		return mOffset;
	}
	
	public void setOffset(int offset) {
		this.mOffset = offset;
	}
	
	public int getLength() {
		return mLength;
	}
	
	public void setLength(int length) {
		mLength = length;
	}

	@Override
	public String toString() {
		return "DataPacket ["
				+ "DataType=" + mDataType
				+ ", Offset=" + mOffset 
				+ ", Length=" + mLength
				+ "]";
	}
	
	/**
	 * Each piece references the same array and keeps the data type. For example, offset 0, length
	 * 10 and maxLength 4 give pieces at offsets 0, 4 and 8 with lengths 4, 4 and 2. An empty
	 * window gives an empty list, and maxLength must be positive for the loop to advance.
	 */
	public List<DataPacket> split(int maxLength) {
		List<DataPacket> pkts = new ArrayList<DataPacket>();
		int totalLen = mLength;
		int totalOff = mOffset;
		while ( totalLen > 0 ) {
			int len = (totalLen > maxLength) ? maxLength : totalLen;
			DataPacket pkt = DataPacket.createRef(mData, totalOff, len);
			pkt.setDataType(mDataType);
			pkts.add(pkt);
			totalOff += len;
			totalLen -= len;
		}
		return pkts;
	}
}
