/*
 * Declares the integer command ids shared by the message classes and the factory tables. Each
 * request id has a matching response id formed by adding 0x80000000, which sets the high bit. The
 * early ids are chained, each one being one more than the one before, so their values follow
 * declaration order. Later groups use fixed literals.
 */
package com.obvilix.robot.video.command;

/**
 * Interface fields are implicitly public static final compile-time constants. Classes that use
 * them inline the values and must be recompiled if a value changes.
 */
public interface CommandId {
	/** The first cmdId. */
	static final int INVALID    = 0x0; 

	/** Connection server to login. */
	static final int REGISTER_REQUEST       = 0x1+INVALID;
	/**
	 * Adding 0x80000000 to a small positive int overflows into the negative range.
	 * REGISTER_RESPONSE is 0x80000001, which as a Java int is -2147483647, so a response id is its
	 * request id with only the top bit added.
	 */
	static final int REGISTER_RESPONSE      = REGISTER_REQUEST+0x80000000; 

	/** Connection server to login */
	static final int LOGIN_REQUEST          = 0x1+REGISTER_REQUEST;
	static final int LOGIN_RESPONSE         = LOGIN_REQUEST+0x80000000; 

	/**
	 * The chain gives LOGIN_REQUEST 2, LOGOUT_REQUEST 3 and HEART_REQUEST 4. Inserting a new
	 * constant anywhere in the chain shifts every later request and response value.
	 */
	static final int LOGOUT_REQUEST         = 0x1+LOGIN_REQUEST; 
	static final int LOGOUT_RESPONSE        = LOGOUT_REQUEST+0x80000000;  

	static final int HEART_REQUEST          = 0x1+LOGOUT_REQUEST;
	static final int HEART_RESPONSE         = HEART_REQUEST+0x80000000; 
	
	
	/** IM service */
	static final int QUERY_IP_REQUEST 		= 0x1+HEART_REQUEST; 
	static final int QUERY_IP_RESPONSE 		= QUERY_IP_REQUEST+0x80000000; 
		
	static final int FRIEND_LIST_REQUEST	= 0x1+QUERY_IP_REQUEST;  
	static final int FRIEND_LIST_RESPONSE	= FRIEND_LIST_REQUEST+0x80000000; 
	
	static final int CHAT_INVITE_REQUEST  	= 0x1+FRIEND_LIST_REQUEST; 
	static final int CHAT_INVITE_RESPONSE 	= CHAT_INVITE_REQUEST+0x80000000;


	static final int CHAT_INVITE_CANCEL_REQUEST	=0x1+CHAT_INVITE_REQUEST;
	static final int CHAT_INVITE_CANCEL_RESPONSE=CHAT_INVITE_CANCEL_REQUEST+0x80000000;

	static final int CHAT_REPLY_REQUEST  	  	= 0x1+CHAT_INVITE_CANCEL_REQUEST; 
	static final int CHAT_REPLY_RESPONSE  	    = CHAT_REPLY_REQUEST+0x80000000; 
	
	static final int EXIT_CHAT_REQUEST  	= 0x1+CHAT_REPLY_REQUEST;   
	static final int EXIT_CHAT_RESPONSE  	= EXIT_CHAT_REQUEST+0x80000000;   
	
	/**
	 * Continuing the chain, EXIT_CHAT_REQUEST is 10, so MEETING_INVITE_REQUEST is 11 (0xB).
	 */
	static final int MEETING_INVITE_REQUEST				= 0x1+EXIT_CHAT_REQUEST;   
	static final int MEETING_INVITE_RESPONSE			= MEETING_INVITE_REQUEST+0x80000000;  

	static final int MEETING_INVITE_CANCEL_REQUEST		= 0x1+MEETING_INVITE_REQUEST;   
	static final int MEETING_INVITE_CANCEL_RESPONSE  	= MEETING_INVITE_CANCEL_REQUEST+0x80000000; 

	static final int MEETING_INVITE_RELAY_REQUEST		= 0x1+MEETING_INVITE_CANCEL_REQUEST;   
	static final int MEETING_INVITE_RELAY_RESPONSE  	= MEETING_INVITE_RELAY_REQUEST+0x80000000; 
	
