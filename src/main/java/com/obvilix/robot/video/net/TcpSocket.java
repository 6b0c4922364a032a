/*
 * Carries framed messages over one TCP connection, which open either connects out (ACTIVE) or
 * takes from an accepted socket (PASSIVE). open sets up the data streams and marks the socket
 * opened and active. send writes Message and DataPacket items and splits those above the max
 * packet length. receive reads one frame and returns a Message that CommandFactory builds from the
 * frame's JSON parameters, or null. Any I/O error in send or receive clears the active flag, which
 * stops further sends; receive also reports the disconnect to the channel. Multi-byte fields are
 * big-endian, as DataInputStream and DataOutputStream use.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.CommandFactory;
import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpSocket extends SocketBase {
	private static final String TAG = "TcpSocket";

	/**
	 * Connect timeout in milliseconds.
	 */
	private static final int CONNECT_TIME = 5000; //5s

	private Socket mSocket;
	private DataInputStream mInputStream;
	private DataOutputStream mOutputStream;
	
	private SocketType mSocketType;
	
	/**
	 * Reused across receive calls for the JSON parameters and grown only when a longer one
	 * arrives, so it never exceeds MAX_MTU_LENGTH bytes.
	 */
	private byte[] mCmdParamBuff;

	public TcpSocket() { 
		/* ACTIVE */
		log.d(TAG, "ACTIVE TcpSocket");
		mSocketType = SocketType.ACTIVE;
	}

	public TcpSocket(Socket socket) {
		/* PASSIVE */
		log.d(TAG, "PASSIVE TcpSocket, RemoteSocketAddress: " + socket.getRemoteSocketAddress().toString());
		
		mSocket = socket;
		
		mSocketType = SocketType.PASSIVE;
	}

	public void finialize() {
		close();
	}

	@Override
	public String getLocalIp() {
		// Before a socket exists, these getters report the channel's configured values; afterwards
		// they report the live socket's addresses.
		if(mSocket == null) {
			return mChannel.getLocalIp();
		} 
		else {
			return mSocket.getLocalAddress().getHostAddress();
		}
	}

	@Override
	public int getLocalPort() {
		if(mSocket == null) {
			return mChannel.getLocalPort();
		}
		else {
			return mSocket.getLocalPort();
		}
	}

	@Override
	public String getRemoteIp() {
		if(mSocket == null) {
			return mChannel.getRemoteIp();
		}
		else {
			InetSocketAddress addr = (InetSocketAddress)mSocket.getRemoteSocketAddress();		
			return addr.getAddress().getHostAddress();
		}
	}

	@Override
	public int getRemotePort() {
		if(mSocket == null) {
			return mChannel.getRemotePort();
		}
		else {
			InetSocketAddress addr = (InetSocketAddress)mSocket.getRemoteSocketAddress();	
			return addr.getPort();
		}
	}
	
	@Override
	public int open() {
		log.d(TAG, "open()");
		
		int ret = 0;
		
		// An already opened socket returns 0 without doing anything.
		if(!isOpened()) {
			
			/* ACTIVE */
			if(mSocketType == SocketType.ACTIVE) {

				try {					
					log.d(TAG, "Channel remoteIp: " + mChannel.getRemoteIp() + ", RemotePort: " + mChannel.getRemotePort());
					
					//创建一个InetSocketAddress对象
					InetSocketAddress addr = new InetSocketAddress(mChannel.getRemoteIp(), mChannel.getRemotePort());
					//无参的Socket构造函数
					mSocket = new Socket();
					
					mSocket.setSendBufferSize(1024 * 1024);
					mSocket.setReceiveBufferSize(1024 * 1024);
					// Linger on with a zero timeout makes close reset the connection at once
					// instead of waiting for unsent data.
					mSocket.setSoLinger(true, 0);
					
					//根据InetSocketAddress对象和设定的CONNECT_TIME连接时间来连接到服务器
					mSocket.connect(addr, CONNECT_TIME);
					
					ret = 0;
				} catch (IOException e) {
					log.e(TAG, "Tcp socket connect: " + e);
					ret = -1;
				}
			}

			// A passive socket reaches this point with ret still 0 and the accepted socket already
			// set.
			if(ret == 0) {
				try {
					mInputStream = new DataInputStream(mSocket.getInputStream());
					mOutputStream = new DataOutputStream(mSocket.getOutputStream());
					
					setOpened(true);
					
					ret = 0;
				} catch (IOException e) {
					log.e(TAG, "TcpSocket open error: " + e);
					
					setOpened(false);
					
					ret = -1;
				} 
			}
		}

		return ret;
	}

	@Override
	public void close() {
		log.d(TAG, "close()");
		
		if(isOpened()) {
			// Cleared first, so isActive turns false before the socket and streams go away.
			setOpened(false);

			try {
				if(mSocket != null) {
					mSocket.close();
					mSocket = null;
				}

				if(mInputStream != null) {
					mInputStream.close();
					mInputStream = null;
				}

				if(mOutputStream != null) {
					mOutputStream.close();
					mOutputStream = null;
				}
			} catch (IOException e) {
				log.e(TAG, "TcpSocket close error: " + e);
				
    		}
		}
	}

	@Override
	public int send(byte[] data, int offset, int length) {
		int ret = -1;
		try {		
			mOutputStream.write(data, offset, length);
			
			// write either sends every byte of the range or throws, so success reports the full
			// length.
			ret = length;
			
			log.v(TAG, "send len: " + ret);
			log.v(TAG, "send data: " + Utils.getHexString(data, offset, length));
		} 
		catch (IOException ex) {
			// Clearing only the active flag makes later sends, and SendThread, see the socket as
			// inactive while it stays opened.
			setActive(false);
			
			ret = -1;
			
			log.e(TAG, "send error: " + ex);
		}
		
		return ret;
	}

	@Override
	public int send(IData data) {
		int ret = -1;

		// The result is that of the last piece sent, or -1 if the socket went inactive before a
		// piece.
		if(data.getLength() > mMaxPacketLength) {
			if(data instanceof Message) {
				Message msg = (Message)data;
				List<Message> msgs = msg.split(mMaxPacketLength);
				for(Message m : msgs) {
					// Each split piece is encoded on its own before its bytes are read for
					// sending.
					m.encode();
					
					if(isActive()) {
						ret = send(m.getData(), m.getOffset(), m.getLength());
					}
					else {
						ret = -1;
						
						log.e(TAG, "socket closed!");
						
						break;
    	    		}
				}
			}
			else {
    	    	// Any oversized item that is not a Message is cast to DataPacket here.
    	    	DataPacket pkt = (DataPacket)data;
    			List<DataPacket> pkts = pkt.split(mMaxPacketLength);
    	    	for(DataPacket p : pkts) {
    	    		if(isActive()) {
    	    			ret = send(p.getData(), p.getOffset(), p.getLength());
    	    		}
    	    		else {
    	    			ret = -1;
    	    			
    	    			log.e(TAG, "socket closed!");
    	    			
    	    			break;
    	    		}
    	    	}
			}
		}
		else {
			// A Message is encoded before sending; a DataPacket is sent as it is.
			if(data instanceof Message) {
				Message msg = (Message)data;
				msg.encode();
			}
			
			if(isActive()) {
				ret = send(data.getData(), data.getOffset(), data.getLength());
			}
			else {
				ret = -1;
				
				log.e(TAG, "socket closed!");
			}
		}

		return ret;
	}
	
	private String getJson(String json) {
		// Undoes escaping so that JSON nested as string values becomes nested objects and arrays.
		// For example, {"a":"{\"b\":1}"} becomes {"a":{"b":1}}: \" turns into a quote, "{ into {,
		// and }" into }. Every match is rewritten, including those inside ordinary string values.
		return json.replace("\\/", "/").replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}").replace("\"[", "[").replace("]\"", "]");
	}

	@Override
	public IData receive() {
		log.v(TAG, "receive()");
		
		// Frame layout: one type byte, and a heartbeat has 7 more bytes. A message has
		// Message.RESERVED_LEN reserved bytes, a 4-byte total length, a 4-byte parameter length,
		// the JSON parameters, a 4-byte body length, the body, and any trailing bytes the total
		// length covers.
		byte msgType;
		try {
			msgType = mInputStream.readByte();
			log.v(TAG, "msgType: " + msgType);
			// Anything received, a heartbeat or a message, shows the peer is alive to HeartChecker.
			mChannel.setHeartTime(System.nanoTime() / 1000000L);
		}
		catch (IOException e) {
			setActive(false);
			
			log.e(TAG, "SOCKET_ERROR: " + e);
			
    		if(mChannel != null) {
    			mChannel.triggerConnectDisconnect(-1);
    		}
    		
    		// Null stands for a lost connection here, but also for a heartbeat or a rejected
    		// frame, so the result alone does not tell them apart.
    		return null;
		}

		if(msgType == 0) {
			/* 心跳 */
			try {
				// A heartbeat frame is 8 bytes in all: the type byte plus these 7.
				mInputStream.skipBytes(7);
				log.v(TAG, "skip heart bytes: 7");
			} catch (IOException e) {
				setActive(false);
				
				log.e(TAG, "SOCKET_ERROR: " + e);
				
	    		if(mChannel != null) {
	    			mChannel.triggerConnectDisconnect(-1);
	    		}
			}
			
			return null;
		}
		else if(msgType == Message.MSGTYPE) {
			try {
				mInputStream.skipBytes(Message.RESERVED_LEN);
				log.v(TAG, "skipBytes: " + Message.RESERVED_LEN);
			} catch (IOException e) {
				setActive(false);
				
				log.e(TAG, "SOCKET_ERROR: " + e);
				
	    		if(mChannel != null) {
	    			mChannel.triggerConnectDisconnect(-1);
	    		}
	    		
	    		return null;
			}
		}
		else {
			/* msgType error */
        	log.e(TAG, "msgType error, msgType: " + msgType);
        	
        	return null;
        }
        
		int msgLen = 0;
		try {
			msgLen = mInputStream.readInt();
			if(msgLen <= 0) {
				log.e(TAG, "msgLen error, msgLen: " + Utils.getHexString(msgLen));

				return null;
			}
			
			log.v(TAG, "msgLen: " + msgLen);
		} 
		catch (IOException e) {
			setActive(false);
			
			log.e(TAG, "SOCKET_ERROR: " + e);
			
    		if(mChannel != null) {
    			mChannel.triggerConnectDisconnect(-1);
    		}
    		
    		return null;
		}
		
		int paramLen = 0;
		try {      
			paramLen = mInputStream.readInt();
			// Both length fields are capped at MAX_MTU_LENGTH, which is 1500. A parameter length
			// of 0 means no JSON and so no Message.
			if(paramLen < 0 || paramLen > MAX_MTU_LENGTH) {
				log.e(TAG, "******************, paramLen error, paramLen: " + Utils.getHexString(paramLen));

				return null;
			}
			
			log.v(TAG, "paramLen: " + paramLen);
		}
		catch (IOException e) {
			setActive(false);
			
			log.e(TAG, "SOCKET_ERROR: " + e);
			
    		if(mChannel != null) {
    			mChannel.triggerConnectDisconnect(-1);
    		}
    		
    		return null;
		}
		
		Message msg = null;
		String paramJson = null;
		if(paramLen > 0) {
			if(mCmdParamBuff == null || mCmdParamBuff.length < paramLen) {
				mCmdParamBuff = new byte[paramLen];
			}
			
			try {
				mInputStream.readFully(mCmdParamBuff, 0, paramLen);
				
				String strJson = NtoH.getString(mCmdParamBuff, 0, paramLen);
				paramJson = getJson(strJson);
				
				log.d(TAG, "JSON: " + paramJson);

				try {
					String cmdName = null;
					
					// getString throws JSONException when the cmd field is missing. That exception
					// is printed and msg stays null, but the body length and body are still read
					// afterwards.
					cmdName = new JSONObject(paramJson).getString(Message.CMDNAME_FLAG);
					if(cmdName != null) {
						msg = CommandFactory.createCommandFromJson(cmdName, paramJson);
						
						if(msg != null) {
							log.v(TAG, "createCommand: " + msg.getClass().getSimpleName());
						}
						else {
							log.e(TAG, "createCommand failed, JSON: " + paramJson);
						}
					}
					else {
						log.e(TAG, "paramJson error, Not found: cmd");
					}
				} catch (JSONException e) {
					e.printStackTrace();	
				}
				
			} catch (IOException e) {
				setActive(false);
				
				log.e(TAG, "SOCKET_ERROR: " + e);
				
	    		if(mChannel != null) {
	    			mChannel.triggerConnectDisconnect(-1);
	    		}
	    		
	    		return null;
			}
		}

		int bodyLen = 0;
		try {            
			bodyLen = mInputStream.readInt();
			if(bodyLen < 0 || bodyLen > MAX_MTU_LENGTH) {
				log.e(TAG, "******************, bodyLen error, bodyLen: " + Utils.getHexString(bodyLen));
				log.d(TAG, "msgType: " + msgType + " ,msgLen: " + msgLen +  ", paramLen: " + paramLen + ", JSON: " + paramJson + ", bodyLen: " + bodyLen);
				log.d(TAG, "JSON: " + Utils.getHexString(mCmdParamBuff, 0, paramLen));
		
				// On a bad body length, the bytes already buffered are read and logged as text to
				// show what followed.
				int length = mInputStream.available();
				byte[] rest = new byte[length];
	            int readLen = mInputStream.read(rest, 0, length);
	            String restText = NtoH.getString(rest, 0, readLen);
		
				log.e(TAG, "ERROR BODY: " + restText);
				
				return null;
			}
		} 
		catch (IOException e) {
			setActive(false);
			
			log.e(TAG, "SOCKET_ERROR: " + e);
			
    		if(mChannel != null) {
    			mChannel.triggerConnectDisconnect(-1);
    		}
    		
    		return null;
		}
		
		log.v(TAG, "msgType: " + msgType + " ,msgLen: " + msgLen +  ", paramLen: " + paramLen + ", JSON: " + paramJson + ", bodyLen: " + bodyLen);

		// When there is no Message, because there were no parameters or no command was created,
		// the body is read and discarded.
		if(bodyLen > 0) {
			byte[] body = new byte[bodyLen];
			try {
				mInputStream.readFully(body, 0, bodyLen);
				if(msg != null) {
					msg.setBody(DataPacket.createRef(body, 0, bodyLen));
				}
			} catch (IOException e) {
				setActive(false);
				
				log.e(TAG, "SOCKET_ERROR: " + e);
				
	    		if(mChannel != null) {
	    			mChannel.triggerConnectDisconnect(-1);
	    		}
	    		
	    		return null;
			}
		}

		// The total length counts both 4-byte length fields after it, plus the parameters and the
		// body. For example, msgLen 120, paramLen 60 and bodyLen 50 give 120 - 4 - 60 - 4 - 50 = 2
		// extra bytes skipped. A result of zero or less skips nothing.
		int remainLen = msgLen - 4 - paramLen - 4 - bodyLen;
		if(remainLen > 0) {
			log.e(TAG, "******************, MSG ERROR, remainLen: " + remainLen + ", msgLen: " + msgLen + ", cmdParamLen: " + paramLen + ", bodyLen: " + bodyLen);
			
			try {
				mInputStream.skipBytes(remainLen);
			} 
			catch (IOException e) {
				setActive(false);
				
				log.e(TAG, "SOCKET_ERROR: " + e);
				
	    		if(mChannel != null) {
	    			mChannel.triggerConnectDisconnect(-1);
	    		}
	    		
	    		return null;
			}
		}
		
		return msg;
	}
	
	

}
