/*
 * Contract for a typed slice of a byte array, given by offset and length.
 */
package com.obvilix.robot.video.command;

public interface IData {

	byte[] getData();

	int getOffset();

	int getLength();

	int getDataType();

}
