/*
 * Closes TCP channels whose heartbeat has gone stale. When heartbeat support is on, addChannel
 * registers a channel and starts one shared Timer; each tick closes and drops channels whose last
 * heart time is older than three intervals, and removeChannel stops the timer once the map is
 * empty. Channels added while support is off are ignored.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HeartChecker {

	private static final String TAG = "HeartChecker";
	
	private static boolean mSupportHeart = false;
	private static boolean mChecking;
	/**
	 * In seconds; multiplied by 1000 for the timer delay and period in milliseconds.
	 */
	private static long mHeartInterval = 10;	// 秒
	private static Timer mHeartTimer;
	private static Map<Integer, TcpChannel> mChannels = new HashMap<Integer, TcpChannel>();
	
	public static void setSupportHeart(boolean supportHeart) {
		mSupportHeart = supportHeart;
	}
	
	private static long getMaxHeartInterval() {
		return mHeartInterval * 3;
	}
	
	public static TcpChannel getChannel(int channelId){
		return mChannels.get(channelId);
	}
	
	public static void addChannel(TcpChannel channel) {
		if (mSupportHeart) {
			log.d(TAG, "addChannel(), channelId: " + channel.getChannelId());
			synchronized (mChannels) {
				mChannels.put(channel.getChannelId(), channel);
			}
			if (!mChecking && mChannels.size() > 0) {
				startHeartCheck();
			}
		}
	}
	
	public static void removeChannel(int channelId){
		log.d(TAG, "removeChannel(), channelId: " + channelId);
		if(mChannels != null) {
			synchronized (mChannels) {
				mChannels.remove(channelId);
			}
			
			if (mChecking && mChannels.size() == 0) {
				stopHeartCheck();
			}
		}
	}
	
	public static void startHeartCheck() {
		
		if (!mChecking) {
			
			mChecking = true;
			
			mHeartTimer = new Timer();
			mHeartTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					
					synchronized (mChannels) {
						Iterator<Map.Entry<Integer, TcpChannel>> it = mChannels.entrySet().iterator();
						while (it.hasNext()) {
							TcpChannel channel = it.next().getValue();
							// Heart time is compared in milliseconds on the System.nanoTime clock;
							// with a 10 s interval the limit is 30000 ms, so a channel last heard
							// at 5000 ms is closed at a tick at 36000 ms.
							if (System.nanoTime()/1000000L - channel.getHeartTime() > getMaxHeartInterval() * 1000) {
								channel.close();
								it.remove();
							}
						}
					}
				}
				
			}, 
			mHeartInterval * 1000, 
			mHeartInterval * 1000);
		}
	}
	
	public static void stopHeartCheck() {
		
		if (mChecking) {
			
			mHeartTimer.cancel();
			mChecking = false;
		}
	}
}
