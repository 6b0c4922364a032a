/*
 * Static API that turns app calls into numeric command codes with string payloads and passes them
 * through the SDKPresenter singleton to its MainPresenter, which also carries the speech calls.
 * Movement-stop notices go through MovePresenter and face expressions through FacePresenter. A
 * typical order is init, then setSDKCallback or setMoveCallback, then commands, then destroy.
 * Numbers and booleans become payload text by concatenation with "". Query methods read the reply
 * bean's cmd or msg field and fall back to -1 or null when the reply is null.
 */
package com.obvilix.robot.sdk.presentation.presenter;

import android.content.Context;

import com.obvilix.robot.brain.system.ISDKTaskCallback;
import com.obvilix.robot.brain.system.MainBean;
import com.obvilix.robot.sdk.config.YYDRobotCode;
import com.obvilix.robot.sdk.entities.LedBean;

/**
 * Static entry point. init must run first: it sets mContext for the expression calls and creates
 * the presenter the other calls use.
 */
public class YYDRobotSDK {
    /**
     * Written only by init with a non-null context, so a later init with null keeps the earlier
     * value. Every expression call reads it.
     */
    private static Context mContext;

    /**
     * Receives the codes and messages handed back through the presenter, plus audio as a byte
     * array with a length.
     */
    public interface SDKCallback {
        void onReceive(int code, String msg);

        void onAudio(byte[] audio, int length);
    }

    public interface MoveCallback {
        void onMoveStop();
    }

    public interface InitCallback {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface SynthesizerCallback {
        void OnBegin();

        void OnPause();

        void OnResume();

        void OnComplete(Throwable error,String taskId);
    }

    /**
     * initSDK runs before the null check, so a null context is reported to initCallback by the
     * presenter; this method then returns without storing a context or registering the move
     * receiver. The receiver gets the caller's context, while mContext keeps the application
     * context.
     */
    public static void init(Context context, InitCallback initCallback) {
        SDKPresenter.getDefault().initSDK(context, initCallback);
        if (null == context) return;
        mContext = context.getApplicationContext();
        MovePresenter.registerMoveReceiver(context);
    }

    /**
     * The presenter is released first, which clears the SDK callback and unbinds the service; the
     * move receiver is unregistered afterwards.
     */
    public static void destroy() {
        SDKPresenter.getDefault().releaseSDK();
        MovePresenter.unregisterMoveReceiver();
    }

    public static void setSDKCallback(SDKCallback sdkCallback) {
        SDKPresenter.getDefault().setSDKCallback(sdkCallback);
    }

    public static void setMoveCallback(MoveCallback moveCallback) {
        MovePresenter.setMoveCallback(moveCallback);
    }


    public static MainBean sendCommand(int code, String msg) {
        return SDKPresenter.getDefault().sendCommand(code, msg);
    }

    /**
     * Unlike sendCommand, this returns nothing; any result goes to taskCallback through the
     * presenter.
     */
    protected static void sendCmdCallback(int code, String msg,ISDKTaskCallback taskCallback) {
        SDKPresenter.getDefault().sendCmdCallback(code, msg,taskCallback);
    }


    /**
     * Only 0 and 1 are sent; any other value is dropped without notice.
     */
    public static void setDriveType(int driveType) {
        if (YYDRobotCode.DRIVE_BY_TIME == driveType ||
                YYDRobotCode.DRIVE_BY_DISTANCE == driveType) {
            // A driveType of 1 goes out as the payload "1".
            sendCommand(YYDRobotCode.MOTOR_SET_DRIVE_TYPE, driveType + "");
        }
    }

    // Maps a speed of 1..100 onto the device's speed scale
    public static void setSpeed(int speed) {
        // Values outside 1..100 are ignored. Examples: 1 gives 3 (3.35 truncated), 50 gives 20,
        // 100 gives 38.
        if(speed>100||speed<1) return;
        // The cast truncates toward zero, so 0.35 steps produce repeated values: 2 and 3 both give
        // 3 (3.7 and 4.05).
        speed = (int) (3 + 0.35 * speed);
        sendCommand(YYDRobotCode.MOTOR_SET_DRIVE_SPEED, speed + "");
    }

    public static void setFallOn(boolean isFallOn) {
        // The boolean goes out as the text "true" or "false".
        sendCommand(YYDRobotCode.MOTOR_SET_FALL_SWITCH, isFallOn + "");
    }

    /**
     * Returns the reply's cmd field, or -1 when no reply comes back. The other move calls follow
     * the same rule.
     */
    public static int robotForward(int time_distance) {
        MainBean mainBean = sendCommand(YYDRobotCode.MOTOR_SET_FORWARD, time_distance + "");
        if (null != mainBean) return mainBean.getCmd();
        return -1;
    }

    public static int robotBack(int time_distance) {
        MainBean mainBean = sendCommand(YYDRobotCode.MOTOR_SET_BACK, time_distance + "");
        if (null != mainBean) return mainBean.getCmd();
        return -1;
    }

    public static int robotTurnLeft(boolean isSingleWheel, int time_distance) {
        // Single-wheel turns use code 206, otherwise 208. Turning right uses 207 and 209 in the
        // same way.
        MainBean mainBean = isSingleWheel ? sendCommand(YYDRobotCode.MOTOR_SET_LEFT, time_distance + "") :
                sendCommand(YYDRobotCode.MOTOR_SET_SPIN_LEFT, time_distance + "");
        if (null != mainBean) return mainBean.getCmd();
        return -1;
    }

