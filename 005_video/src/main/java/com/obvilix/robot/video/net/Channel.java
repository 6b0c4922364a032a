package com.obvilix.robot.video.net;

import android.annotation.SuppressLint;

import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class Channel {

	//////////////////////////////////////////////////////////////////////////////////
	// Attribute
	//////////////////////////////////////////////////////////////////////////////////
	
	private static final String TAG = "Channel";
	
	/**
	 * Shared by every Channel; the pre-increment in getNextChannelId makes the first id 1, so 0 is
	 * never a valid id.
	 */
	private static int sChannelId = 0;
	
	protected int mChannelId;
	protected boolean mEnableSend = true;
	protected boolean mEnableRecv = true;
	
	protected ISocket mSocket;
	protected ISendThread mSendThread;
	protected IRecvThread mRecvThread;

	protected boolean mIsOpened;

	protected Map<Integer, RecvCallBacker> mCmdTypeCallBackers;
	protected Map<Integer, RecvCallBacker> mCmdSequCallBackers;

	protected String mLocalIp;
	protected int mLocalPort;
	protected String mRemoteIp;
	protected int mRemotePort;
	
	protected Channel mSyncChannel;
	
	protected int mTimestamp;
	
	protected long mHeartTime;
	
	protected List<ConnectListener> mConnectListeners;
	
	//////////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////////
	
	protected Channel()
	{
		this.mChannelId = getNextChannelId();

		log.d(TAG, "channelId: " + mChannelId);
		
		// Milliseconds from the monotonic nanoTime clock, the same clock HeartChecker compares
		// against. Setting it here keeps a new channel from looking stale on its first check.
		mHeartTime = System.nanoTime() / 1000000L;

		mConnectListeners = new ArrayList<ConnectListener>();
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Getters and Setters
	//////////////////////////////////////////////////////////////////////////////////

	public IRecvThread getRecvThread()
	{
		return mRecvThread;
	}
	
	public ISendThread getSendThread() {
		return mSendThread;
	}
	
	public ISocket getSocket()
	{
		return mSocket;
	}
	
	public void setSocket(ISocket socket)
	{
		this.mSocket = socket;
	}
	
	public String getLocalIp() {
		return mLocalIp;
	}

	public void setLocalIp(String localIp) {
		this.mLocalIp = localIp;
	}

	public int getLocalPort() {
		return mLocalPort;
	}

	public void setLocalPort(int localPort) {
		this.mLocalPort = localPort;
	}

	public String getRemoteIp() {
		return mRemoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.mRemoteIp = remoteIp;
	}

	public int getRemotePort() {
		return mRemotePort;
	}

	public void setRemotePort(int remotePort) {
		this.mRemotePort = remotePort;
	}
	
	/**
	 * True whenever any sync channel is set, whatever that channel is.
	 */
	public boolean isMainChannel() {
		
		if (mSyncChannel != null)
			return true;
		
		return false;
	}

	public Channel getSyncChannel() {
		return mSyncChannel;
	}

	public void setSyncChannel(Channel syncChannel) {
		this.mSyncChannel = syncChannel;
	}
	
	public int getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(int timestamp) {
		this.mTimestamp = timestamp;
	}
	
	/**
	 * Listeners run on the caller's thread in registration order. Registering or unregistering
	 * from inside a callback changes the ArrayList mid-loop and throws
	 * ConcurrentModificationException.
	 */
	public void tirggerConnectSuccess()
	{
		for (ConnectListener callback : mConnectListeners)
		{
			callback.onSuccess();
		}
	}
	
	public void tirggerConnectFailed(int errorCode)
	{
		for (ConnectListener callback : mConnectListeners)
		{
			callback.onFailed(errorCode);
		}
	}
	
	public void tirggerConnectDisconnect(int errorCode)
	{
		for (ConnectListener callback : mConnectListeners)
		{
			callback.onDisconnected(errorCode);
		}
	}
	
	/**
	 * Null is ignored. Duplicates are kept, so a listener added twice is called twice, and remove
	 * drops only one copy.
	 */
	public void registerConnectListener(ConnectListener callback)
	{
		if (callback != null)
		{
			mConnectListeners.add(callback);
		}
	}
	
	public void unRegisterConnectListener(ConnectListener callback)
	{
		if (callback != null)
		{
			mConnectListeners.remove(callback);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////////////////////
	
	private synchronized static int getNextChannelId(){
		// Synchronized so that channels built on different threads never share an id.
		return ++sChannelId;
	}
	
	public int getChannelId(){
		return mChannelId;
	}

	public boolean isEnableSend() {
		return mEnableSend;
	}

	public void enableSend(boolean enableSend) {
		this.mEnableSend = enableSend;
	}

	public boolean isEnableRecv() {
		return mEnableRecv;
	}

	public void enableRecv(boolean enableRecv) {
		this.mEnableRecv = enableRecv;
	}	
	

	/**
	 * Returns 0 on success or the first non-zero code; later steps are skipped after a failure.
	 * Calling it again while opened does nothing and returns 0.
	 */
	public int open(){
		log.d(TAG, "open(), EnableSend: " + mEnableSend + ", EnableRecv: " + mEnableRecv);

		int ret = 0;
		
		if (!mIsOpened) {
			// A socket that is already open is reused rather than reopened.
			if (mSocket != null && !mSocket.isOpened()) {
				ret = mSocket.open();
			}

			if (ret == 0 && mEnableSend) {
				mSendThread = createSendThread(this, mSocket);
				ret = mSendThread.start();
			}
			if (ret == 0 && mEnableRecv) {
				mRecvThread = createRecvThread(this, mSocket);
				ret = mRecvThread.start();
			}

			// Set only when every enabled step returned 0, so a failed open can be retried.
			mIsOpened = ret == 0;
		}
		
		return ret;
	}

	/**
	 * Overridable so subclasses can supply their own thread types; open calls both factories.
	 */
	public ISendThread createSendThread(Channel channel, ISocket socket) {
		return new SendThread(channel, socket);
	}

	public IRecvThread createRecvThread(Channel channel, ISocket socket) {
		return new RecvThread(channel, socket);
	}

	/**
	 * The flag is cleared first and the threads are stopped before the socket. Nothing happens
	 * unless open succeeded.
	 */
	public void close(){
		if (mIsOpened) {
			mIsOpened = false;

			if (mSendThread != null) {
				mSendThread.stop();
				mSendThread = null;
			}
			if (mRecvThread != null) {
				mRecvThread.stop();
				mRecvThread = null;
			}

			// The reference is cleared only when the socket was still open.
			if (mSocket != null && mSocket.isOpened()) {
				mSocket.close();
				mSocket = null;
			}
		}
	}

	public boolean isOpened(){
		return mIsOpened;
	}
	
	/**
	 * Data is dropped silently when no send thread exists, such as before open or with sending
	 * disabled.
	 */
	public void send(IData data){
		if(mSendThread != null){
			mSendThread.add(data);
		}
	}

	public long getHeartTime() {
		return mHeartTime;
	}

	public void setHeartTime(long heartTime) {
		this.mHeartTime = heartTime;
	}	

	/**
	 * Dispatch uses the command id only. Non-Message data gets null, and mCmdSequCallBackers is
	 * not consulted here.
	 */
	public RecvCallBacker getRecvCallBacker(IData data) {

		if (data instanceof Message) {
			Message msg = (Message) data;
			
			if (mCmdTypeCallBackers != null) {
				RecvCallBacker callBacker = mCmdTypeCallBackers.get(msg.getCommandId());
				if (callBacker != null)
					return callBacker;
				
				log.e(TAG, "callBacker == null, channelId: " + mChannelId + ", commandId: " + Utils.getHexString(msg.getCommandId()));
				// On a miss, every registered command id is logged in hex to help spot the
				// mismatch.
				for (Integer s : mCmdTypeCallBackers.keySet()) {
					log.d(TAG, "RecvCallBacker, channelId: " + mChannelId + ", CmdTypeCallBacker: " + Utils.getHexString(s));
				}
				
				return null;
			}
			else {
				log.e(TAG, "mCmdTypeCallBackers == null");
			}
		}

		return null;
	}

	/**
	 * The map is created lazily. A second registration for the same command id replaces the first
	 * callback.
	 */
	@SuppressLint("UseSparseArrays") 
	public void registCmdTypeCallBacker(int commandId, RecvCallBacker callBacker) {
		if (mCmdTypeCallBackers == null)
			mCmdTypeCallBackers = new HashMap<Integer, RecvCallBacker>();
		
		mCmdTypeCallBackers.put(commandId, callBacker);
	}
	
	public void unRegistCmdTypeCallBacker(int commandId) {
		if (mCmdTypeCallBackers != null)
			mCmdTypeCallBackers.remove(commandId);
	}

	@SuppressLint("UseSparseArrays") 
	public void registCmdSequCallBacker(int sequenceNumber,
			RecvCallBacker callBacker) {
		if (mCmdSequCallBackers == null)
			mCmdSequCallBackers = new HashMap<Integer, RecvCallBacker>();
		
		mCmdSequCallBackers.put(sequenceNumber, callBacker);
	}
	
	public void unRegistCmdSequCallBacker(int sequenceNumber) {
		if (mCmdSequCallBackers != null)
			mCmdSequCallBackers.remove(sequenceNumber);
	}
	
}
