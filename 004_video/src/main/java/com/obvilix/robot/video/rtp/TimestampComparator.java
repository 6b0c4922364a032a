package com.obvilix.robot.video.rtp;

import java.util.Comparator;

public class TimestampComparator implements Comparator<RtpPacket> {

	@Override
	public int compare(RtpPacket o1, RtpPacket o2) {
		if (o1.timestamp > o2.timestamp)
			return 1;
		else if (o1.timestamp == o2.timestamp)
			return o1.seq_no - o2.seq_no;
		else
			return -1;
	}
}
