/*
 * Turns each received UDP datagram into a typed RtpPacket: it reads the payload type from the
 * header, builds the matching packet object and lets it decode the bytes. Datagrams that are too
 * short, out of bounds or of an unsupported type yield null.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.rtp.RtpPacketBuilder;

public class RtpOverUdpSocket extends UdpSocket {
	private static final String TAG = "RtpOverUdpSocket";
	
	private byte getPayloadType(byte[] data, int offset, int length) {
		// Masks off the marker bit, the high bit of the RTP header's second byte; e.g. 0xE0 gives
		// 0x60, i.e. 96.
		return (byte) (data[offset+1] & 0x7F);
	}
	
	@Override
	public IData receive() {
		IData dataPacket = super.receive();
		RtpPacket rtpData = null;
		if (dataPacket != null) {
			byte[] data = dataPacket.getData();
			int offset = dataPacket.getOffset();
			int length = dataPacket.getLength();
			if (data == null || offset < 0 || length < 2 || length > data.length - offset) {
				log.e(TAG, "Invalid packet, length: " + length);
				return null;
			}
			byte payloadType = getPayloadType(data, offset, length);
			rtpData = RtpPacketBuilder.createRtpPacket(payloadType);
			if (rtpData == null) {
				log.e(TAG, "Unsupported payload type: " + payloadType);
				return null;
			}
			rtpData.decode(data, offset, length);
			return rtpData;
		} else {
			log.e(TAG, "DataPacket null");
		}
		
		return null;
	}
}
