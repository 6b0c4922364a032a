/*
 * Binds to the remote SDK service and forwards commands, text-to-speech control and callback
 * registration to it through the ISDKService proxy in mSDKService. The ServiceConnection sets that
 * proxy when the connection arrives and clears it when the connection drops, so availability
 * changes asynchronously. Each forwarding method calls bindSDKService first and catches
 * RemoteException. getRobotName does not use the service; it reads a content provider. An
 * InitCallback only runs if it is set before a connection arrives, because the constructor already
 * starts the bind.
 */
package com.obvilix.robot.sdk.presentation.presenter;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obvilix.robot.brain.system.ISDKCallback;
import com.obvilix.robot.brain.system.ISDKService;
import com.obvilix.robot.brain.system.ISDKTaskCallback;
import com.obvilix.robot.brain.system.ITTSCallback;
import com.obvilix.robot.brain.system.MainBean;
import com.obvilix.robot.sdk.utils.LogUtils;

import java.io.UnsupportedEncodingException;

/**
 * Wraps ISDKService from package com.obvilix.robot.voice. Each call first asks to bind. While the
 * service is not connected, a call does nothing and returns null or false.
 */
public class MainPresenter {
    private static String TAG = MainPresenter.class.getSimpleName();
    private Context mContext;
    /**
     * The same connection instance is used for bindService and for unbindService, and Android
     * needs that match to release the binding.
     */
    private ServiceConnection mSDKConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface turns the raw IBinder into the typed proxy. From then on every
            // forwarding method's null check passes.
            mSDKService = ISDKService.Stub.asInterface(service);
            LogUtils.e(TAG, "SDKService Connected");
            // This runs each time a connection is delivered, not only the first time, so onSuccess
            // can fire more than once.
            if (null != initCallback) {
                initCallback.onSuccess();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes later calls skip the remote call. mBound keeps its value.
            mSDKService = null;
            LogUtils.e(TAG, "SDKService Disconnected");
        }
    };

    private ISDKService mSDKService;
    /**
     * Set once bindService has been called and cleared only in unbindSDKService, so it decides
     * whether unbinding is needed.
     */
    private boolean mBound;
    private YYDRobotSDK.InitCallback initCallback;
    /**
     * Read at the moment each audio or receive event arrives, so a later setSDKCallback changes
     * where events go without registering again.
     */
    private YYDRobotSDK.SDKCallback mSDKCallback;

    protected MainPresenter(Context context) {
        // The application context is kept so the binding outlives any one Activity. With a null
        // context nothing is bound, the forwarding methods all skip their calls, and getRobotName
        // returns null because the resulting exception is caught there.
        if (null != context) {
            mContext = context.getApplicationContext();
        }
        init();
    }

    private void init(){
        bindSDKService();

    }

    private void bindSDKService() {
        // Once the proxy is present this does nothing. Until the connection arrives, each call
        // asks Android to bind again.
        if (null != mContext && null == mSDKService) {
            Intent intent = new Intent();
            intent.setPackage("com.obvilix.robot.voice");
            intent.setAction("com.obvilix.robot.SDK");
            // BIND_AUTO_CREATE starts the service if it is not already running. The proxy only
            // shows up later, in onServiceConnected.
            mContext.bindService(intent, mSDKConn, Context.BIND_AUTO_CREATE);
            mBound = true;
            LogUtils.e(TAG, "bindSDKService");
        }
    }

    protected void setInitCallback(YYDRobotSDK.InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    /**
     * The callback is stored even when the service is not connected yet. In that case nothing is
     * registered remotely, and the call has to be made again after connecting. Registration is
     * keyed by this app's package name: true registers a new stub, and false removes the one for
     * this package.
     */
    protected void setSDKCallback(YYDRobotSDK.SDKCallback sdkCallback, boolean isUseLocal) {
        mSDKCallback = sdkCallback;
        bindSDKService();
        if (null != mSDKService) {
            try {
                if (isUseLocal) {
                    mSDKService.addCallback(mContext.getPackageName(), new ISDKCallback.Stub() {
                        @Override
                        public void onAudio(String data, int len) throws RemoteException {
                            // Null or empty audio strings are dropped before any conversion.
                            if (TextUtils.isEmpty(data)) {
                                return;
                            }
                            try {
                                if (null != mSDKCallback) {
                                    byte[] bytes = data.getBytes("ISO-8859-1");
                                    mSDKCallback.onAudio(bytes, len);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReceive(int code, String text) throws RemoteException {
                            if (null != mSDKCallback) {
                                mSDKCallback.onReceive(code, text);
                            }
                        }
                    });
                } else {
                    mSDKService.removeCallback(mContext.getPackageName());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is null when the service is not connected, when a RemoteException occurs, or when
     * the service itself returns null, and the caller can't tell these cases apart.
     */
    protected MainBean sendCommand(int cmd, String extra) {
        bindSDKService();
        if (null != mSDKService) {
            try {
                return mSDKService.sendCommand(cmd, extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns nothing. The result arrives only through the callback, which is handed to the
     * service unchanged, and it never arrives if the service is not connected.
     */
    protected void sendCmdCallback(int cmd, String extra, ISDKTaskCallback callback) {
        bindSDKService();
        if (null != mSDKService) {
            try {
                mSDKService.sendCmdCallback(cmd, extra, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This stub turns the remote TTS events into SynthesizerCallback calls. A null callback is
     * allowed, and the events are then ignored.
     */
    protected void startTTS(String toSpeech, String taskId, final YYDRobotSDK.SynthesizerCallback synthesizerCallback) {
        bindSDKService();
        if (null != mSDKService) {
            try {
                mSDKService.startTTS(toSpeech, taskId, new ITTSCallback.Stub() {
                    @Override
                    public void OnBegin() throws RemoteException {
                        if (null != synthesizerCallback) {
                            synthesizerCallback.OnBegin();
                        }
                    }

                    @Override
                    public void OnPause() throws RemoteException {
                        if (null != synthesizerCallback) {
                            synthesizerCallback.OnPause();
                        }
                    }

                    @Override
                    public void OnResume() throws RemoteException {
                        if (null != synthesizerCallback) {
                            synthesizerCallback.OnResume();
                        }
                    }

                    @Override
                    public void OnComplete(String message, String taskId) throws RemoteException {
                        if (null != synthesizerCallback) {
                            // An empty message means the speech finished normally, and the
                            // callback gets a null Throwable. A message such as "timeout" becomes
                            // a Throwable whose getMessage() is "timeout".
                            if (TextUtils.isEmpty(message)) {
                                synthesizerCallback.OnComplete(null, taskId);
                            } else {
                                synthesizerCallback.OnComplete(new Throwable(message), taskId);
                            }
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void startTTS(String toSpeech, final Runnable runnable) {
        bindSDKService();
        if (null != mSDKService) {
            try {
                // No task id is sent, and only completion is acted on. Begin, pause and resume are
                // ignored.
                mSDKService.startTTS(toSpeech, null, new ITTSCallback.Stub() {
                    @Override
                    public void OnBegin() throws RemoteException {

                    }

                    @Override
                    public void OnPause() throws RemoteException {

                    }

                    @Override
                    public void OnResume() throws RemoteException {

                    }

                    @Override
                    public void OnComplete(String message, String taskId) throws RemoteException {
                        // The runnable runs on every completion, even when the message reports an
                        // error.
                        if (null != runnable) {
                            runnable.run();
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void pauseTTS() {
        bindSDKService();
        if (null != mSDKService) {
            try {
                mSDKService.pauseTTS();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void resumeTTS() {
        bindSDKService();
        if (null != mSDKService) {
            try {
                mSDKService.resumeTTS();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopTTS() {
        bindSDKService();
        if (null != mSDKService) {
            try {
                // Unlike pauseTTS and resumeTTS, stopTTS sends this app's package name along.
                mSDKService.stopTTS(mContext.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean isSpeaking() {
        bindSDKService();
        if (null != mSDKService) {
            try {
                // The result is false both when nothing is speaking and when the service is not
                // connected.
                return mSDKService.isSpeaking();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected void unbindSDKService() {
        // Unbinds while a bind is held, also before the connection arrives. The proxy is cleared,
        // so the next call binds again.
        if (null != mContext && mBound) {
            mContext.unbindService(mSDKConn);
            mBound = false;
            mSDKService = null;
            LogUtils.e(TAG, "unbindSDKService");
        }
    }

    protected String getRobotName(){
        // This is a fixed URI on the system settings provider. Only the first row of the result is
        // read.
        final Uri uri = Uri.parse("content://com.obvilix.robot.system/settings/11");

        String robotName = null;
        Cursor cursor = null;
        try{

            ContentResolver contentResolver = mContext.getContentResolver();
            cursor = contentResolver.query(uri,null,null,null,null);

            if (cursor != null && cursor.moveToFirst()) {
                // If the robot_name column is missing, getColumnIndex returns -1 and getString
                // fails. The catch then leaves robotName null.
                robotName = cursor.getString(cursor.getColumnIndex("robot_name"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        return robotName;

    }

}
