/*
 * Keeps one process-wide client that connects a LocalChannel to the server named in Option, logs
 * in over it and exchanges request/reply commands for friends, meeting reports, RTP resends and
 * the AVM and WVM invite families. init must run first: it creates the Option, the event listener
 * list and the channel, and the other methods read them. A connect attempt runs on a ThreadUtil
 * thread. The channel's connect listener then records the status, starts autoLogin on success, and
 * schedules a retry 10 s later on failure or a dropped link unless disConnect was called. Each
 * command registers a one-shot callback for its reply id, sends, then schedules a single 10 s
 * timeout check guarded by a per-command boolean; results reach the caller's CmdCallBacker and,
 * for every command except the RTP resend reply, each EventListener through triggerEvent. A
 * successful login also hooks six inbound request types and turns them into events.
 */
package com.obvilix.robot.video.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvilix.robot.video.comm.NetType;
import com.obvilix.robot.video.comm.ThreadUtil;
import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.AVMInviteCancelRequest;
import com.obvilix.robot.video.command.AVMInviteCancelResponse;
import com.obvilix.robot.video.command.AVMInviteRequest;
import com.obvilix.robot.video.command.AVMInviteResponse;
import com.obvilix.robot.video.command.AVMReplyRequest;
import com.obvilix.robot.video.command.AVMReplyResponse;
import com.obvilix.robot.video.command.FriendAddRequest;
import com.obvilix.robot.video.command.FriendAddResponse;
import com.obvilix.robot.video.command.FriendModifyRequest;
import com.obvilix.robot.video.command.FriendModifyResponse;
import com.obvilix.robot.video.command.FriendRemoveRequest;
import com.obvilix.robot.video.command.FriendRemoveResponse;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.LoginRequest;
import com.obvilix.robot.video.command.LoginResponse;
import com.obvilix.robot.video.command.MeetingReportRequest;
import com.obvilix.robot.video.command.MeetingReportResponse;
import com.obvilix.robot.video.command.Message;
import com.obvilix.robot.video.command.RtpRetRequest;
import com.obvilix.robot.video.command.RtpRetResponse;
import com.obvilix.robot.video.command.User;
import com.obvilix.robot.video.command.WVMInviteCancelRequest;
import com.obvilix.robot.video.command.WVMInviteCancelResponse;
import com.obvilix.robot.video.command.WVMInviteRequest;
import com.obvilix.robot.video.command.WVMInviteResponse;
import com.obvilix.robot.video.command.WVMReplyRequest;
import com.obvilix.robot.video.command.WVMReplyResponse;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.ConnectListener;
import com.obvilix.robot.video.net.ConnectStatus;
import com.obvilix.robot.video.net.LocalChannel;
import com.obvilix.robot.video.net.RecvCallBacker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Command type ids: a response id is the request id with the high bit (0x80000000) set.
 * Error codes: -1001 command not executed (not connected), -1002 command timeout.
 */
public class YYDVideoServer {
    private static final String TAG = "YYDVideoServer";
    /**
     * How long each command waits for its reply before its timeout check reports -1002; the check
     * is scheduled once per call and is never pushed back.
     */
    private static final int CMD_TIMEOUT = 10 * 1000; //10s
    /**
     * Delay before a retry that the connect listener starts after a failed attempt or a dropped
     * link; a manual connect() schedules with no delay.
     */
    private static final int AUTO_RECONNECT_TIME = 10 * 1000;   //10s

    /**
     * Created lazily by getInstance and never cleared, so one object and all the state below live
     * for the whole process.
     */
    private static YYDVideoServer sInstance;

    /**
     * Goes from UnConnect to Connecting, then to Connected or ConnectFailed, or to NetUnAvailable
     * when no network is seen; disConnect and onDisconnected set DisConnect. connect(ip, port)
     * refuses to start only while it reads Connected or Connecting.
     */
    private ConnectStatus mConnStatus = ConnectStatus.UnConnect;

    private Context mContext;
    private Option mOption;
    /**
     * Set on a successful login reply or through setLoginUser; the command methods dereference it
     * for role, id and user name, so they need a completed login.
     */
    private User mLoginUser;

    /**
     * Written only by login replies, login timeouts and a login that was not sent, never by
     * connection changes. After a dropped link it therefore keeps its last value until the next
     * login outcome; AVMReply and WVMReply test it.
     */
    private LoginStatus mLoginStatus = LoginStatus.UnLogin;

    /**
     * Created once and handed out by getMeetingInfo; nothing in this class changes it afterwards.
     */
    private MeetingInfo mMeetingInfo = new MeetingInfo();

    /**
     * Null before init and after disConnect, and replaced by a new LocalChannel each time the link
     * drops while no disConnect is pending. Listeners and command callbacks stay with the channel
     * object they were registered on.
     */
    private Channel mChannel = null;

    /**
     * Null until init runs; as a CopyOnWriteArrayList it lets triggerEvent iterate a snapshot
     * while other threads add or remove listeners.
     */
    private List<EventListener> mEventListeners;

    /**
     * Raised by disConnect and lowered when connect(ip, port) gets past its guards; while it is
     * raised the connect listener schedules no retry.
     */
    private boolean mActiveDisconnect = false;

