/*
 * Local capture view: it inflates a layout holding a TextureView and a title and, depending on the
 * meeting config, builds an AudioInput and a VideoInput that send over the meeting's channel. With
 * video enabled, the TextureView's surface callbacks drive opening: the first available surface
 * opens video and then audio, a later surface restarts the preview, and a destroyed surface only
 * stops the preview. With audio alone, audio opens during construction. Both inputs share one
 * millisecond timestamp base. close() releases both inputs, and the camera and encoders stay held
 * until it is called.
 */
package com.obvilix.robot.video.av;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;

public class CameraView extends LinearLayout implements TextureView.SurfaceTextureListener, ISwitchView {
    private static final String TAG = "CameraView";

	private Context mContext;
	private LinearLayout mLinearLayout;
	private TextView mTvTitle;
	private TextureView mTextureView;
	
	private AudioInput mAudioInput;
	private VideoInput mVideoInput;
	private AVMeeting mAVMeeting;

	private ViewStyle mViewStyle = ViewStyle.ThumbView;

	public CameraView(Context context, AVMeeting avMeeting) {
		super(context);

		mContext = context;
		mAVMeeting = avMeeting;

		init();
	}

	@Override
	public ViewStyle getViewStyle() {
		return mViewStyle;
	}

	@Override
	public void setViewStyle(ViewStyle viewStyle) {
		this.mViewStyle = viewStyle;
		// Border and title appear only in the thumbnail style; the full style hides both.
		setBorderVisible(mViewStyle == ViewStyle.ThumbView);
		setTitleVisible(mViewStyle == ViewStyle.ThumbView);
	}

	@Override
	public String getTitle() {
		return mTvTitle.getText().toString();
	}

	@Override
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	@Override
	public String toString() {
		return "CameraView"
				+ ", left: " + getLeft()
				+ ", top: " + getTop()
				+ ", width: " + getWidth()
				+ ", height: " + getHeight()
				+ ", ViewStyle: " + this.mViewStyle;
	}

	@Override
	public void setBorderVisible(boolean visible) {
		// The border is padding around the inflated layout: 1dp converted to pixels when visible,
		// 0 when hidden.
		int borderWidthPx = 0;
		if (visible) {
			borderWidthPx = Utils.dp2px(getContext(), 1.0f);
		}
		mLinearLayout.setPadding(borderWidthPx, borderWidthPx, borderWidthPx, borderWidthPx);
	}

	@Override
	public void setTitleVisible(boolean visible) {
		mTvTitle.setVisibility(visible ? VISIBLE : GONE);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// In the constructor getParent() is still null, so inflate returns the layout unattached;
		// addView below attaches it. Resources are looked up by name at runtime.
		mLinearLayout = (LinearLayout) inflater.inflate(Utils.getLayoutId(mContext, "widget_camera_view"), (ViewGroup)getParent());
		// MATCH_PARENT with weight 1 makes the inflated layout fill this view.
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f));
		mTextureView = mLinearLayout.findViewById(Utils.getId(mContext, "tv_camera"));
		mTvTitle = mLinearLayout.findViewById(Utils.getId(mContext, "tv_title"));

		setBorderVisible(true);
		setTitleVisible(true);
		addView(mLinearLayout);
		
		// Audio and video stamp packets in milliseconds since this shared instant, so their
		// timestamps line up; a frame captured 40 ms later gets timestamp 40.
		long timestampBase = System.nanoTime()/1000000;
		if (mAVMeeting.getConfig().enableAudio) {
			mAudioInput = new AudioInput(mAVMeeting.getChannel(), mAVMeeting.getConfig().encoderType);
			mAudioInput.setSSRC(mAVMeeting.getLocalUser().getUniqueId());
			mAudioInput.setTimestampBase(timestampBase);
			// With video on, audio waits for the first surface and opens together with video; with
			// audio alone, nothing else would open it.
			if (!mAVMeeting.getConfig().enableVideo) {
				mAudioInput.open();
			}
		}
		
		if (mAVMeeting.getConfig().enableVideo) {
			// The surface callbacks are registered only when video is enabled, so they never fire
			// for audio-only meetings.
			mTextureView.setSurfaceTextureListener(this);
			mVideoInput = new VideoInput(mAVMeeting.getChannel(), mAVMeeting.getConfig().encoderType);
			mVideoInput.setVideoSize(mAVMeeting.getMeetingInfo().VideoWidth, mAVMeeting.getMeetingInfo().VideoHeight);
			mVideoInput.setFrameRate(mAVMeeting.getMeetingInfo().FrameRate);
			mVideoInput.setBitRate(mAVMeeting.getMeetingInfo().BitRate);
			mVideoInput.setSSRC(mAVMeeting.getLocalUser().getUniqueId());
			mVideoInput.setTimestampBase(timestampBase);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		log.d(TAG, "onSurfaceTextureAvailable()");
		if (mVideoInput != null) {
			mVideoInput.setSurfaceTexture(surface);
			// The first surface opens the camera and encoder; a surface that returns after being
			// destroyed finds them open and only restarts the preview.
			if (!mVideoInput.isOpened()) {
				mVideoInput.open();
			} else {
				mVideoInput.reStartPreview();
			}
			
			// Audio is opened here after video so both start together; isOpened() keeps repeated
			// surfaces from reopening it.
			if (mAudioInput != null) {
				if (!mAudioInput.isOpened()) {
					mAudioInput.open();
				}
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		log.d(TAG, "onSurfaceTextureSizeChanged(), "
				+ "width: " + width
				+ ", height: " + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		log.d(TAG, "onSurfaceTextureDestroyed()");
		// Returning true lets the TextureView release the SurfaceTexture. The camera stays open
		// until close(); its preview stops here and restarts when a surface comes back.
		if (mVideoInput != null) {
			mVideoInput.stopPreview();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

	public void rotateCamera() {
		if(mVideoInput != null) {
			mVideoInput.setCameraDisplayRotation(getDisplayRotation());
		}
	}

	private int getDisplayRotation() {
		// The context must be an Activity, otherwise this cast throws; the result is one of the
		// Surface.ROTATION_* constants.
		return ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
	}

	public void close() {
		log.d(TAG, "close()");
		if (mAudioInput != null) {
			mAudioInput.close();
			// Fields are cleared so a second close() and any later surface callback do nothing.
			mAudioInput = null;
		}
		if (mVideoInput != null) {
			mVideoInput.close();
			mVideoInput = null;
		}
	}
}
