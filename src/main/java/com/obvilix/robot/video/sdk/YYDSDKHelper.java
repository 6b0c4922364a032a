/*
 * Holds process-wide SDK state behind one lazily created instance: the context and settings, the
 * logged-in user, users to call, and event listeners. init must run first, since
 * getContentResolver and getOption depend on fields it sets. Call-history methods pass straight to
 * CallHistoryProvider. triggerEvent hands each event to every registered listener in registration
 * order.
 */
package com.obvilix.robot.video.sdk;

import android.content.ContentResolver;
import android.content.Context;

import com.obvilix.robot.video.comm.PortManager;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.Message;
import com.obvilix.robot.video.command.User;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK帮助类, 用于获取SDK的上下文等信息
 *
 */
public class YYDSDKHelper {

    private static final String TAG = "YYDSDKHelper";
    
    /**
     * Built on the first getInstance call; the synchronized getter stops two threads from each
     * creating one.
     */
    private static YYDSDKHelper sInstance;
    
    private Context mContext;
    private Option mOption;
    private User mLoginUser;
    /**
     * Listeners must not register or unregister inside onEvent, because triggerEvent walks this
     * ArrayList with a for-each iterator and would throw ConcurrentModificationException.
     */
    private List<EventListener> mEventListeners = new ArrayList<EventListener>();
    /**
     * addCallUser appends without checking, so equal users can appear more than once.
     */
    private List<User> mCallUserList = new ArrayList<User>();

    public static synchronized YYDSDKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new YYDSDKHelper();
        }
        return sInstance;
    }

    private YYDSDKHelper() {
    }

    /**
     * 初始化保存必要的数据
     * @param context
     */
    public void init(Context context) {
        log.d(TAG, "init()");
        mContext = context;
        mOption = new Option(mContext);
        
        // The initial port is the server port plus 1000, so the default 6000 gives 7000. It is
        // read only here, so a later setServerPort takes effect only after init runs again.
        PortManager.setInitPort(mOption.getServerPort() + 1000);
    }

    public Context getContext() {
        return mContext;
    }
    
    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
    
    public Option getOption() {
        return mOption;
    }
    
    public String getRole() {
        return Message.getDefaultRole();
    }
    
    public void setRole(String role) {
        Message.setDefaultRole(role);
    }

    /**
     * 获取登录用户
     */
    public User getLoginUser() {
        return mLoginUser;
    }
    
    /**
     * 设定登录用户
     * @param user
     */
    public void setLoginUser(User user) {
        mLoginUser = user;
    }
    
    /**
     * 获取拨号用户列表
     */
    public List<User> getCallUserList() {
        // Returns the live list rather than a copy, so changes made by callers are seen by
        // findCallUser.
        return mCallUserList;
    }
    
    /**
     * 根据指定的User在列表中找出对应User的引用
     * @param user
     */
    public User findCallUser(User user) {
        // Compares with User.equals and returns the list's own instance for the first match, or
        // null when none matches. This lets an equal lookup key recover the stored object.
        for (User u : mCallUserList) {
            if (u.equals(user)) {
                return u;
            }
        }
        return null;
    }
    
    public void addCallUser(User user) {
        mCallUserList.add(user);
    }
    
    public List<CallHistory> getCallHistoryList() {
        return CallHistoryProvider.getCallHistoryList();
    }
    
    /**
     * 添加通话历史记录
     * 
     * @param history 记录项
     */
    public boolean addCallHistory(CallHistory history) {
        log.d(TAG, "addCallHistory(), " + history);
        return CallHistoryProvider.insert(history);
    }
    
    public boolean removeCallHistory(CallHistory history) {
        return CallHistoryProvider.delete(history);
    }
    
    /**
     * 注册事件监听器
     *
     * @param listener
     */
    public void registerEventListener(EventListener listener) {
        // Null is ignored, so triggerEvent never calls onEvent on null. A listener added twice
        // receives each event twice.
        if (listener != null) {
            mEventListeners.add(listener);
        }
    }
    
    /**
     * 注销事件监听器
     * @param listener
     */
    public void unRegisterEventListener(EventListener listener) {
        if (listener != null) {
            // ArrayList.remove drops only the first occurrence of a listener that was added twice.
            mEventListeners.remove(listener);
        }
    }
    
    /**
     * 触发事件
     * @param event
     * @param arg
     */
    public void triggerEvent(Event event, Object arg) {
        for (EventListener listener : mEventListeners) {
            listener.onEvent(event, arg);
        }
    }
}