    private YYDVideoServer() {

    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance. The constructor
     * sets nothing up, so init(Context) must follow before any other call.
     */
    public static synchronized YYDVideoServer getInstance() {
        if (sInstance == null) {
            sInstance = new YYDVideoServer();
        }

        return sInstance;
    }

    /**
     * Must run once before connect, login or any command. Calling it again replaces the Option,
     * the listener list and the channel, which drops every event listener and connect listener
     * registered so far.
     */
    public void init(Context context) {
        log.d(TAG, "init()");

        this.mContext = context;
        // The connect and login paths read the server address, port, login id and password from
        // this Option on every attempt.
        mOption = new Option(mContext);
        mEventListeners = new CopyOnWriteArrayList<EventListener>();

        mChannel = new LocalChannel();
        mChannel.registerConnectListener(mConnectListener);
    }

    @Override
    protected void finalize() throws Throwable {
        disConnect();
        super.finalize();
    }

    public ConnectStatus getConnectStatus() {
        return mConnStatus;
    }

    public LoginStatus getLoginStatus() {
        return mLoginStatus;
    }

    /**
     * Drives reconnection and login. Each handler first records the new status. Success starts
     * autoLogin, while failure and a dropped link schedule connect(AUTO_RECONNECT_TIME) unless
     * disConnect raised mActiveDisconnect.
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onSuccess() {
            log.i(TAG, "connect onSuccess()");

            mConnStatus = ConnectStatus.Connected;
            // getInstance returns this same object, so this is autoLogin on it; the channel was
            // just reported open, so login's first attempt can be sent.
            YYDVideoServer.getInstance().autoLogin();
        }

        @Override
        public void onFailed(int error) {
            log.e(TAG, "connect onFailed(), error: " + error);

            // Leaving Connecting here lets the guard in connect(ip, port) pass when the scheduled
            // retry runs.
            mConnStatus = ConnectStatus.ConnectFailed;

            if (!mActiveDisconnect) {
                // The retry runs through connectInternal, which reads address and port from Option
                // again, so a changed server setting is used on the next attempt.
                connect(AUTO_RECONNECT_TIME);
            }
        }

        @Override
        public void onDisconnected(int error) {
            log.e(TAG, "connect onDisconnected(), error: " + error);

            mConnStatus = ConnectStatus.DisConnect;

            if (!mActiveDisconnect) {
                // Reconnects on a fresh LocalChannel that carries only mConnectListener. Listeners
                // added through registerConnectListener and all command callbacks stay on the old
                // channel object; the inbound request handlers return once the next login succeeds
                // and calls registerRequestCallBackers.
                mChannel = new LocalChannel();
                mChannel.registerConnectListener(mConnectListener);
                connect(AUTO_RECONNECT_TIME);
            }
        }
    };

    /**
     * Registers on the current channel only. It needs init to have run and a channel present, and
     * a listener added here is not carried over when onDisconnected swaps in a new channel.
     */
    public void registerConnectListener(ConnectListener listener) {
        mChannel.registerConnectListener(listener);
    }

    public void unRegisterConnectListener(ConnectListener listener) {
        mChannel.unRegisterConnectListener(listener);
    }

    /**
     * Returns at once; the attempt runs on a ThreadUtil thread and its outcome arrives only
     * through the connect listeners.
     */
    public void connect() {
        log.d(TAG, "connect()");
        this.connect(0);
    }

    public void connect(int delay) {
        log.d(TAG, "connect(), delay: " + delay);

        // connectInternal's return value is dropped here, so on this path the listeners are the
        // only report of the outcome.
        ThreadUtil.scheduledExecute(new Runnable() {
            @Override
            public void run() {
                connectInternal();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private int connectInternal() {
        log.d(TAG, "connectInternal()");

        // Read from Option on every attempt, including the automatic retries scheduled by the
        // connect listener.
        return this.connect(getOption().getServerAddress(), getOption().getServerPort());
    }

    /**
     * Returns 0 and does nothing when already Connected or Connecting, and -1 when there is no
     * network or, after disConnect(), no channel. Otherwise it returns the result of open(), where
     * 0 means success. Every outcome except the early returns is also reported through the
     * connect listeners, which set mConnStatus and start autoLogin or a retry.
     */
    public int connect(String ip, int port) {
        log.d(TAG, "connect(), ip: " + ip + ", port: " + port);

        if (mConnStatus == ConnectStatus.Connected || mConnStatus == ConnectStatus.Connecting) {
            log.e(TAG, "ConnStatus == Connected || ConnStatus == Connecting");
            return 0;
        }

        // After disConnect() there is no channel until init() runs again, so a retry still
        // pending then stops here and leaves the flag raised.
        if (mChannel == null) {
            log.e(TAG, "no channel after disConnect()");
            return -1;
        }

        // Lowered here so that a failure on this attempt can schedule retries again, even after an
        // earlier disConnect.
        mActiveDisconnect = false;

        mChannel.setRemoteIp(ip);
        mChannel.setRemotePort(port);

        NetType netType = Utils.getNetWorkType(getContext());
        if (netType == NetType.NETTYPE_NONE) {
            mConnStatus = ConnectStatus.NetUnAvailable;
            log.e(TAG, "NetType: " + netType);
            // Reporting -1001 through the channel lets onFailed schedule the usual 10 s retry, so
            // with no network the client keeps trying every 10 s until a network appears or
            // disConnect is called.
            mChannel.triggerConnectFailed(-1001);
            return -1;
        }

        // Set before open() so the guard at the top of this method sees an attempt already in
        // progress.
        mConnStatus = ConnectStatus.Connecting;

        // 0 means the channel opened; any other value reaches onFailed as the error code and is
        // also returned to the caller.
        int ret = mChannel.open();
        if (ret == 0) {
            mChannel.triggerConnectSuccess();
        } else {
            mChannel.triggerConnectFailed(ret);
        }

        return ret;
    }

    public void disConnect() {
        log.d(TAG, "disConnect()");

        // Raised first so the connect listener schedules nothing more. A retry that is already
        // scheduled still runs, but it stops at the null channel test in connect(ip, port).
        mActiveDisconnect = true;

        if (mChannel != null) {
            // Unhooked before close(), so nothing the channel reports while closing reaches the
            // reconnect logic.
            mChannel.unRegisterConnectListener(mConnectListener);
            mChannel.close();
            // From here until init runs again, login reports -1001 and the connect paths return -1
            // without opening anything.
            mChannel = null;
            mConnStatus = ConnectStatus.DisConnect;
        }
    }

    public Context getContext() {
        return this.mContext;
    }

    public ContentResolver getContentResolver() {
        return this.mContext.getContentResolver();
    }

    public Option getOption() {
        return this.mOption;
    }

    /**
     * The role is kept in Message as a process-wide default. login reads it for each request, so
     * setRole must come before login to take effect.
     */
    public String getRole() {
        return Message.getDefaultRole();
    }

    public void setRole(String role) {
        Message.setDefaultRole(role);
    }

    public User getLoginUser() {
        return mLoginUser;
    }

    public MeetingInfo getMeetingInfo() {
        return mMeetingInfo;
    }

    /**
     * A successful login replaces whatever is set here with its own RobotUser built from the
     * reply.
     */
    public void setLoginUser(User user) {
        mLoginUser = user;
    }

    /**
     * These three delegate to CallHistoryProvider's static methods; this class keeps no copy of
     * the history.
     */
    public List<CallHistory> getCallHistoryList() {
        return CallHistoryProvider.getCallHistoryList();
    }

    public boolean addCallHistory(CallHistory callHistory) {
        log.d(TAG, "addCallHistory(), " + callHistory);
        return CallHistoryProvider.insert(callHistory);
    }

    public boolean removeCallHistory(CallHistory callHistory) {
        return CallHistoryProvider.delete(callHistory);
    }

    /**
     * Nulls are ignored. The list allows duplicates, so a listener registered twice gets each
     * event twice, and one unregister removes only one of the two entries.
     */
    public void registerEventListener(EventListener listener) {
        if (listener != null) {
            mEventListeners.add(listener);
        }
    }

    public void unRegisterEventListener(EventListener listener) {
        if (listener != null) {
            mEventListeners.remove(listener);
        }
    }

    /**
     * Runs on the caller's thread: the channel's thread for replies and the ThreadUtil thread for
     * timeouts. The list is copied on write, so listeners may register or unregister from any
     * thread, also from inside onEvent.
     */
    public void triggerEvent(Event event, Object object) {
        // A listener that throws stops delivery to the listeners after it, and the exception
        // reaches the thread that raised the event.
        for (EventListener listener : mEventListeners) {
            listener.onEvent(event, object);
        }
    }

    /**
     * Logs in with the id and password from Option and schedules another attempt 3 s after any
     * failure, so each chain keeps going until a login succeeds. login reports -1001 at once when
     * the channel is closed, so the chain also runs while disconnected. Each successful connect
     * starts a new chain, so several chains can run at the same time.
     */
    public void autoLogin() {
        login(getOption().getLogInId(), getOption().getLogInPassword(), new CmdCallBacker() {
            @Override
            public void onSuccess(Object object) {
                log.d(TAG, "login success!");
            }

            @Override
            public void onFailed(int errorCode) {
                log.d(TAG, "LogicServer login failed, will login again after 3000ms!");

                // A Handler needs a Looper, and failures arrive on the channel thread, the
                // ThreadUtil thread or the caller's thread, any of which may lack one. The main
                // looper is named explicitly, so every retried login runs on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoLogin();
                    }
                }, 3 * 1000);
            }
        });
    }

    /**
     * Shared by every login call. A new login resets it, so with two logins in flight the earlier
     * call's timeout check reads the later call's state.
     */
    private boolean receivedLoginResponse = false;

    /**
     * Returns 0 once the request is sent and -1 when the channel is missing or closed; the outcome
     * comes later as the reply code, or as -1002 after 10 s without a reply. Unlike the other
     * command methods it tests mChannel for null, so after disConnect it reports -1001 instead of
     * touching the channel.
     */
    public int login(final long logInId, final String password, final CmdCallBacker callBacker) {
        String role = getRole();
        log.d(TAG, "login(), role: " + role + ", id: " + logInId);

        int ret = 0;
        if (mChannel != null && mChannel.isOpened()) {
            final LoginRequest req = new LoginRequest();
            req.setCmdName("/localserver/login");
            req.setSource("video");
            req.setRole(getRole());
            req.setId(logInId);

            // Cleared before the callback is registered; a reply that arrives before the timeout
            // sets it, and the timeout check then does nothing.
            receivedLoginResponse = false;
            // Registered before send, so even a reply that arrives at once finds its callback.
            mChannel.registCmdTypeCallBacker(LoginResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedLoginResponse = true;
                    // One-shot: the callback is removed on the first reply, whatever its result,
                    // before the caller hears of it and may send the next login.
                    mChannel.unRegistCmdTypeCallBacker(LoginResponse.CMDID);
                    LoginResponse loginResponse = (LoginResponse) data;
                    if (loginResponse.getRet() == 0) {
                        mLoginStatus = LoginStatus.LoginSuccess;
                        // From here on, the user id used and saved is rid from the reply, not the
                        // logInId that was sent.
                        long rid = loginResponse.getId();

                        log.i(TAG, "login success, rid: " + rid + ", name: " + loginResponse.getUserName());

                        User user = new RobotUser(rid, loginResponse.getUserName());
                        YYDVideoServer.this.setLoginUser(user);

                        // Hands Option a true flag, the reply id and the password that was passed
                        // in.
                        getOption().saveLoginStatus(true, rid, password);

                        // Inbound invite, cancel and reply requests are hooked only after a login
                        // succeeds, and only on the channel that is current at that moment.
                        registerRequestCallBackers();

                        if (callBacker != null) {
                            // Unlike the other commands, success hands callBacker the new User
                            // rather than the response object.
                            callBacker.onSuccess(user);
                        }
                    } else {
                        mLoginStatus = LoginStatus.LoginFailed;
                        log.e(TAG, "login failed.");
                        if (callBacker != null) {
                            callBacker.onFailed(loginResponse.getRet());
                        }
                    }

                    // Listeners hear of the reply after callBacker, for success and failure alike,
                    // with the raw response as the object.
                    triggerEvent(Event.LoginResponse, data);
                }
            });

            mChannel.send(req);

            // A single check 10 s after sending. A reply does not cancel it; the check simply
            // finds the flag set and does nothing.
            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedLoginResponse) {
                        // The callback is dropped below as well, so a reply arriving after this is
                        // not acted on unless a newer login has registered its own callback.
                        mLoginStatus = LoginStatus.LoginFailed;
                        log.e(TAG, "login timeout.");
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }
                        // disConnect may have cleared the channel during the 10 s wait.
                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(LoginResponse.CMDID);
                        }

