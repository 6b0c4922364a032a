/*
 * Acts as a single shared presenter that hands service work (commands, speech, callbacks, robot
 * name) to a MainPresenter and sends speech and voice-change requests as broadcasts through
 * AppUtils. initSDK must succeed first, because it sets both mContext and mainPresenter, which
 * every later method reads.
 */
package com.obvilix.robot.sdk.presentation.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvilix.robot.brain.system.ISDKTaskCallback;
import com.obvilix.robot.brain.system.MainBean;
import com.obvilix.robot.sdk.config.YYDRobotCode;
import com.obvilix.robot.sdk.utils.AppUtils;

public class SDKPresenter {
    private static final String ACTION_TTS = "com.obvilix.robot.TTS";
    private static final String ACTION_CHANGE_TTS = "com.obvilix.robot.CHANGE_TTS";
    private static final String TTS_ACTION_KEY = "tts_action";
    private static final String TTS_ACTION_VALUE_START = "start";
    private static final String TTS_ACTION_VALUE_STOP = "stop";
    private static final String TTS_TEXT_KEY = "tts_text";
    private static final String KEY_TTS_IS_ONLINE = "tts_is_online";
    private static final String KEY_TTS_SPEAKER = "tts_speaker";
    public static final String KEY_TTS_SPEED = "tts_speed";
    public static final String KEY_TTS_PITCH = "tts_pitch";

    /**
     * Holds the application context rather than the caller's, so this long-lived instance keeps no
     * shorter-lived context reachable; it stays null until initSDK gets a non-null context.
     */
    private Context mContext;
    /**
     * Created in init; each delegating method below reads it without a null check, so initSDK has
     * to run first.
     */
    private MainPresenter mainPresenter;

    private SDKPresenter() {
    }

    protected static SDKPresenter getDefault() {
        return SingletonHolder.instance;
    }


    /**
     * In the holder idiom, the instance is built when getDefault first touches this class, and
     * class initialization makes that happen once across threads.
     */
    private static class SingletonHolder {
        private static SDKPresenter instance = new SDKPresenter();
    }


    /**
     * A null context reports RECV_NO_CONTEXT_ERROR to the callback, if one is given, and returns
     * before mainPresenter exists.
     */
    protected void initSDK(Context context, YYDRobotSDK.InitCallback initCallback) {
        if (null == context) {
            if (null != initCallback) initCallback.onFailure(YYDRobotCode.RECV_NO_CONTEXT_ERROR, "context is null");
            return;
        }
        mContext = context.getApplicationContext();
        init(initCallback);
    }

    /**
     * Each call builds a fresh MainPresenter and replaces the previous reference.
     */
    private void init(YYDRobotSDK.InitCallback initCallback) {
        mainPresenter = new MainPresenter(mContext);
        mainPresenter.setInitCallback(initCallback);
    }

    /**
     * Clears the callback before unbinding the service.
     */
    protected void releaseSDK() {
        setSDKCallback(null);
        mainPresenter.unbindSDKService();
    }


    /**
     * The flag is true exactly when a callback is given, and releaseSDK uses the null, false path.
     */
    protected void setSDKCallback(YYDRobotSDK.SDKCallback sdkCallback) {
        if (null != sdkCallback) {
            mainPresenter.setSDKCallback(sdkCallback,true);
        }else {
            mainPresenter.setSDKCallback(sdkCallback,false);
        }
    }


    /**
     * The synchronous form returns MainPresenter's MainBean, while sendCmdCallback reports through
     * an ISDKTaskCallback instead.
     */
    protected MainBean sendCommand(int code, String msg) {
        return mainPresenter.sendCommand(code, msg);
    }

    protected void sendCmdCallback(int code, String msg,ISDKTaskCallback taskCallback){
        mainPresenter.sendCmdCallback(code, msg,taskCallback);
    }




    /**
     * Adds the host app's package name, read from the stored context, to the speech request.
     */
    protected void startTTS(String text,YYDRobotSDK.SynthesizerCallback synthesizerCallback) {
        mainPresenter.startTTS(text,mContext.getPackageName(),synthesizerCallback);
    }

    protected void pauseTTS(){
        mainPresenter.pauseTTS();
    }

    protected void resumeTTS(){
        mainPresenter.resumeTTS();
    }

    protected void stopTTS(){
        mainPresenter.stopTTS();
    }

    protected boolean isSpeaking(){
        return mainPresenter.isSpeaking();
    }



    /**
     * A broadcast speech path separate from startTTS sends ACTION_TTS with tts_action "start" and
     * the text, and null or empty text sends nothing.
     */
    protected void startTTS_(String text) {
        if (TextUtils.isEmpty(text)) return;
        Bundle bundle = new Bundle();
        bundle.putString(TTS_ACTION_KEY, TTS_ACTION_VALUE_START);
        bundle.putString(TTS_TEXT_KEY, text);
        AppUtils.sendBroadcast(mContext, ACTION_TTS, bundle);
    }

    /**
     * Has no guard and always broadcasts the stop action, with no text.
     */
    protected void stopTTS_() {
        Bundle bundle = new Bundle();
        bundle.putString(TTS_ACTION_KEY, TTS_ACTION_VALUE_STOP);
        AppUtils.sendBroadcast(mContext, ACTION_TTS, bundle);
    }

    /**
     * Null or empty speaker sends nothing, and tts_is_online is always 0 here.
     */
    protected void changeRobotTTS(String speaker) {
        if (TextUtils.isEmpty(speaker)) return;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TTS_IS_ONLINE,0);
        bundle.putString(KEY_TTS_SPEAKER,speaker);
        AppUtils.sendBroadcast(mContext, ACTION_CHANGE_TTS, bundle);
    }

    /**
     * Only speaker is checked, so a null speed or pitch goes into the bundle as null.
     */
    protected void changeRobotTTS(String speaker,String speed,String pitch) {
        if (TextUtils.isEmpty(speaker)) return;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TTS_IS_ONLINE,0);
        bundle.putString(KEY_TTS_SPEAKER,speaker);
        bundle.putString(KEY_TTS_SPEED,speed);
        bundle.putString(KEY_TTS_PITCH,pitch);
        AppUtils.sendBroadcast(mContext, ACTION_CHANGE_TTS, bundle);
    }

    protected String getRobotName() {
        return mainPresenter.getRobotName();
    }
}
