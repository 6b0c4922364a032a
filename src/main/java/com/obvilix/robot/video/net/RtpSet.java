/*
 * Keeps RTP packets in a linked list where add preserves ascending sequence-number order and skips
 * a packet already in the list by equals. addFirst and addLast bypass both the ordering and the
 * duplicate check; the remaining methods pass straight to the list.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.rtp.RtpPacket;

import java.util.LinkedList;

public class RtpSet {
	private LinkedList<RtpPacket> mList;
	public RtpSet() {
		mList = new LinkedList<RtpPacket>();
	}

	/**
	 * Linear scan inserting before the first larger sequence number: with 3, 5, 9 stored, adding 7
	 * lands at index 2, and an equal number goes after the existing one.
	 */
	public void add(RtpPacket newPkt) {
		if(mList.contains(newPkt)) return;
		if(mList.isEmpty()) {
			mList.addLast(newPkt);
			return;
		}
		int location = 0;
		for (RtpPacket pkt: mList) {
			if(pkt.seq_no > newPkt.seq_no) {
				mList.add(location, newPkt);
				return;
			}
			location++;
		}
		mList.addLast(newPkt);
	}

	public void addFirst(RtpPacket pkt) {
		mList.addFirst(pkt);
	}

	public void addLast(RtpPacket pkt) {
		mList.addLast(pkt);
	}

	public RtpPacket poll() {
		return mList.poll();
	}

	public RtpPacket pollFirst() {
		return mList.pollFirst();
	}

	public RtpPacket pollLast() {
		return mList.pollLast();
	}

	public RtpPacket peek() {
		return mList.peek();
	}

	public RtpPacket peekFirst() {
		return mList.peekFirst();
	}

	public RtpPacket peekLast() {
		return mList.peekLast();
	}

	public RtpPacket remove() {
		return mList.remove();
	}

	public RtpPacket removeFirst() {
		return mList.removeFirst();
	}

	public RtpPacket removeLast() {
		return mList.removeLast();
	}

	public RtpPacket pop() {
		return mList.pop();
	}

	public boolean isEmpty() {
		return mList.isEmpty();
	}
}
