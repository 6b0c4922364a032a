/*
 * A width and height pair, ordered by pixel area and printed as "WxH".
 */
package com.obvilix.robot.video.comm;

/**
 * A video size; sizes compare by area.
 */
public class Size implements Comparable<Size> {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int compareTo(Size another) {
		// Compares only the area, so 640x480 and 480x640 compare as equal (307200 each).
		return Integer.compare(width * height, another.width * another.height);
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
