/*
 * Callback that receives the file path of a finished picture.
 */
package com.obvilix.robot.video.av;

public interface TakePictureListener {
	public void onTakePictureFinished(String path);
}