    public static int robotTurnRight(boolean isSingleWheel, int time_distance) {
        MainBean mainBean = isSingleWheel ? sendCommand(YYDRobotCode.MOTOR_SET_RIGHT, time_distance + "") :
                sendCommand(YYDRobotCode.MOTOR_SET_SPIN_RIGHT, time_distance + "");
        if (null != mainBean) return mainBean.getCmd();
        return -1;
    }

    public static int robotMoveStop() {
        // Stopping sends a null payload, since no time or distance applies.
        MainBean mainBean = sendCommand(YYDRobotCode.MOTOR_SET_STOP, null);
        if (null != mainBean) return mainBean.getCmd();
        return -1;
    }


    public static String getCurAppPkgName() {
        // Returns null when there is no reply.
        MainBean mainBean = sendCommand(YYDRobotCode.GET_CUR_PKG_NAME, null);
        // Unlike the move calls, this reads the reply's msg rather than its cmd.
        if (null != mainBean) return mainBean.getMsg();
        return null;
    }

    public static String getRobotID() {
        // Same null rule as getCurAppPkgName.
        MainBean mainBean = sendCommand(YYDRobotCode.GET_ROBOT_ID_SID, null);
        if (null != mainBean) return mainBean.getMsg();
        return null;
    }

    public static String getRobotName() {
        // Asks the presenter directly instead of sending a command code.
        return SDKPresenter.getDefault().getRobotName();
    }

    public static void startFactory() {
        sendCommand(YYDRobotCode.START_FACTORY, null);
    }

    /**
     * Only frequency 2 or 4 sends anything. Priority is fixed at 9, and the bean goes out as its
     * toString text.
     */
    public static void setLedLight(boolean isOnOff, String from, int color, int frequency) {
        // The bean is built only after the frequency check, so a rejected frequency creates
        // nothing and sends nothing.
        if (YYDRobotCode.LED_TWINKLE == frequency || YYDRobotCode.LED_ALWAYS_ON == frequency) {
            LedBean ledBean = new LedBean();
            ledBean.setOnOff(isOnOff);
            ledBean.setFrom(from);
            ledBean.setColor(color);
            ledBean.setFrequency(frequency);
            ledBean.setPriority(9);
            sendCommand(YYDRobotCode.LIGHT_LED, ledBean.toString());
        }
    }

    public static void turnScreenOn() {
        sendCommand(YYDRobotCode.TURN_SCREEN_ON, null);
    }

    public static void turnScreenOff() {
        sendCommand(YYDRobotCode.TURN_SCREEN_OFF, null);
    }

    public static void shutdown() {
        sendCommand(YYDRobotCode.SHUT_DOWN, null);
    }

    public static void reboot() {
        sendCommand(YYDRobotCode.REBOOT, null);
    }

    public static void setCanUseWheel(boolean canUseWheel){
        // The flag goes out as the text "true" or "false", as in setFallOn.
        sendCommand(YYDRobotCode.SWITCH_USE_WHEEL, canUseWheel + "");
    }

    /**
     * Both wakeup calls send only their code, with a null payload.
     */
    public static void enableWakeup(){
        sendCommand(YYDRobotCode.ENABLE_WAKEUP,null);
    }
    public static void disableWakeup(){
        sendCommand(YYDRobotCode.DISABLE_WAKEUP,null);
    }



    public static void startTTS(String text) {
        // Same as the two-argument form with no callback.
        SDKPresenter.getDefault().startTTS(text,null);
    }

    public static void startTTS(String text,SynthesizerCallback synthesizerCallback) {
        SDKPresenter.getDefault().startTTS(text,synthesizerCallback);
    }

    public static void pauseTTS(){
        SDKPresenter.getDefault().pauseTTS();
    }

    public static void resumeTTS(){
        SDKPresenter.getDefault().resumeTTS();
    }

    public static void stopTTS(){
        SDKPresenter.getDefault().stopTTS();
    }

    public static boolean isSpeaking(){
        return SDKPresenter.getDefault().isSpeaking();
    }


    /**
     * Goes through the presenter's broadcast path, which uses its stored context rather than
     * MainPresenter; a null or empty speaker sends nothing.
     */
    private static void changeRobotTTS(String speaker){
        SDKPresenter.getDefault().changeRobotTTS(speaker);
    }




    protected static void startOnceExpression(String expression,boolean isFromSDCard,boolean isQuitExpression){
        // A one-shot expression: looping is off and the duration is 0.
        FacePresenter.startExpression(mContext,expression,isFromSDCard,false,0L,isQuitExpression);
    }


    /**
     * Looping is on here, and durationTime is passed through unchanged.
     */
    protected static void startLoopExpression(String expression,boolean isFromSDCard,long durationTime,boolean isQuitExpression){
        FacePresenter.startExpression(mContext,expression,isFromSDCard,true,durationTime,isQuitExpression);
    }

    protected static void startTextExpression(String expression,boolean isFromSDCard,String text,boolean isQuitExpression){
        // This overload passes text in place of the looping flag and duration.
        FacePresenter.startExpression(mContext,expression,isFromSDCard,text,isQuitExpression);
    }


    /**
     * The public forms always pass false for isFromSDCard.
     */
    public static void startOnceExpression(String expression,boolean isQuitExpression){
        FacePresenter.startExpression(mContext,expression,false,false,0L,isQuitExpression);
    }



    public static void startLoopExpression(String expression,long durationTime,boolean isQuitExpression){
        FacePresenter.startExpression(mContext,expression,false,true,durationTime,isQuitExpression);
    }

    /**
     * Uses the same stored context as the start calls, so it needs the same earlier init.
     */
    public static void stopExpression(){
        FacePresenter.stopExpression(mContext);
    }

}
