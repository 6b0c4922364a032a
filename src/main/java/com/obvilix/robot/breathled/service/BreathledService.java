/*
 * Bound Android service that hands clients an AIDL binder, which forwards every call unchanged to
 * a single BreathLed instance so other processes can drive the LEDs. The native object is created
 * in onCreate, which the system runs before onBind, so binder calls find it already set. Return
 * codes and chars pass straight back from the native layer.
 */
package com.obvilix.robot.breathled.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obvilix.robot.breathled.aidl.BreathledController;

public class BreathledService extends Service {

	/**
	 * Set in onCreate and used by every binder method.
	 */
	private BreathLed mBreathled;
	
	//获取服务中IBinder对象并输出
	@Override
	public IBinder onBind(Intent intent) {
		return mBreathledBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mBreathled = new BreathLed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}


	/**
	 * This field initializer runs during construction, before onCreate, but its methods only
	 * dereference mBreathled when they are called.
	 */
	private BreathledController.Stub mBreathledBinder = new BreathledController.Stub() {

		@Override
		public int openDev() throws RemoteException {
			return mBreathled.openDev();
		}

		@Override
		public int closeDev() throws RemoteException {
			return mBreathled.closeDev();
		}

		
		@Override
		public int setOnoff(String Led,String onoff) throws RemoteException {
			return mBreathled.setOnoff(Led,onoff);
		}

		@Override
		public char getOnoff(String Led) throws RemoteException {
			return mBreathled.getOnoff(Led);
		}

		@Override
		public int setColor(String Led, String color) throws RemoteException {
			return mBreathled.setColor(Led,color);
		}

		@Override
		public char getColor(String Led) throws RemoteException {
			return mBreathled.getColor(Led);
		}

		@Override
		public int setFreq(String Led, String freq) throws RemoteException {
			return mBreathled.setFreq(Led,freq);
		}

		@Override
		public char getFreq(String Led) throws RemoteException {
			return mBreathled.getFreq(Led);
		}
	};


}
