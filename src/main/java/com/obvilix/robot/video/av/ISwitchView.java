/*
 * Views that switch between thumbnail and full style, with a border and a title that can be shown
 * or hidden.
 */
package com.obvilix.robot.video.av;

public interface ISwitchView {
	public ViewStyle getViewStyle();
	public void setViewStyle(ViewStyle viewStyle);
	public String getTitle();
	public void setTitle(String title);
	public void setBorderVisible(boolean visible);
	public void setTitleVisible(boolean visible);
}
