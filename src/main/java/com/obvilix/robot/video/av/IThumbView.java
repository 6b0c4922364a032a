/*
 * Declares a view contract whose title and border visibility are toggled independently.
 */
package com.obvilix.robot.video.av;

public interface IThumbView {
	// 设置标题是否可见
	void setTitleVisible(boolean visible);

	// 设置边界是否可见
	void setBorderVisible(boolean visible);
}
