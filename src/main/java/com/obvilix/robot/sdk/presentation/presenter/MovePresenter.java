/*
 * Forwards motor-stop notices from broadcasts to a single MoveCallback. All of its state is
 * static, so the callback and the receiver are shared by every caller. registerMoveReceiver has to
 * run before any notice arrives, and unregisterMoveReceiver undoes it.
 */
package com.obvilix.robot.sdk.presentation.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MovePresenter {

    private static Context mContext;

    private static YYDRobotSDK.MoveCallback mMoveCallback;
    private static final String MOTOR_CALL_BACK_DATA = "com.obvilix.robot.motor.callBackData";

    private static BroadcastReceiver moveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (MOTOR_CALL_BACK_DATA.equals(action)) {

                // A missing extra gives -1, and only cmdType 3 reaches the callback. Other values
                // are ignored.
                int cmdType = intent.getIntExtra("cmdType", -1);
                // cmdType 3 means the motor has stopped
                if (null != mMoveCallback) {
                    if (cmdType == 3) {
                        mMoveCallback.onMoveStop();
                    }
                }
            }
        }
    };

    protected static void setMoveCallback(YYDRobotSDK.MoveCallback moveCallback) {
        mMoveCallback = moveCallback;

    }

    protected static void registerMoveReceiver(Context context) {
        // The application context is stored so that unregisterMoveReceiver unregisters from the
        // same context it registered with. A null context throws NullPointerException here.
        mContext = context.getApplicationContext();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(MOTOR_CALL_BACK_DATA);
        mContext.registerReceiver(moveReceiver, filter);
    }

    protected static void unregisterMoveReceiver() {
        // When register was never called, mContext is null and this call does nothing.
        if (mContext !=null) {
            mContext.unregisterReceiver(moveReceiver);
        }
    }

}
