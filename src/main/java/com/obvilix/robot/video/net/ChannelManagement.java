/*
 * Process-wide registry of channels keyed by channel id, held in static state. addChannel stores a
 * channel and, for TcpChannel instances, also hands it to HeartChecker for heartbeat timeouts;
 * removeChannel only drops the id from this map; closeAllChannel closes every stored channel and
 * empties the map.
 */
package com.obvilix.robot.video.net;

import android.annotation.SuppressLint;

import com.obvilix.robot.video.comm.log;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ChannelManagement {
	
	private static final String TAG = "ChannelManagement";
	
	/**
	 * Keyed by channel id. Put, remove and closeAllChannel lock the map; get does not.
	 */
	private static Map<Integer, Channel> mChannels = new HashMap<Integer, Channel>();
	
	public static Channel getChannel(Integer channelId){
		return mChannels.get(channelId);
	}
	
	public static Channel addChannel(Channel channel) {
		log.d(TAG, "addChannel(), channelId: " + channel.getChannelId());

		synchronized (mChannels) {
			// A second channel with the same id replaces the first without closing it.
			mChannels.put(channel.getChannelId(), channel);
		}
		
		if (channel instanceof TcpChannel)
			HeartChecker.addChannel((TcpChannel) channel);
		
		return channel;
	}
	
	public static void removeChannel(Integer channelId){
		log.d(TAG, "removeChannel(), channelId: " + channelId);
		if(mChannels != null) {
			synchronized (mChannels) {
				mChannels.remove(channelId);
			}
		}
	}
	
	public static void closeAllChannel(){
		synchronized (mChannels) {
			for (Map.Entry<Integer, Channel> entry : mChannels.entrySet()) {
				Channel channel = entry.getValue();
				if (channel != null) {
					log.d(TAG, "close channel: " + channel.getChannelId());
					channel.close();
				}
			}
			// Cleared only after the loop has closed every entry.
			mChannels.clear();
		}
	}

	
}
