/*
 * Playback view for one remote participant: it inflates a TextureView with a title and, depending
 * on the meeting config, builds an AudioOutput and a VideoOutput identified by that user's role,
 * id and unique id. With video enabled, the surface callbacks drive playback: the first surface
 * opens video and then audio, a returning surface resumes video, and a destroyed surface pauses
 * it. With audio alone, audio opens during construction. close() releases both outputs.
 */
package com.obvilix.robot.video.av;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.RoomUser;

public class UserView extends LinearLayout
		implements TextureView.SurfaceTextureListener ,ISwitchView {
    private static final String TAG = "UserView";
	private Context mContext;
	private LinearLayout mLinearLayout;
	private TextView mTvTitle;
	private TextureView mTextureView;

	private AudioOutput mAudioOutput;
	private VideoOutput mVideoOutput;
	
	private RoomUser mRoomUser;
	private AVMeeting mAVMeeting;

	/**
	 * The starting style is FullView, yet init() shows the border and title until setViewStyle()
	 * is called.
	 */
	private ViewStyle mViewStyle = ViewStyle.FullView;

	public UserView(Context context, RoomUser user, AVMeeting avMeeting) {
		super(context);

		mContext = context;
		mRoomUser = user;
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
		return "UserView: " + getTitle()
				+ ", left: " + getLeft()
				+ ", top: " + getTop()
				+ ", width: " + getWidth()
				+ ", height: " + getHeight();
	}

	public RoomUser getUser() {
		return mRoomUser;
	}

	@Override
	public void setBorderVisible(boolean visible) {
		int borderWidthPx = 0;
		if (visible) {
			borderWidthPx = Utils.dp2px(getContext(), 1.0f);
		}
		mLinearLayout
				.setPadding(borderWidthPx, borderWidthPx, borderWidthPx, borderWidthPx);
	}

	@Override
	public void setTitleVisible(boolean visible) {
		mTvTitle.setVisibility(visible ? VISIBLE : GONE);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getParent() is null during construction, so the layout comes back unattached and addView
		// below attaches it.
		mLinearLayout = (LinearLayout) inflater.inflate(Utils.getLayoutId(mContext, "widget_video_view"), (ViewGroup)getParent());
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT,
			1.0f));
		mTextureView = mLinearLayout.findViewById(Utils.getId(mContext, "tv_video"));
		mTvTitle = mLinearLayout.findViewById(Utils.getId(mContext, "tv_title"));

		setBorderVisible(true);
		setTitleVisible(true);
		addView(mLinearLayout);

		// The user's unique id serves as SSRC, the same source CameraView uses for the local
		// user's outgoing streams.
		int ssrc = mRoomUser.getUniqueId();
		if (mAVMeeting.getConfig().enableAudio) {
			mAudioOutput = new AudioOutput(mAVMeeting.getChannel(), mAVMeeting.getConfig().encoderType);
			mAudioOutput.setRtpIdent(mRoomUser.getRole(), mRoomUser.getId(), ssrc);
			// Audio-only meetings open audio here; with video, audio opens on the first surface.
			if (!mAVMeeting.getConfig().enableVideo) {
				mAudioOutput.open();
			}
		}
		
		if (mAVMeeting.getConfig().enableVideo) {
			mTextureView.setSurfaceTextureListener(this);
			mVideoOutput = new VideoOutput();
			mVideoOutput.setChannel(mAVMeeting.getChannel());
			mVideoOutput.setEncoderType(mAVMeeting.getConfig().encoderType);
			// The decode size comes from the size the remote user reports, not from this view's
			// dimensions.
			mVideoOutput.setVideoSize(mRoomUser.getVideoWidth(), mRoomUser.getVideoHeight());
			mVideoOutput.setRtpIdent(mRoomUser.getRole(), mRoomUser.getId(), ssrc);
		}
	}

	@Override
	public void onSurfaceTextureAvailable
		(SurfaceTexture surface, int width, int height) {
		log.d(TAG, "jfh, onSurfaceTextureAvailable()");
		
		if (mVideoOutput != null) {
			mVideoOutput.setSurfaceTexture(surface);
			// The first surface opens the output; later surfaces resume the already opened one
			// after a pause.
			if (!mVideoOutput.isOpened()) {
				mVideoOutput.open();
			} else {
				mVideoOutput.resume();
			}
			
			if (mAudioOutput != null) {
				if (!mAudioOutput.isOpened()) {
					mAudioOutput.open();
				}
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		log.d(TAG, "jfh, onSurfaceTextureSizeChanged(), "
				+ "width: " + width
				+ ", height: " + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		log.d(TAG, "jfh,  onSurfaceTextureDestroyed()");
		if (mVideoOutput != null) {
			// Destroying the surface only pauses video; the output stays open until close().
			mVideoOutput.pause();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	public void close() {
		log.d(TAG, "close()");
		if (mAudioOutput != null) {
			mAudioOutput.close();
			// Fields are cleared so repeated close() calls and later surface callbacks are no-ops.
			mAudioOutput = null;
		}
		if (mVideoOutput != null) {
			mVideoOutput.close();
			mVideoOutput = null;
		}
	}
}
