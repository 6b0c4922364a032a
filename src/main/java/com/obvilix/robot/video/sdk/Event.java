package com.obvilix.robot.video.sdk;

/**
 * Events raised to EventListeners; the object passed with each is the message it concerns, or the
 * command id for CommandTimeout and CommandNotExecute.
 */
public enum Event {
    LoginResponse,
    FriendAddResponse,
    FriendRemoveResponse,
    FriendModifyResponse,
    MeetingReportResponse,
    AVMInviteRequest,
    AVMInviteResponse,
    AVMInviteCancelRequest,
    AVMInviteCancelResponse,
    AVMReplyRequest,
    AVMReplyResponse,
    WVMInviteRequest,
    WVMInviteResponse,
    WVMInviteCancelRequest,
    WVMInviteCancelResponse,
    WVMReplyRequest,
    WVMReplyResponse,
    CommandTimeout,
    CommandNotExecute
}
