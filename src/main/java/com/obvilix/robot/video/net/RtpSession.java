/*
 * Wraps a native RTP session addressed by an int handle from createRtpSession, forwarding each
 * setter and send to the matching native call. open builds a new NaluAssembler, pushes the base
 * class's local port to the native side and counts as opened only when the native open returns 0.
 * receive reads one datagram of up to 1500 bytes and wraps it as an RtpPacket with the session's
 * payload type and a locally counted sequence number.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.NaluAssembler;
import com.obvilix.robot.video.rtp.RtpPacket;

public class RtpSession extends SocketBase {
	private static final String TAG = "RtpSession";

	static {
		// Runs at class initialisation, so the library is loaded before any native method here is
		// called.
		System.loadLibrary("rtp");
	}

	private static native int createRtpSession();
	private static native int open(int rtpSession);
	private static native void close(int rtpSession);
	private static native void setLocalPort(int rtpSession, int localPort);
	private static native void addSendAdderss(int rtpSession, String ip, int port);
	private static native void setPayLoad(int rtpSession, int payloadType);
	private static native void setSamplingFrequency(int rtpSession, float samplingFrequency);
	private static native void setFrameRate(int rtpSession, int frameRate);

	private static native int send(int rtpSession, byte[] sendData, int offset, int length);
	private static native int receive(int rtpSession, byte recvData[], int offset, int length);

	/**
	 * Native handle passed as the first argument of every native call.
	 */
	private int mRtpSession;
	private int mPayloadType;
	/**
	 * Last sequence number given out by receive; it starts at 0, so the first packet gets
	 * getNextSequNo(0).
	 */
	private short mPreRtpSequNo;
	private NaluAssembler mNaluAssembler;

	public RtpSession() {
		mRtpSession = createRtpSession();
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the native session if it is still opened when the object is collected.
		close();
		super.finalize();
	}

	@Override
	public int open() {
		log.d(TAG, "open()");
		int ret = 0;
		if(!isOpened()) {
			mNaluAssembler = new NaluAssembler();
			// The port kept by the base class is pushed again so the native session binds to it
			// even if it was set without this override.
			setLocalPort(mRtpSession, getLocalPort());
			ret = open(mRtpSession);
			setOpened(ret == 0);
		}
		return ret;
	}

	@Override
	public void close() {
		log.d(TAG, "close()");
		if(isOpened()) {
			// The flag is cleared first, so isActive checks in send and receive fail during the
			// native close.
			setOpened(false);
			close(mRtpSession);
		}
	}

	@Override
	public void setLocalPort(int localPort) {
		setLocalPort(mRtpSession, localPort);
		super.setLocalPort(localPort);
	}

	public void addSendAddress(String ip, int port) {
		addSendAdderss(mRtpSession, ip, port);
	}

	public void setPayLoad(int payloadType) {
		mPayloadType = payloadType;
		setPayLoad(mRtpSession, payloadType);
	}
	public void setSamplingFrequency(float samplingFrequency) {
		setSamplingFrequency(mRtpSession, samplingFrequency);
	}

	public void setFrameRate(int frameRate) {
		setFrameRate(mRtpSession, frameRate);
	}

	@Override
	public int send(byte[] data, int offset, int length) {
		return send(mRtpSession, data, offset, length);
	}

	@Override
	public int send(IData data) {
		int ret = -1;
		// Returns -1 without calling native code while the session is not active.
		if(isActive()) {
			ret = send(data.getData(), data.getOffset(), data.getLength());
			log.v(TAG, "send size: " + ret);
		} else {
			log.e(TAG, "send failed, mIsOpened=false");
		}
		return ret;
	}

	@Override
	public IData receive() {
		if(!isActive()) {
			log.v(TAG, "RtpSession is not active.");
			return null;
		}
		DataPacket data = new DataPacket(1500);	// 最大数据包
		int recvLen = receive(mRtpSession, data.getData(), data.getOffset(), data.getLength());
		// A zero or negative native result means no data or an error, and yields null below.
		data.setLength(recvLen);
		log.v(TAG, "recv size: " + recvLen);
		if(recvLen <= 0) { // null or error
			return null;
		}
		// The native session strips the RTP header: the payload is numbered in arrival order.
		mPreRtpSequNo = RtpPacket.getNextSequNo(mPreRtpSequNo);
		// Wraps recvLen bytes using the session's payload type and the local sequence number; the
		// other two header fields are passed as 0.
		return RtpPacket.createCopy(mPayloadType, 0, mPreRtpSequNo, 0, data.getData(), data.getOffset(), recvLen);
	}
}
