/*
 * Provides an RTP-over-UDP channel that keeps one packer per RtpIdent for outgoing packets and one
 * unpacker per RtpIdent for incoming ones. The constructor pairs the channel with an
 * RtpOverUdpSocket, and the Rtp send and receive threads it creates handle the wire traffic.
 * addRtpPacker must run before send for an ident, since send only looks the packer up. addUnpacker
 * is what registers a payload handler with the receive thread. Unpacked data goes to callbacks in
 * the inherited mRtpCallBackers map, keyed by the same ident.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.codec.IDecoder;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpPacket;

import java.util.HashMap;
import java.util.Map;

public class RtpOverUdpChannel extends Channel {
	private static final String TAG = "RtpOverUdpChannel";
	
	/**
	 * Keyed by RtpIdent, so its equals and hashCode decide whether two idents share an entry; a
	 * second add for an equal ident is rejected.
	 */
	private Map<RtpIdent, IRtpPacker> mPackers;
	
	private Map<RtpIdent, IRtpUnpacker> mUnpackers;
	
	/**
	 * Handed to each payload handler when addUnpacker runs; set it before adding unpackers,
	 * because a later change here does not reach handlers already created.
	 */
	private RetRequestCallBacker mRetRequestCallBacker;
	
	public RtpOverUdpChannel() {
		super();
		RtpOverUdpSocket rtpOverUdpSocket = new RtpOverUdpSocket();
		rtpOverUdpSocket.setChannel(this);
		setSocket(rtpOverUdpSocket);
		
		mPackers = new HashMap<RtpIdent, IRtpPacker>();
		mUnpackers = new HashMap<RtpIdent, IRtpUnpacker>();
	}
	
	public RtpOverUdpChannel(int localPort) {
		this();
		setLocalPort(localPort);
	}
	
	public RtpOverUdpChannel(String localIp, int localPort) {
		this();
		setLocalIp(localIp);
		setLocalPort(localPort);
	}
	
	@Override
	public int open() {
		log.d(TAG, "open()");
		// The socket may have been cleared since construction, so a fresh one is built and linked
		// back to this channel before super.open() uses it.
		if (mSocket == null) {
			RtpOverUdpSocket rtpOverUdpSocket = new RtpOverUdpSocket();
			rtpOverUdpSocket.setChannel(this);
			setSocket(rtpOverUdpSocket);
		}
		
		return super.open();
	}
	
	@Override
	public ISendThread createSendThread(Channel channel, ISocket socket) {
		return new RtpSendThread(channel, socket);
	}

	@Override
	public IRecvThread createRecvThread(Channel channel, ISocket socket) {
		return new RtpRecvThread(channel, socket);
	}
	
	/**
	 * Builds a packer for ident.PayloadType and binds it to the current send thread, SSRC and
	 * payload type; an unsupported type or an ident that already has a packer is only logged and
	 * the map stays unchanged.
	 */
	public void addRtpPacker(RtpIdent ident) {
		log.d(TAG, "addRtpPacker, RtpIdent: " + ident);
		IRtpPacker packer = mPackers.get(ident);
		if (packer == null) {
			packer = RtpPackerFactory.createRtpPacker(ident.PayloadType);
			if (packer != null) {
				packer.setSendThread(getSendThread());
				packer.setPayloadType(ident.PayloadType);
				packer.setSSRC(ident.SSRC);
				mPackers.put(ident, packer);
			} else {
				log.e(TAG, "createRtpPacker failed, PayloadType: "+ ident.PayloadType);
			}
		} else {
			log.e(TAG, "RtpPacker already exist");
		}
	}
	
	public void addUnpacker(RtpIdent ident, IDecoder decoder) {
		log.d(TAG, "addUnpacker, RtpIdent: " + ident);
		IRtpUnpacker unpacker = mUnpackers.get(ident);
		if (unpacker == null) {
			unpacker = RtpUnpackerFactory.createRtpUnpacker(ident.PayloadType);
			if (unpacker != null) {
				unpacker.setDecoder(decoder);
				mUnpackers.put(ident, unpacker);
				// Cast relies on the receive thread having come from createRecvThread, which
				// builds an RtpRecvThread.
				RtpRecvThread recvThread = (RtpRecvThread) getRecvThread();
				RecvCallBacker callBacker = mRtpCallBackers.get(ident);
				// A missing callback is only logged: the handler is still registered, and its
				// unpacked data will later be dropped with an error in handlePacket.
				if (callBacker == null) {
					log.e(TAG, "Not found RecvCallBacker, RtpIdent: " + ident);
				}
				recvThread.addRtpPayloadHandler(ident, unpacker, callBacker, mRetRequestCallBacker);
			} else {
				log.e(TAG, "createRtpUnpacker failed, PayloadType: "+ ident.PayloadType);
			}
		} else {
			log.e(TAG, "RtpUnpacker already exist");
		}
	}
	
	public IRtpPacker getRtpPacker(RtpIdent rtpDataIdent) {
		return mPackers.get(rtpDataIdent);
	}
	
	public IRtpUnpacker getRtpUnpacker(RtpIdent rtpDataIdent) {
		return mUnpackers.get(rtpDataIdent);
	}
	
	public void setRetRequestCallBacker(RetRequestCallBacker retRequestCallBacker) {
		this.mRetRequestCallBacker = retRequestCallBacker;
	}
	
	public void addSendAddress(String ip, int port) {
		// Ignored when no RtpOverUdpSocket is attached, including when mSocket is null.
		if (mSocket instanceof RtpOverUdpSocket) {
			RtpOverUdpSocket rtpOverSocket = (RtpOverUdpSocket) mSocket;
			rtpOverSocket.addSendAddress(ip, port);
		}
	}
	
	@Override
	public void send(IData data) {
		// Only RtpPacket data is accepted; anything else fails this cast with ClassCastException.
		RtpPacket rtpData = (RtpPacket) data;
		IRtpPacker packer = getRtpPacker(rtpData.getRtpIdent());
		if (packer != null) {
			packer.pack(rtpData);
		} else {
			log.e(TAG, "Not found rtp packer, RtpIdentity: " + rtpData.getRtpIdent());
		}
	}
	
	@Override
	public RecvCallBacker getRecvCallBacker(IData data) {
		// Returns null after logging which step failed: the map is absent, the data is not an
		// RtpPacket, or no callback matches its ident.
		RecvCallBacker callBacker = null;
		if (mRtpCallBackers != null) {
			if (data instanceof RtpPacket) {
				RtpPacket rtpPacket = (RtpPacket) data;
				callBacker = mRtpCallBackers.get(rtpPacket.getRtpIdent());
				if (callBacker != null) {
					return callBacker;
				} else {
					log.e(TAG, "Not found rtp data callbacker, RtpIdentity: " + rtpPacket.getRtpIdent());
				}
			} else {
				log.e(TAG, "Data isn't RtpDataPacket");
			}
		} else {
			log.e(TAG, "RtpDataCallBackers EMPTY");
		}
		
		return null;
	}

	/**
	 * Delegates to the send thread, which identifies the packet to send again by SSRC, payload
	 * type and sequence number.
	 */
	public void resend(int ssrc, byte payloadType, short sequNo) {
		RtpSendThread sendThread = (RtpSendThread) getSendThread();
		sendThread.resend(ssrc, payloadType, sequNo);
	}
}