                        // The timeout event carries the request id as its object, so listeners can
                        // tell which command expired.
                        triggerEvent(Event.CommandTimeout, LoginRequest.CMDID);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            // Not sent: callBacker gets -1001 on the caller's thread before this method returns,
            // and the CommandNotExecute event names the request id.
            ret = -1;
            log.e(TAG, "login no execute.");
            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, LoginRequest.CMDID);
        }

        return ret;
    }

    /**
     * Callbacks are keyed by command id, since unregistering takes only the id. Registering here
     * an id that a command method also uses, such as a reply id, competes with that method's
     * one-shot callback. It needs a non-null channel.
     */
    public void registCmdTypeCallBacker(int cmdType, RecvCallBacker callBacker) {
        mChannel.registCmdTypeCallBacker(cmdType, callBacker);
    }

    /**
     * These handlers stay registered after firing, unlike the one-shot reply callbacks, and
     * forward each inbound request to every EventListener. Data of another class under the same id
     * passes the instanceof test on none of them and raises no event.
     */
    private void registerRequestCallBackers() {
        mChannel.registCmdTypeCallBacker(AVMInviteRequest.CMDID, new RecvCallBacker() {
            @Override
            public void onCallBack(IData data) {
                if (data instanceof AVMInviteRequest) {
                    triggerEvent(Event.AVMInviteRequest, (AVMInviteRequest) data);
                }
            }
        });

        mChannel.registCmdTypeCallBacker(AVMInviteCancelRequest.CMDID, new RecvCallBacker() {
            @Override
            public void onCallBack(IData data) {
                if (data instanceof AVMInviteCancelRequest) {
                    triggerEvent(Event.AVMInviteCancelRequest, (AVMInviteCancelRequest) data);
                }
            }
        });

        mChannel.registCmdTypeCallBacker(AVMReplyRequest.CMDID, new RecvCallBacker() {
            @Override
            public void onCallBack(IData data) {
                if (data instanceof AVMReplyRequest) {
                    triggerEvent(Event.AVMReplyRequest, (AVMReplyRequest) data);
                }
            }
        });

        mChannel.registCmdTypeCallBacker(WVMInviteRequest.CMDID, new RecvCallBacker() {
            @Override
            public void onCallBack(IData data) {
                if (data instanceof WVMInviteRequest) {
                    // The WVM handlers pass the IData as it is; once the instanceof test has
                    // passed, listeners get the same object as the casts in the AVM handlers would
                    // give them.
                    triggerEvent(Event.WVMInviteRequest, data);
                }
            }
        });

        mChannel.registCmdTypeCallBacker(WVMInviteCancelRequest.CMDID, new RecvCallBacker() {
            @Override
            public void onCallBack(IData data) {
                if (data instanceof WVMInviteCancelRequest) {
                    triggerEvent(Event.WVMInviteCancelRequest, data);
                }
            }
        });

        mChannel.registCmdTypeCallBacker(WVMReplyRequest.CMDID, new RecvCallBacker() {
            @Override
            public void onCallBack(IData data) {
                if (data instanceof WVMReplyRequest) {
                    triggerEvent(Event.WVMReplyRequest, data);
                }
            }
        });
    }

    /**
     * Reply flag for this command alone. Different commands can be in flight together, while two
     * calls of the same command share one flag.
     */
    private boolean receivedAddFriendResponse = false;

    /**
     * Requires a successful login, because getLoginUser() is dereferenced to fill in role and id.
     * mChannel is used without a null test here, so this must not be called after disConnect().
     * Follows the same pattern as login: register the FriendAddResponse id, send, then run a single timeout
     * check. Returns 0 if sent and -1 if the channel is closed.
     */
    public int addFriend(String numberType, long number, final CmdCallBacker callBacker) {
        log.d(TAG, "addFriend, numberType: " + numberType + ", number: " + number);
        int ret = 0;
        if (mChannel.isOpened()) {
            FriendAddRequest req = new FriendAddRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setNumberType(numberType);
            req.setNumber(number);

            // Overlapping addFriend calls share this flag and the single FriendAddResponse callback slot.
            receivedAddFriendResponse = false;
            mChannel.registCmdTypeCallBacker(FriendAddResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedAddFriendResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(FriendAddResponse.CMDID);
                    // The cast relies on the channel delivering only FriendAddResponse objects
                    // under this id.
                    FriendAddResponse addFriendResponse = (FriendAddResponse) data;
                    if (addFriendResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(addFriendResponse.getRet());
                        }
                    }

                    triggerEvent(Event.FriendAddResponse, data);
                }
            });

            mChannel.send(req);

            // Same timeout check as in login, except that it leaves mLoginStatus unchanged.
            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedAddFriendResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(FriendAddResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, 0x10);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, 0x10);
        }

        return ret;
    }

    private boolean receivedRemoveFriendResponse = false;

    /**
     * Same rules as addFriend, with the FriendRemoveResponse id.
     */
    public int removeFriend(String numberType, long number, final CmdCallBacker callBacker) {
        log.d(TAG, "removeFriend, numberType: " + numberType + ", number: " + number);
        int ret = 0;
        if (mChannel.isOpened()) {
            FriendRemoveRequest req = new FriendRemoveRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setNumberType(numberType);
            req.setNumber(number);

            // The same sharing rule as for adding holds: one flag and one reply callback id serve
            // every removeFriend call.
            receivedRemoveFriendResponse = false;
            mChannel.registCmdTypeCallBacker(FriendRemoveResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedRemoveFriendResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(FriendRemoveResponse.CMDID);
                    FriendRemoveResponse removeFriendResponse = (FriendRemoveResponse) data;
                    if (removeFriendResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(removeFriendResponse.getRet());
                        }
                    }

                    triggerEvent(Event.FriendRemoveResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedRemoveFriendResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(FriendRemoveResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, 0x12);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, 0x12);
        }

        return ret;
    }

    private boolean receivedModifyFriendResponse = false;

    /**
     * Same rules as addFriend, with the FriendModifyResponse id. The alias is sent as given.
     */
    public int modifyFriend(String numberType, long number, String friendAlias, final CmdCallBacker callBacker) {
        log.d(TAG, "modifyFriend, numberType: " + numberType + ", number: " + number + ", friendAlias: " + friendAlias);
        int ret = 0;
        if (mChannel.isOpened()) {
            FriendModifyRequest req = new FriendModifyRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setNumberType(numberType);
            req.setNumber(number);
            req.setAlias(friendAlias);

            receivedModifyFriendResponse = false;
            mChannel.registCmdTypeCallBacker(FriendModifyResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedModifyFriendResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(FriendModifyResponse.CMDID);
                    FriendModifyResponse modifyFriendResponse = (FriendModifyResponse) data;
                    if (modifyFriendResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(modifyFriendResponse.getRet());
                        }
                    }

                    triggerEvent(Event.FriendModifyResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedModifyFriendResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(FriendModifyResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, 0x13);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, 0x13);
        }

        return ret;
    }

    /**
     * Reads friends through FriendProvider with the context from init; the friend commands in this
     * class do not write to it themselves.
     */
    public List<User> getFriendList() {
        return FriendProvider.getFriends(getContext());
    }

    public boolean existFriend(String role, long id) {
        return FriendProvider.exist(getContext(), role, id);
    }

    public boolean existFriend(String phone) {
        return FriendProvider.exist(getContext(), phone);
    }

    /**
     * Dispatches on numberType, ignoring case: Phone checks the number as a string, and Robot
     * parses it as a long and checks role "Robot". Any other type, or a null number, gives false.
     * For example ("robot", "1024") calls existFriend("Robot", 1024). A non-numeric Robot number
     * makes Long.valueOf throw NumberFormatException, and a null numberType with a non-null number
     * throws NullPointerException.
     */
    public boolean existFriend(String numberType, String number) {
        if (number != null) {
            if (numberType.equalsIgnoreCase("Phone")) {
                return YYDVideoServer.getInstance().existFriend(number);
            } else if (numberType.equalsIgnoreCase("Robot")) {
                return YYDVideoServer.getInstance().existFriend("Robot", Long.valueOf(number).longValue());
            }
        }

        return false;
    }

    private boolean receivedMeetingReportResponse = false;

    /**
     * numberType and number only reach the log line. The request carries the logged-in user's role
     * and id, the meeting id, the begin and end times as strings, and totalTime and totalSize as
     * given. The reply and timeout handling follows addFriend.
     */
    public int meetingReport(String numberType, long number, String meetingId, String meetingBeginTime,
                             String meetingEndTime, int totalTime, float totalSize,
                             final CmdCallBacker callBacker) {
        log.d(TAG, "meetingReport, numberType: " + numberType + ", number: " + number
                + ", meetingId: " + meetingId + ", meetingBeginTime: " + meetingBeginTime
                + ", meetingEndTime: " + meetingEndTime
                + ", totalTime: " + totalTime + ", totalSize: " + totalSize);
        int ret = 0;
        if (mChannel.isOpened()) {
            MeetingReportRequest req = new MeetingReportRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setMeetingId(meetingId);
            req.setBeginTime(meetingBeginTime);
            req.setEndTime(meetingEndTime);
            req.setTotalTime(totalTime);
            req.setTotalSize(totalSize);

            receivedMeetingReportResponse = false;
            mChannel.registCmdTypeCallBacker(MeetingReportResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedMeetingReportResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(MeetingReportResponse.CMDID);
                    MeetingReportResponse meetingReportResponse = (MeetingReportResponse) data;
                    if (meetingReportResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(meetingReportResponse.getRet());
                        }
                    }

                    triggerEvent(Event.MeetingReportResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedMeetingReportResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(MeetingReportResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, 0x14);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, 0x14);
        }

        return ret;
    }

    private boolean receivedRtpRetResponse = false;

    /**
     * Asks the server to have one lost RTP packet sent again. Same request and timeout pattern, with
     * reply id 0x80000015.
     */
    public int sendRtpRetRequest(String retRole, long retId, long roomId, int ssrc, byte payload,
                                 short sequNo, final CmdCallBacker callBacker) {
        log.d(TAG, "sendRtpRetRequest, retRole: " + retRole + ", retId: " + retId + ", roomId: " + roomId
                + ", ssrc: " + ssrc + ", payload: " + payload + ", sequNo: " + sequNo);
        int ret = 0;
        if (mChannel.isOpened()) {
            RtpRetRequest req = new RtpRetRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setRetRole(retRole);
            req.setRetId(retId);
            req.setRoomId(roomId);
            // ssrc, payload and sequNo go in as the signed Java types given. An RTP sequence
            // number above 32767 has to arrive in its short form, so 40000 is passed as (short)
            // 40000 = -25536.
            req.setSSRC(ssrc);
            req.setPayload(payload);
            req.setSequNo(sequNo);

            receivedRtpRetResponse = false;
            // A reply to this command reaches only callBacker and raises no event, although the
            // timeout and not-sent paths still raise CommandTimeout and CommandNotExecute.
            mChannel.registCmdTypeCallBacker(RtpRetResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedRtpRetResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(RtpRetResponse.CMDID);
                    RtpRetResponse rtpRetResponse = (RtpRetResponse) data;
                    if (rtpRetResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(rtpRetResponse.getRet());
                        }
                    }
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedRtpRetResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(RtpRetResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, RtpRetRequest.CMDID);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, RtpRetRequest.CMDID);
        }

        return ret;
    }

    private boolean receivedAVMInviteResponse = false;

    /**
     * Sends the caller's id and user name, but not the role, with the invitee number, the caller's
     * channel id and the fixed mode "meeting". It needs a completed login, and otherwise follows
     * the register, send and timeout pattern of addFriend.
     */
    public int AVMInvite(String numberType, long inviteId, String callerChannelID, final CmdCallBacker callBacker) {
        int ret = 0;
        if (mChannel.isOpened()) {
            AVMInviteRequest req = new AVMInviteRequest();
            req.setId(getLoginUser().getId());
            req.setUserName(getLoginUser().getUserName());
            req.setNumberType(numberType);
            req.setNumber(inviteId);
            req.setChannelId(callerChannelID);

            req.setMode("meeting");

            receivedAVMInviteResponse = false;
            mChannel.registCmdTypeCallBacker(AVMInviteResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedAVMInviteResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(AVMInviteResponse.CMDID);
                    AVMInviteResponse avmInviteResponse = (AVMInviteResponse) data;
                    if (avmInviteResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(avmInviteResponse.getRet());
                        }
                    }

                    triggerEvent(Event.AVMInviteResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedAVMInviteResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(AVMInviteResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, AVMInviteRequest.CMDID);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");
            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, AVMInviteRequest.CMDID);
        }

        return ret;
    }

    private boolean receivedAVMInviteCancelResponse = false;

    /**
     * Cancels an invite to the given number using the logged-in role and id, without any channel
     * id; the reply and timeout handling match AVMInvite.
     */
    public int AVMInviteCancel(String numberType, long inviteId, final CmdCallBacker callBacker) {
        int ret = 0;
        if (mChannel.isOpened()) {
            AVMInviteCancelRequest req = new AVMInviteCancelRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setNumberType(numberType);
            req.setNumber(inviteId);

            receivedAVMInviteCancelResponse = false;
            mChannel.registCmdTypeCallBacker(AVMInviteCancelResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedAVMInviteCancelResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(AVMInviteCancelResponse.CMDID);
                    AVMInviteCancelResponse avmInviteCancelResponse = (AVMInviteCancelResponse) data;
                    if (avmInviteCancelResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(avmInviteCancelResponse.getRet());
                        }
                    }

                    triggerEvent(Event.AVMInviteCancelResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedAVMInviteCancelResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(AVMInviteCancelResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, AVMInviteCancelRequest.CMDID);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, AVMInviteCancelRequest.CMDID);
        }

        return ret;
    }

    private boolean receivedAVMReplyResponse = false;

    /**
     * Answers an inbound invite with answer byte 1 to accept or 0 to reject. It tests mLoginStatus
     * as well as the channel, and both refusals look the same to the caller: -1, onFailed(-1001)
     * and CommandNotExecute, with no log line.
     */
    public int AVMReply(boolean accept, String inviteType, long inviteId, final CmdCallBacker callBacker) {
        int ret = 0;
        if (mChannel.isOpened()) {
            if (mLoginStatus == LoginStatus.LoginSuccess) {
                AVMReplyRequest req = new AVMReplyRequest();
                req.setAnswer((byte) (accept ? 1 : 0));
                req.setRole(getLoginUser().getRole());
                req.setId(getLoginUser().getId());
                req.setInviteType(inviteType);
                req.setInviteId(inviteId);

                receivedAVMReplyResponse = false;
                mChannel.registCmdTypeCallBacker(AVMReplyResponse.CMDID, new RecvCallBacker() {
                    @Override
                    public void onCallBack(IData data) {
                        receivedAVMReplyResponse = true;
                        mChannel.unRegistCmdTypeCallBacker(AVMReplyResponse.CMDID);
                        AVMReplyResponse avmReplyResponse = (AVMReplyResponse) data;
                        if (avmReplyResponse.getRet() == 0) {
                            if (callBacker != null) {
                                callBacker.onSuccess(data);
                            }
                        } else {
                            if (callBacker != null) {
                                callBacker.onFailed(avmReplyResponse.getRet());
                            }
                        }

                        triggerEvent(Event.AVMReplyResponse, data);
                    }
                });

                mChannel.send(req);

                // The timeout check is scheduled only inside the login test, so a refused reply
                // never schedules one.
                ThreadUtil.scheduledExecute(new Runnable() {
                    @Override
                    public void run() {
                        if (!receivedAVMReplyResponse) {
                            if (callBacker != null) {
                                callBacker.onFailed(-1002);
                            }

                            if (mChannel != null) {
                                mChannel.unRegistCmdTypeCallBacker(AVMReplyResponse.CMDID);
                            }

                            triggerEvent(Event.CommandTimeout, AVMReplyRequest.CMDID);
                        }
                    }
                }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
            } else {
                ret = -1;

                if (callBacker != null) {
                    callBacker.onFailed(-1001);
                }

                triggerEvent(Event.CommandNotExecute, AVMReplyRequest.CMDID);
            }
        } else {
            ret = -1;
            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, AVMReplyRequest.CMDID);
        }

        return ret;
    }

    private boolean receivedWVMInviteResponse = false;

    /**
     * Same shape as AVMInvite, but sends a room id and a client id in place of the channel id; the
     * mode is again fixed to "meeting".
     */
    public int WVMInvite(String numberType, long inviteId, String roomId, String clientId, final CmdCallBacker callBacker) {
        int ret = 0;
        if (mChannel.isOpened()) {
            WVMInviteRequest req = new WVMInviteRequest();
            req.setId(getLoginUser().getId());
            req.setUserName(getLoginUser().getUserName());
            req.setNumberType(numberType);
            req.setNumber(inviteId);
            req.setRoomId(roomId);
            req.setClientId(clientId);

            req.setMode("meeting");

            // This flag and the WVMInviteResponse callback id are shared by every WVMInvite call
            // in flight.
            receivedWVMInviteResponse = false;
            mChannel.registCmdTypeCallBacker(WVMInviteResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedWVMInviteResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(WVMInviteResponse.CMDID);
                    WVMInviteResponse wvmInviteResponse = (WVMInviteResponse) data;
                    if (wvmInviteResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(wvmInviteResponse.getRet());
                        }
                    }

                    triggerEvent(Event.WVMInviteResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedWVMInviteResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(WVMInviteResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, WVMInviteRequest.CMDID);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, WVMInviteRequest.CMDID);
        }

        return ret;
    }

    private boolean receivedWVMInviteCancelResponse = false;

    /**
     * Mirror of AVMInviteCancel for the WVM ids; the role and id come from the logged-in user.
     */
    public int WVMInviteCancel(String numberType, long inviteId, final CmdCallBacker callBacker) {
        int ret = 0;
        if (mChannel.isOpened()) {
            WVMInviteCancelRequest req = new WVMInviteCancelRequest();
            req.setRole(getLoginUser().getRole());
            req.setId(getLoginUser().getId());
            req.setNumberType(numberType);
            req.setNumber(inviteId);

            receivedWVMInviteCancelResponse = false;
            mChannel.registCmdTypeCallBacker(WVMInviteCancelResponse.CMDID, new RecvCallBacker() {
                @Override
                public void onCallBack(IData data) {
                    receivedWVMInviteCancelResponse = true;
                    mChannel.unRegistCmdTypeCallBacker(WVMInviteCancelResponse.CMDID);
                    WVMInviteCancelResponse wvmInviteCancelResponse = (WVMInviteCancelResponse) data;
                    if (wvmInviteCancelResponse.getRet() == 0) {
                        if (callBacker != null) {
                            callBacker.onSuccess(data);
                        }
                    } else {
                        if (callBacker != null) {
                            callBacker.onFailed(wvmInviteCancelResponse.getRet());
                        }
                    }

                    triggerEvent(Event.WVMInviteCancelResponse, data);
                }
            });

            mChannel.send(req);

            ThreadUtil.scheduledExecute(new Runnable() {
                @Override
                public void run() {
                    if (!receivedWVMInviteCancelResponse) {
                        if (callBacker != null) {
                            callBacker.onFailed(-1002);
                        }

                        if (mChannel != null) {
                            mChannel.unRegistCmdTypeCallBacker(WVMInviteCancelResponse.CMDID);
                        }

                        triggerEvent(Event.CommandTimeout, WVMInviteCancelRequest.CMDID);
                    }
                }
            }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
        } else {
            ret = -1;
            log.e(TAG, "LogicServer not open");

            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, WVMInviteCancelRequest.CMDID);
        }

        return ret;
    }


    private boolean receivedWVMReplyResponse = false;
    /**
     * Mirror of AVMReply, with the same two guards and the same answer byte. A closed channel and
     * a missing login both give -1 and -1001, and no timeout check is scheduled when either guard
     * refuses.
     */
    public int WVMReply(boolean accept, String inviteType, long inviteId, final CmdCallBacker callBacker) {
        int ret = 0;
        if (mChannel.isOpened()) {
            if (mLoginStatus == LoginStatus.LoginSuccess) {
                WVMReplyRequest req = new WVMReplyRequest();
                req.setAnswer((byte) (accept ? 1 : 0));
                req.setRole(getLoginUser().getRole());
                req.setId(getLoginUser().getId());
                req.setInviteType(inviteType);
                req.setInviteId(inviteId);

                receivedWVMReplyResponse = false;
                mChannel.registCmdTypeCallBacker(WVMReplyResponse.CMDID, new RecvCallBacker() {
                    @Override
                    public void onCallBack(IData data) {
                        receivedWVMReplyResponse = true;
                        mChannel.unRegistCmdTypeCallBacker(WVMReplyResponse.CMDID);
                        WVMReplyResponse wvmReplyResponse = (WVMReplyResponse) data;
                        if (wvmReplyResponse.getRet() == 0) {
                            if (callBacker != null) {
                                callBacker.onSuccess(data);
                            }
                        } else {
                            if (callBacker != null) {
                                callBacker.onFailed(wvmReplyResponse.getRet());
                            }
                        }

                        triggerEvent(Event.WVMReplyResponse, data);
                    }
                });

                mChannel.send(req);

                ThreadUtil.scheduledExecute(new Runnable() {
                    @Override
                    public void run() {
                        if (!receivedWVMReplyResponse) {
                            if (callBacker != null) {
                                callBacker.onFailed(-1002);
                            }

                            if (mChannel != null) {
                                mChannel.unRegistCmdTypeCallBacker(WVMReplyResponse.CMDID);
                            }

                            triggerEvent(Event.CommandTimeout, WVMReplyRequest.CMDID);
                        }
                    }
                }, CMD_TIMEOUT, TimeUnit.MILLISECONDS);
            } else {
                ret = -1;

                if (callBacker != null) {
                    callBacker.onFailed(-1001);
                }

                triggerEvent(Event.CommandNotExecute, WVMReplyRequest.CMDID);
            }
        } else {
            ret = -1;
            if (callBacker != null) {
                callBacker.onFailed(-1001);
            }

            triggerEvent(Event.CommandNotExecute, WVMReplyRequest.CMDID);
        }
        return ret;
    }
}
