/*
 * Maps command ids and command names to message classes, and builds message instances from either
 * key. An instance is either empty, made through its no-argument constructor, or filled from JSON
 * through Gson. A static initializer fills both tables once when the class loads, so later lookups
 * see every built-in pairing, and register can add or replace pairs afterwards. Each factory
 * method returns null when the key is unknown or the class cannot be instantiated, so callers must
 * check the result.
 */
package com.obvilix.robot.video.command;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CommandFactory {

	private static final String TAG = "CommandFactory";
	/**
	 * Keys are the int ids from CommandId. Response ids are negative ints because their high bit
	 * is set, and HashMap treats them like any other key.
	 */
	private static Map<Integer, Class<? extends Message>> mCmdIdMap;
	/**
	 * Keys are the name strings passed to register, mostly request paths. Lookups are exact,
	 * case-sensitive string matches.
	 */
	private static Map<String, Class<? extends Message>> mCmdNameMap;

	static {
		mCmdIdMap = new HashMap<Integer, Class<? extends Message>>();
		mCmdNameMap = new HashMap<String, Class<? extends Message>>();

		// Each pair registers a request and its response. Their ids differ only by the high bit,
		// so both share one table without colliding.
		register(CommandId.MEETING_INVITE_REQUEST, "/media/invite", MeetingInviteRequest.class);
		register(CommandId.MEETING_INVITE_RESPONSE, "/media/invite/response", MeetingInviteResponse.class);

		register(CommandId.MEETING_INVITE_CANCEL_REQUEST, "/media/cancel", MeetingInviteCancelRequest.class);
		register(CommandId.MEETING_INVITE_CANCEL_RESPONSE, "/media/cancel/response", MeetingInviteCancelResponse.class);

		register(CommandId.MEETING_REPLY_REQUEST, "/media/reply", MeetingReplyRequest.class);
		register(CommandId.MEETING_REPLY_RESPONSE, "/media/reply/response", MeetingReplyResponse.class);

		register(CommandId.ENTER_ROOM_REQUEST, "/media/room/login", EnterRoomRequest.class);
		register(CommandId.ENTER_ROOM_RESPONSE, "/media/room/login/response", EnterRoomResponse.class);

		register(CommandId.JOIN_ROOM_REQUEST, "/media/room/join", JoinRoomRequest.class);
		register(CommandId.JOIN_ROOM_RESPONSE, "/media/room/join/response", JoinRoomResponse.class);

		register(CommandId.RTPRET_REQUEST, "/media/room/redirect", RtpRetRequest.class);
		register(CommandId.RTPRET_RESPONSE, "/media/room/redirect/response", RtpRetResponse.class);

		register(CommandId.FORWARD_REQUEST, "/media/room/forward", ForwardRequest.class);
		register(CommandId.FORWARD_RESPONSE, "/media/room/forward/response", ForwardResponse.class);

		register(CommandId.EXIT_ROOM_REQUEST, "/media/room/logout", ExitRoomRequest.class);
		register(CommandId.EXIT_ROOM_RESPONSE, "/media/room/logout/response", ExitRoomResponse.class);

		register(CommandId.LOGIN_REQUEST, "/localserver/login", LoginRequest.class);
		register(CommandId.LOGIN_RESPONSE, "/localserver/login/callback", LoginResponse.class);

		// The heartbeat and media entries use plain class-style names rather than paths, matching
		// the CMDNAME constants of HeartRequest and AudioMessage.
		register(CommandId.HEART_REQUEST, "HeartRequest", HeartRequest.class);
		register(CommandId.HEART_RESPONSE, "HeartResponse", HeartResponse.class);

		register(CommandId.AUDIO_REQUEST, "AudioMessage", AudioMessage.class);
		register(CommandId.VIDEO_REQUEST, "VideoMessage", VideoMessage.class);

		register(CommandId.MEETING_REPORT_REQUEST, "/media/meeting/report", MeetingReportRequest.class);
		register(MeetingReportResponse.CMDID, "/media/meeting/report/response", MeetingReportResponse.class);

		register(CommandId.ADD_FRIEND_REQUEST, "/media/friend/add", FriendAddRequest.class);
		register(CommandId.ADD_FRIEND_RESPONSE, "/media/friend/add/response", FriendAddResponse.class);

		register(CommandId.REMOVE_FRIEND_REQUEST, "/media/friend/remove", FriendRemoveRequest.class);
		register(CommandId.REMOVE_FRIEND_RESPONSE, "/media/friend/remove/response", FriendRemoveResponse.class);

		register(CommandId.MODIFY_FRIEND_REQUEST, "/media/friend/modify", FriendModifyRequest.class);
		register(CommandId.MODIFY_FRIEND_RESPONSE, "/media/friend/modify/response", FriendModifyResponse.class);

		register(CommandId.AVM_INVITE_REQUEST, "/avm/invite", AVMInviteRequest.class);
		register(CommandId.AVM_INVITE_RESPONSE, "/avm/invite/response", AVMInviteResponse.class);

		register(CommandId.AVM_INVITE_CANCEL_REQUEST, "/avm/invite/cancel", AVMInviteCancelRequest.class);
		register(CommandId.AVM_INVITE_CANCEL_RESPONSE, "/avm/invite/cancel/response",AVMInviteCancelResponse.class);

		register(CommandId.AVM_REPLY_REQUEST, "/avm/invite/reply", AVMReplyRequest.class);
		register(CommandId.AVM_REPLY_RESPONSE, "/avm/invite/reply/response", AVMReplyResponse.class);

		// These entries take both keys from the classes' own constants, so changing a class's
		// CMDID or CMDNAME moves its registration with it.
		register(WVMInviteRequest.CMDID, WVMInviteRequest.CMDNAME, WVMInviteRequest.class);
		register(WVMInviteResponse.CMDID, WVMInviteResponse.CMDNAME, WVMInviteResponse.class);

		register(WVMInviteCancelRequest.CMDID, WVMInviteCancelRequest.CMDNAME, WVMInviteCancelRequest.class);
		register(WVMInviteCancelResponse.CMDID, WVMInviteCancelResponse.CMDNAME, WVMInviteCancelResponse.class);

		register(WVMReplyRequest.CMDID, WVMReplyRequest.CMDNAME, WVMReplyRequest.class);
		register(WVMReplyResponse.CMDID, WVMReplyResponse.CMDNAME, WVMReplyResponse.class);
	}

	/**
	 * Both maps use put, so registering an id or name that is already present replaces the earlier
	 * class and the last registration wins. The two maps are updated independently, with no check
	 * that an id and a name point to the same class.
	 */
	public static void register(int cmdId, String cmdName, Class<? extends Message> clasz) {
		mCmdIdMap.put(cmdId, clasz);
		mCmdNameMap.put(cmdName, clasz);
	}

	/**
	 * Returns null when the id was never registered.
	 */
	public static Class<? extends Message> getClass(int cmdId) {
		return mCmdIdMap.get(cmdId);
	}

	/**
	 * Instantiates the class by reflection through its no-argument constructor. An unknown id, or
	 * a class that cannot be instantiated, is logged and yields null.
	 */
	public static Message createCommand(int cmdId) {
		Message message = null;
		Class<? extends Message> clasz = mCmdIdMap.get(cmdId);
		if (clasz != null) {
			// this reflection support by default constructor;
			try {
				message = clasz.newInstance();
			} catch (InstantiationException e) {
				log.e(TAG, "Class.newInstance: " + e);
			} catch (IllegalAccessException e) {
				log.e(TAG, "Class.newInstance: " + e);
			}
		} else {
			log.e(TAG, "Not found command: "+Utils.getHexString(cmdId));
		}
		return message;
	}

	public static Message createCommandFromJson(int cmdId, String strJson) {
		Message message = null;
		Class<? extends Message> clasz = mCmdIdMap.get(cmdId);
		if (clasz != null) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			message = gson.fromJson(strJson, clasz);
		} else {
			log.e(TAG, "Not found command, cmdId: " + Utils.getHexString(cmdId));
		}
		return message;
	}

	/**
	 * Returns null when the name was never registered. The name must match exactly the string
	 * given to register.
	 */
	public static Class<? extends Message> getClass(String cmdName) {
		return mCmdNameMap.get(cmdName);
	}

	/**
	 * Takes the same reflection path as the id-based version, keyed by name. It returns null on a
	 * miss or on an instantiation failure.
	 */
	public static Message createCommand(String cmdName) {
		Message message = null;
		Class<? extends Message> clasz = mCmdNameMap.get(cmdName);
		if (clasz != null) {
			// this reflection support by default constructor;
			try {
				message = clasz.newInstance();
			} catch (InstantiationException e) {
				log.e(TAG, "Class.newInstance: " + e);
			} catch (IllegalAccessException e) {
				log.e(TAG, "Class.newInstance: " + e);
			}
		} else {
			log.e(TAG, "Not found command: " + cmdName);
		}
		return message;
	}

	/**
	 * Name-based JSON parsing. Any exception from Gson, such as one from malformed input, is
	 * logged and turned into a null result. Callers therefore cannot tell a parse failure from an
	 * unknown name except through the log.
	 */
	public static Message createCommandFromJson(String cmdName, String strJson) {
		Message message = null;
		Class<? extends Message> clasz = mCmdNameMap.get(cmdName);
		if (clasz != null) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			try {
				message = gson.fromJson(strJson, clasz);
			} catch (Exception e) {
				log.e(TAG, "fromJson exception: "+e);
			}
		} else {
			log.e(TAG, "Not found command, cmdName: " + cmdName);
		}
		return message;
	}
}
