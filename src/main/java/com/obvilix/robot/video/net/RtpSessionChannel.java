/*
 * Binds a Channel to an RtpSession socket: constructors create the session, give it a back
 * reference to this channel and install it, and open repeats that if the socket was cleared. The
 * setters forward payload type, timing and send addresses to the session. Received packets are
 * routed to the first registered RTP callback whose payload type matches.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpPacket;

import java.util.Map;

/**
 * Channel whose socket is an RtpSession. A session carries one remote stream, of the session's
 * payload type, handed to the RTP callback registered for that payload type.
 */
public class RtpSessionChannel extends Channel {
	private static final String TAG = "RtpSessionChannel";

	public RtpSessionChannel() {
		RtpSession socket = new RtpSession();
		socket.setChannel(this);
		setSocket(socket);
	}

	public RtpSessionChannel(int port) {
		this();
		setLocalPort(port);
	}

	public RtpSessionChannel(String ip, int port) {
		this();
		setLocalIp(ip);
		setLocalPort(port);
	}

	@Override
	public IRecvThread createRecvThread(Channel channel, ISocket socket) {
		return new RecvThread(channel, socket);
	}

	@Override
	public RecvCallBacker getRecvCallBacker(IData data) {
		// Only PayloadType of the RtpIdent is compared; the first entry in map iteration order
		// wins, and non-RtpPacket data or no match is logged and gives null.
		if (mRtpCallBackers != null && data instanceof RtpPacket) {
			for (Map.Entry<RtpIdent, RecvCallBacker> entry : mRtpCallBackers.entrySet()) {
				if (entry.getKey().PayloadType == ((RtpPacket) data).getRtpIdent().PayloadType) {
					return entry.getValue();
				}
			}
		}
		log.e(TAG, "Not found rtp data callbacker, data: " + data);
		return null;
	}

	@Override
	public int open() {
		log.d(TAG, "open()");
		if(mSocket == null) {
			RtpSession socket = new RtpSession();
			socket.setChannel(this);
			setSocket(socket);
		}
		return super.open();
	}

	public void setPayloadType(int payloadType) {
		// Casts without checking, so it assumes the socket is still an RtpSession, unlike
		// addSendAddress below.
		RtpSession socket = (RtpSession)getSocket();
		socket.setPayLoad(payloadType);
	}

	public void setTimestamp(int samplingFrequency, int fps) {
		RtpSession socket = (RtpSession)getSocket();
		// The int frequency widens to the float the session takes.
		socket.setSamplingFrequency(samplingFrequency);
		socket.setFrameRate(fps);
	}

	public void addSendAddress(String ip, int port) {
		if(mSocket instanceof RtpSession) {
			RtpSession udp = (RtpSession)mSocket;
			udp.addSendAddress(ip, port);
		}
	}
}
