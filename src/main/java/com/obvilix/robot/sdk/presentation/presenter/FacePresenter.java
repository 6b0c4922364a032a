/*
 * Drives a separate expression app through broadcasts. Each method builds a new Intent with the
 * action INTENT_EMOTION_CHAT, adds extras under the KEY_ constants and sends it through the given
 * Context. The two startExpression overloads differ only in their extras: one carries a text, the
 * other loop settings. stopExpression sends only KEY_RESULT with ACTION_FINISH. The class keeps no
 * state, so calls are independent and can come in any order.
 */
package com.obvilix.robot.sdk.presentation.presenter;

import android.content.Context;
import android.content.Intent;

public class FacePresenter {
    /**
     * All three methods use this action string, so the receiving side tells a start request from a
     * stop request only by its extras.
     */
    public static final String INTENT_EMOTION_CHAT = "com.yydrobot.emotion.CHAT";
    public static final String KEY_RESULT = "result";
    public static final String KEY_EMOJI = "emoji";
    public static final String KEY_IS_READ_SDCARD = "isReadSdcard";
    public static final String KEY_DURATION_TIME = "durationTime";
    public static final String KEY_IS_LOOP = "isLoop";
    public static final String KEY_IS_EXIT_APP = "isExitApp";
    public static final String KEY_TEXT = "text";


    /**
     * Sent under KEY_RESULT by stopExpression. Start requests never set KEY_RESULT.
     */
    public static final String ACTION_FINISH = "finish";

    /**
     * These are the values for KEY_EMOJI. The broadcast carries the string value, not the
     * constant's name; for example, OP_ACTION_FIGHT sends "jiayou".
     */
    public static final String OP_ACTION_INIT = "init";
    public static final String OP_ACTION_AFRAID = "afraid";
    public static final String OP_ACTION_ANGRY = "angry";
    public static final String OP_ACTION_CRY = "cry";
    public static final String OP_ACTION_FIGHT = "jiayou";
    public static final String OP_ACTION_COOL = "ku";
    public static final String OP_ACTION_LAUGH = "laugh";
    public static final String OP_ACTION_LEARN = "learn";
    public static final String OP_ACTION_MENG = "meng";
    public static final String OP_ACTION_KISS = "qinqin";
    public static final String OP_ACTION_SLEEP = "sleep";
    public static final String OP_ACTION_HUNGRY = "hungry";
    public static final String OP_ACTION_INNOCENT = "innocent";
    public static final String OP_ACTION_SPEAK = "speak";
    public static final String OP_ACTION_GIDDY = "giddy";
    public static final String OP_ACTION_SHY = "shy";
    public static final String OP_ACTION_SAD = "sad";

    /**
     * 播放表情动画的方法
     *
     * @param context      播放动画的上下文环境
     * @param emoji        动画名称
     * @param isReadSdcard true 从sd卡中读取资源，false 从assets中读取资源
     * @param text         随表情一起发送的文字
     * @param isExitApp    退出app时，是否退出表情app
     */
    protected static void startExpression(Context context, String emoji, boolean isReadSdcard, String text, boolean isExitApp) {
        // The Intent names no package or component, so every receiver registered for this action
        // gets it. A null context throws NullPointerException at sendBroadcast.
        Intent intent = new Intent(INTENT_EMOTION_CHAT);
        intent.putExtra(KEY_EMOJI, emoji);
        intent.putExtra(KEY_IS_READ_SDCARD, isReadSdcard);
        // This overload sets no KEY_IS_LOOP or KEY_DURATION_TIME, so a receiver reading them gets
        // whatever default it passes to the getter.
        intent.putExtra(KEY_TEXT, text);
        intent.putExtra(KEY_IS_EXIT_APP, isExitApp);
        // sendBroadcast returns without waiting, so the caller gets no sign of whether an
        // animation started.
        context.sendBroadcast(intent);
    }

    /**
     * 播放表情动画的方法
     *
     * @param context      播放动画的上下文环境
     * @param emoji        动画名称（请参照 FacePresenter 中的 OP_ACTION_XXXX）
     * @param isReadSdcard true 从sd卡中读取资源，false 从assets中读取资源
     * @param isLoop       是否循环播放
     * @param durationTime 每段表情动画循环的时间（需要依赖循环播放，为true）
     * @param isExitApp    退出app时，是否退出表情app
     */
    protected static void startExpression(Context context, String emoji, boolean isReadSdcard, boolean isLoop, long durationTime, boolean isExitApp) {
        Intent intent = new Intent(INTENT_EMOTION_CHAT);
        intent.putExtra(KEY_EMOJI, emoji);
        intent.putExtra(KEY_IS_READ_SDCARD, isReadSdcard);
        intent.putExtra(KEY_IS_LOOP, isLoop);
        // durationTime is stored as a long extra, so the receiver has to read it with
        // getLongExtra. A read with getIntExtra would give its default. The value only counts when
        // isLoop is true.
        intent.putExtra(KEY_DURATION_TIME, durationTime);
        intent.putExtra(KEY_IS_EXIT_APP, isExitApp);
        context.sendBroadcast(intent);
    }

    /**
     * 停止表情动画的方法，关闭表情app
     *
     * @param context 表情app的上下文环境
     */
    public static void stopExpression(Context context) {
        Intent intent = new Intent(INTENT_EMOTION_CHAT);
        // Only KEY_RESULT is set here, with no emoji or flags.
        intent.putExtra(KEY_RESULT, ACTION_FINISH);
        context.sendBroadcast(intent);
    }
}
