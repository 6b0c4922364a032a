package com.obvilix.robot.video.rtp;

import java.util.Comparator;

public class TimestampComparator implements Comparator<RtpPacket> {

	@Override
	public int compare(RtpPacket o1, RtpPacket o2) {
		if (o1.timestamp > o2.timestamp)
			return 1;
		else if (o1.timestamp == o2.timestamp)
			// audio and video number their packets apart, so the payload type breaks a tie
			return o1.seq_no != o2.seq_no ? o1.seq_no - o2.seq_no : o1.payload - o2.payload;
		else
			return -1;
	}
}
