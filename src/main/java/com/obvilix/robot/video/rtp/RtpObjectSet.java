/*
 * Keeps RTP objects in a linked list ordered by 16-bit sequence number, where numbers run from 0
 * to Short.MAX_VALUE and then wrap to 0. addRtpPacket picks where to insert by checking which band
 * the tail's number falls in: below mMaxSize (just after a wrap), at or above Short.MAX_VALUE
 * minus mMaxSize (just before one), or in between. isBack applies similar banding to two numbers.
 * The lookups keyed by a short scan the whole list.
 */
package com.obvilix.robot.video.rtp;

import com.obvilix.robot.video.comm.log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class RtpObjectSet<T extends RtpObject> extends LinkedList<T> {
	private static final long serialVersionUID = 2260814192034141949L;
	/**
	 * Width of the wrap window at each end of the sequence range; the constructor always
	 * overwrites it.
	 */
	private int mMaxSize = 1000;

	public RtpObjectSet(int maxSize) {
		mMaxSize = maxSize;
	}

	public void addRtpPacket(T newPkt) {
		// Duplicates are found through equals, so a second packet with the same ident and number
		// is dropped.
		if (newPkt == null || contains(newPkt))
			return;
		if (isEmpty()) {
			addFirst(newPkt);
			return;
		}

		short lastSequNo = peekLast().getRtpSequNo();
		short newSequNo = newPkt.getRtpSequNo();
		boolean found = false;
		ListIterator<T> li;
		// The tail is just past a wrap, so a larger new number either belongs after the tail or is
		// a late packet from before the wrap.
		if (lastSequNo < mMaxSize) {
			// Scan from the tail backwards and insert after the last smaller number; if none is
			// smaller, the iterator ends at the head and the packet becomes first.
			if (newSequNo < lastSequNo) {
				li = getReversedIterator();
				while (li.hasPrevious()) {
					T pre = li.previous();
					if (newSequNo > pre.getRtpSequNo()) {
						li.next();
						li.add(newPkt);
						found = true;
						break;
					}
				}
				if (!found)
					li.add(newPkt);
			} else if (newSequNo > lastSequNo
					&& newSequNo < (Short.MAX_VALUE - mMaxSize)) {
				this.addLast(newPkt);
			} else {
				// newSequNo在尾部
				// newSequNo==lastSequNo
				// newSequNo在头部
				li = listIterator();
				while (li.hasNext()) {
					T next = li.next();
					if (newSequNo < next.getRtpSequNo()
							|| next.getRtpSequNo() < mMaxSize) {
						li.previous();
						li.add(newPkt);
						found = true;
						break;
					}
				}
				if (!found)
					li.add(newPkt);
			}
		} else if (lastSequNo >= mMaxSize
				&& lastSequNo < (Short.MAX_VALUE - mMaxSize)) {
			if (newSequNo < lastSequNo) {
				li = getReversedIterator();
				while (li.hasPrevious()) {
					T pre = li.previous();
					if (newSequNo > pre.getRtpSequNo()) {
						li.next();
						li.add(newPkt);
						found = true;
						break;
					}
				}
				if (!found)
					li.add(newPkt);
			} else {
				this.addLast(newPkt);
			}
		} else {
			// Tail near the top: a number below mMaxSize, such as 10 after 32500, has wrapped and
			// goes last.
			if (newSequNo > lastSequNo) {
				this.addLast(newPkt);
			} else if (newSequNo < mMaxSize) {
				this.addLast(newPkt);
			} else {
				li = getReversedIterator();
				while (li.hasPrevious()) {
					T pre = li.previous();
					if (newSequNo > pre.getRtpSequNo()) {
						li.next();
						li.add(newPkt);
						found = true;
						break;
					}
				}
				if (!found)
					li.add(newPkt);
			}
		}
	}

	/**
	 * Returns an iterator positioned after the last element so callers can walk backwards with
	 * previous.
	 */
	private ListIterator<T> getReversedIterator() {
		ListIterator<T> li = listIterator();
		while (li.hasNext()) {
			li.next();
		}
		return li;
	}

	public boolean contains(short sequNo) {
		Iterator<T> it = iterator();
		T next;
		while (it.hasNext()) {
			next = it.next();
			if (next.getRtpSequNo() == sequNo) {
				return true;
			}
		}
		return false;
	}

	public T get(short sequNo) {
		Iterator<T> it = iterator();
		T next;
		while (it.hasNext()) {
			next = it.next();
			if (next.getRtpSequNo() == sequNo) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Finds the first packet whose number matches, then removes by equals on that packet.
	 */
	public boolean remove(short sequNo) {
		Iterator<T> it = iterator();
		T next;
		while (it.hasNext()) {
			next = it.next();
			if (next.getRtpSequNo() == sequNo) {
				return remove(next);
			}
		}
		return false;
	}

	/**
	 * True when sequNo2 follows sequNo1. Example with mMaxSize 1000: 32600 then 5 falls in the top
	 * band and gives true, because 5 is below 1000.
	 */
	public boolean isBack(short sequNo1, short sequNo2) {
		if (sequNo1 < mMaxSize) {
			if (sequNo2 < sequNo1) {
				return false;
			} else if (sequNo2 > sequNo1 && sequNo2 < (Short.MAX_VALUE - mMaxSize)) {
				return true;
			} else {
				return false;
			}
		} else if (sequNo1 > mMaxSize
				&& sequNo1 < (Short.MAX_VALUE - mMaxSize)) {
			if (sequNo2 < sequNo1) {
				return false;
			} else {
				return true;
			}
		} else {
			if (sequNo2 > sequNo1) {
				return true;
			} else if (sequNo2 < mMaxSize) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Logs the sequence numbers in list order, comma separated.
	 */
	public void dump() {
		ListIterator<T> li = listIterator();
		StringBuilder sb = new StringBuilder();
		sb.append("Rtppackets: ");
		while (li.hasNext()) {
			T next = li.next();
			sb.append(next.getRtpSequNo()).append(",");
		}
		log.d("RtpPacketSet", sb.toString());
	}
}
