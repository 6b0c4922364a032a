/*
 * Sets up the network channel that a meeting's audio travels over, and exposes the meeting data
 * held by YYDVideoServer. The constructor starts a worker thread that builds the channel from
 * ChannelConfig and the server's UDP address. It then blocks on lock until that thread signals, so
 * callers normally get a ready channel from getChannel(). With JRTPLIB the channel is an
 * RtpSessionChannel. Otherwise it is an RtpOverUdpChannel wired both ways for lost-packet resends:
 * the channel's requests go out through mRetRequestCallBacker, and incoming RtpRetRequest commands
 * trigger resend.
 */
package com.obvilix.robot.video.av;

import android.util.Log;

import com.obvilix.robot.video.codec.ilbc.IlbcEncoder;
import com.obvilix.robot.video.comm.PortManager;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.RoomUser;
import com.obvilix.robot.video.command.RtpRetRequest;
import com.obvilix.robot.video.command.User;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.ChannelManagement;
import com.obvilix.robot.video.net.RecvCallBacker;
import com.obvilix.robot.video.net.RetRequestCallBacker;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.net.RtpSessionChannel;
import com.obvilix.robot.video.rtp.PayloadType;
import com.obvilix.robot.video.sdk.ChannelConfig;
import com.obvilix.robot.video.sdk.CmdCallBacker;
import com.obvilix.robot.video.sdk.MeetingInfo;
import com.obvilix.robot.video.sdk.YYDVideoServer;

import java.util.List;

/**
 * 封装多方会议基本功能
 *
 */
public class AVMeeting {
	
	private static final String TAG = "AVMeeting";
	
	/**
	 * Monitor shared by the constructor and the worker thread; mCreateDone is written under it so
	 * that a notify sent before the wait begins is not lost.
	 */
	private Object lock = new Object();
	private ChannelConfig mConfig;
	private MeetingInfo mMeetingInfo;

	private Channel mChannel;
	private boolean mCreateDone;
	
	/**
	 * Blocks the caller until the worker thread has built the channel and called notify, so
	 * getChannel() normally returns a channel once construction ends. If the wait is interrupted,
	 * or building the channel throws (no server address in the MeetingInfo yet), construction
	 * still finishes and mChannel may be null.
	 */
	public AVMeeting(ChannelConfig config){
		mConfig = config;
		mMeetingInfo = YYDVideoServer.getInstance().getMeetingInfo();
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					createChannel();
				} finally {
					synchronized (lock) {
						mCreateDone = true;
						lock.notify();
					}
				}
			}
		}).start();
        synchronized (lock) {
        	try {
        		// The worker may have built the channel and notified before this wait began.
        		if (mChannel == null && !mCreateDone)
        			lock.wait();
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	private void createChannel(){
		if(mConfig.transferType == TransferType.JRTPLIB){
			// The local port comes from PortManager's even-port picker, and the server's UDP
			// address from the MeetingInfo is the send target added here.
			RtpSessionChannel jrtpChannel = new RtpSessionChannel(PortManager.getRandomAvailEvenPort());
			jrtpChannel.addSendAddress(mMeetingInfo.VideoServer_UdpIp, mMeetingInfo.VideoServer_UdpPort);
			jrtpChannel.enableSend(mConfig.enableSend);
			jrtpChannel.enableRecv(mConfig.enableRecv);
			// Payload type AUDIO_AAC matches the RtpIdent used by AudioInput and AudioOutput.
			jrtpChannel.setPayloadType(PayloadType.AUDIO_AAC);
			// RTP timestamps are stepped from the iLBC encoder's sampling rate and frame rate,
			// even though the payload type set just above is AAC.
			jrtpChannel.setTimestamp(IlbcEncoder.getSamplingFrequency(), IlbcEncoder.getRecordFps());
			jrtpChannel.open();
			ChannelManagement.addChannel(jrtpChannel);
			mChannel = jrtpChannel;
            // Wakes the constructor as soon as mChannel is assigned; the finally block in the
            // worker notifies again, which has no effect once the waiter has left.
            synchronized (lock) {  
                lock.notify();  
            }  
		}else{
			final RtpOverUdpChannel rouChannel = new RtpOverUdpChannel(PortManager.getRandomAvailEvenPort());
			rouChannel.addSendAddress(mMeetingInfo.VideoServer_UdpIp, mMeetingInfo.VideoServer_UdpPort);
			rouChannel.enableSend(mConfig.enableSend);
			rouChannel.enableRecv(mConfig.enableRecv);
			rouChannel.setRetRequestCallBacker(mRetRequestCallBacker);
			rouChannel.open();
			ChannelManagement.addChannel(rouChannel);
			mChannel = rouChannel;
            // The waiting constructor may return right after this notify, before the resend
            // handler below has been registered.
            synchronized (lock) {  
                lock.notify();  
            }  
            
            //收到的补包指令
            YYDVideoServer.getInstance().registCmdTypeCallBacker(RtpRetRequest.CMDID, new RecvCallBacker() {
				@Override
				public void onCallBack(IData data) {
					if(data instanceof RtpRetRequest){
						RtpRetRequest req = (RtpRetRequest)data;
						rouChannel.resend(req.getSSRC(), req.getPayload(), req.getSequNo());
					}
				}
			});
		}
	}
	
	public Channel getChannel(){
		return mChannel;
	}
	
	public ChannelConfig getConfig(){
		return mConfig;
	}
	
	public MeetingInfo getMeetingInfo(){
		return mMeetingInfo;
	}

	public User getLocalUser(){
		return mMeetingInfo.LocalUser;
	}
	
	public List<RoomUser> getRoomUsers(){
		return mMeetingInfo.RoomUsers;
	}
	
	public boolean contains(User user){
		return mMeetingInfo.contains(user);
	}
	
	public boolean contains(RoomUser user){
		return mMeetingInfo.contains(user);
	}
	
	public RoomUser findUser(User user){
		return mMeetingInfo.findUser(user);
	}
	
	public RoomUser findRoomUser(RoomUser user){
		return mMeetingInfo.findRoomUser(user);
	}
	
	/**
	 * Called by the RtpOverUdpChannel when it asks for a resend; it adds this meeting's RoomId and
	 * forwards the request through YYDVideoServer, logging the result.
	 */
	private RetRequestCallBacker mRetRequestCallBacker = new RetRequestCallBacker(){
		@Override
		public void onExec(String retRole, long retId, int ssrc, byte payload,
				short sequNo) {
			YYDVideoServer.getInstance().sendRtpRetRequest(retRole, retId, mMeetingInfo.RoomId, ssrc, payload, sequNo, new CmdCallBacker(){
				@Override
				public void onSuccess(Object arg) {
					log.v(TAG, "sendRtpRetRequest success");
				}
				@Override
				public void onFailed(int error) {
					log.e(TAG, "sendRtpRetRequest failed, error: " + error);
				}
			});
		}
	};
	
	/**
	 * Closes and drops the channel; a second call does nothing because mChannel is then null.
	 */
	public void close(){
		Log.d(TAG, "close()");
		if(mChannel != null){
			mChannel.close();
			mChannel = null;
		}
	}

}
