/*
 * Java declarations of LED device calls, each implemented in a native library rather than here.
 */
package com.obvilix.robot.breathled.service;

public class BreathLed {
    // 加载动态库
	 static { 
	        // Runs once when the class loads; if the library is missing, an UnsatisfiedLinkError
	        // is thrown.
	        System.loadLibrary("BreathLed"); 
	    } 
	
	 public native int openDev();
	 
	 public native int closeDev();
	 
	 public native int setOnoff(String led_id, String onoff);
	 
	 public native char getOnoff(String led_id);
	 
	 public native int setColor(String led_id, String color);
	 
	 public native char getColor(String led_id);
	 
	 public native int setFreq(String led_id, String freq);
	 
	 public native char getFreq(String led_id);
}
