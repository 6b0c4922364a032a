/*
 * Holds the state that socket implementations share: opened and active flags, a maximum packet
 * length, and local and remote address accessors that forward to the owning Channel. isActive
 * needs both flags. A socket can therefore stay opened yet be inactive after a send or receive
 * error clears only the active flag.
 */
package com.obvilix.robot.video.net;

public abstract class SocketBase implements ISocket {
	/**
	 * TcpSocket.receive rejects parameter or body lengths above this value.
	 */
	public static final int MAX_MTU_LENGTH = 1500;
	
	protected Channel mChannel;
	
	private boolean mIsOpened = false;
	private boolean mIsActive = false;
	/**
	 * TcpSocket.send splits any item longer than this by passing this value to the item's split.
	 */
	protected int mMaxPacketLength = 1024;

	public SocketBase() {		
	}
	
	public SocketBase(Channel channel) {
		mChannel = channel;
	}
	
	public Channel getChannel() {
		return mChannel;
	}

	public void setChannel(Channel channel) {
		mChannel = channel;
	}
	
	@Override
	public boolean isOpened() {
		return mIsOpened;
	}

	public void setOpened(boolean opened) {
		this.mIsOpened = opened;
		// Opening also marks the socket active, and closing clears both flags.
		setActive(mIsOpened);
	}

	@Override
	public boolean isClosed() {
		return !mIsOpened;
	}

	@Override
	public boolean isActive() {
		return mIsOpened && mIsActive;
	}

	public void setActive(boolean active) {
		this.mIsActive = active;
	}

	public int getMaxPacketLength() {
		return mMaxPacketLength;
	}
	
	public void setMaxPacketLength(int maxPacketLength) {
		this.mMaxPacketLength = maxPacketLength;
	}

	@Override
	public String getLocalIp() {
		// Needs mChannel set first, by the constructor or by setChannel.
		return mChannel.getLocalIp();
	}

	@Override
	public void setLocalIp(String localIp) {		
		mChannel.setLocalIp(localIp);
	}

	@Override
	public int getLocalPort() {
		return mChannel.getLocalPort();
	}

	@Override
	public void setLocalPort(int localPort) {		
		mChannel.setLocalPort(localPort);
	}

	@Override
	public String getRemoteIp() {
		return mChannel.getRemoteIp();
	}

	@Override
	public void setRemoteIp(String remoteIp) {		
		mChannel.setRemoteIp(remoteIp);
	}

	@Override
	public int getRemotePort() {
		return mChannel.getRemotePort();
	}

	@Override
	public void setRemotePort(int remotePort) {		
		mChannel.setRemotePort(remotePort);
	}
}