	static final int MEETING_REPLY_REQUEST 				= 0x1+MEETING_INVITE_RELAY_REQUEST;  
	static final int MEETING_REPLY_RESPONSE  			= MEETING_REPLY_REQUEST+0x80000000; 
	
	static final int ENTER_ROOM_REQUEST					= 0x1+MEETING_REPLY_REQUEST; 
	static final int ENTER_ROOM_RESPONSE				= ENTER_ROOM_REQUEST+0x80000000; 
	
	static final int JOIN_ROOM_REQUEST					= 0x1+ENTER_ROOM_REQUEST; 
	static final int JOIN_ROOM_RESPONSE					= JOIN_ROOM_REQUEST+0x80000000;
	
	static final int EXIT_ROOM_REQUEST					= 0x1+JOIN_ROOM_REQUEST;
	static final int EXIT_ROOM_RESPONSE					= EXIT_ROOM_REQUEST+0x80000000;
	
	static final int CLOSE_ROOM_REQUEST					= 0x1+EXIT_ROOM_REQUEST;
	static final int CLOSE_ROOM_RESPONSE				= CLOSE_ROOM_REQUEST+0x80000000;
	

	/** Video command */
	static final int VIDEO_REQUEST 		    	= 0x1+CLOSE_ROOM_REQUEST;
	static final int VIDEO_RESPONSE 	    	= VIDEO_REQUEST+0x80000000; 
	
	/**
	 * The chain ends here: CLOSE_ROOM_REQUEST is 0x12, VIDEO_REQUEST 0x13 and AUDIO_REQUEST 0x14.
	 */
	static final int AUDIO_REQUEST 		    	= 0x1+VIDEO_REQUEST;
	static final int AUDIO_RESPONSE 	    	= AUDIO_REQUEST+0x80000000; 
	
	
	/** RTPRET */
	static final int RTPRET_REQUEST 		= 0x15;
	/**
	 * RTPRET_REQUEST's literal 0x15 picks up right after AUDIO_REQUEST (0x14). Lengthening the
	 * chain above would therefore make a chained id collide with these fixed ones.
	 */
	static final int RTPRET_RESPONSE 		=RTPRET_REQUEST+0x80000000; 
	
	static final int FORWARD_REQUEST 		= 0x16;
	static final int FORWARD_RESPONSE 		=FORWARD_REQUEST+0x80000000; 
	
	/** Meeting Report */
	static final int MEETING_REPORT_REQUEST = 0x1A;
	/**
	 * MEETING_REPORT takes 0x1A, between REMOVE_FRIEND (0x19) and MODIFY_FRIEND (0x1B) below, so
	 * the literals are not in declaration order. Check the whole range from 0x15 to 0x1B before
	 * adding one.
	 */
	static final int MEETING_REPORT_RESPONSE= MEETING_REPORT_REQUEST+0x80000000; 
	
	/** Server Friend */
	static final int ADD_FRIEND_REQUEST 	= 0x17;
	static final int ADD_FRIEND_RESPONSE 	= ADD_FRIEND_REQUEST+0x80000000; 
	
	static final int AUDIT_FRIEND_REQUEST 	 = 0x18;
	static final int AUDIT_FRIEND_RESPONSE 	 = AUDIT_FRIEND_REQUEST+0x80000000; 
	
	static final int REMOVE_FRIEND_REQUEST 	 = 0x19;
	static final int REMOVE_FRIEND_RESPONSE  = REMOVE_FRIEND_REQUEST+0x80000000; 

	static final int MODIFY_FRIEND_REQUEST 	 = 0x1B;
	static final int MODIFY_FRIEND_RESPONSE  = MODIFY_FRIEND_REQUEST+0x80000000; 


	/**
	 * The AVM group starts at 0x101, apart from the low range, and its response ids follow the
	 * same high-bit rule.
	 */
	static final int AVM_INVITE_REQUEST	= 0x101;
	static final int AVM_INVITE_RESPONSE= AVM_INVITE_REQUEST+0x80000000;

	static final int AVM_INVITE_CANCEL_REQUEST	= 0x102;
	static final int AVM_INVITE_CANCEL_RESPONSE	= AVM_INVITE_CANCEL_REQUEST+0x80000000;

	static final int AVM_REPLY_REQUEST	= 0x103;
	static final int AVM_REPLY_RESPONSE	= AVM_REPLY_REQUEST+0x80000000;
}
