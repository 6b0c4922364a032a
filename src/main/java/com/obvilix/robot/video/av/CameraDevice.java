/*
 * Wraps an android.hardware.Camera so that it opens a camera by index, fits the requested preview
 * size, frame rate, picture size, preview format and focus mode to what the device supports, and
 * streams preview frames through one reused buffer to a PreviewFrameCallBacker. open() gets the
 * camera and does a first fit. startPreview() fits again, applies every parameter together with
 * the stored texture and orientation, and starts streaming. close() releases the camera. The flag
 * mIsPreviewing is shared by startPreview, stopPreview, close and the picture callback. The
 * picture callback saves the JPEG to the requested file, restarts the preview and then notifies a
 * TakePictureListener.
 */
package com.obvilix.robot.video.av;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;

import com.obvilix.robot.video.comm.log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * @brief 获取预览数据
 */

public class CameraDevice implements Camera.PreviewCallback {
    private static final String TAG = "CameraDevice";
	private Camera mCamera;
	/**
	 * Index into the camera list; the constructor replaces this 0.
	 */
	private int mCameraId = 0;
	private SurfaceTexture mSurfaceTexture;

    /** 是否预览 */
	private boolean mIsPreviewing;
	
	/**
	 * 相机旋转的角度，竖屏一般为90度
	 */
	private int mCameraDisplayOrientation = 0;
	
	/** 预览视频宽度 */
	private int mVideoWidth = 640;
	/** 预览视频高度 */
	private int mVideoHeight = 480;
    /** 预览帧率 */
	private int mFrameRate = 15;
	
	/** 拍照图片宽度 */
	private int mPictureWidth = 1920;
	/** 拍照图片高度 */
	private int mPictureHeight = 1080;
	
	/** 预览缓存 */
	private byte[] mVideoBuffer;
	
	/**
	 * File name for the pending takePicture, read later by pictureCallback when the JPEG arrives,
	 * so a second takePicture before that callback replaces it.
	 */
	private String mTakePictureFileName;
	private TakePictureListener mTakePictureListener;
	
	/** 根据屏幕旋转角度和摄像头ID自适应设置DisplayOrientation */
	private boolean mAutoSetCameraDisplayRotation = false;
	
	/**
	 * Requested preview format; getCameraParams swaps in the camera's first supported format when
	 * this one is not listed.
	 */
	private Integer mPreviewFormat = ImageFormat.NV21;
	/**
	 * Requested focus mode; getCameraParams falls back to auto, then to the first supported mode.
	 */
	private String mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
	
	/**
	 * Receives the bytes of each preview frame from onPreviewFrame.
	 */
	private PreviewFrameCallBacker mPreviewFrameCallBacker;

    /**
     * 构造函数
     */
	public CameraDevice() {
		// Defaults to the last camera; with 2 cameras this is index 1. With no cameras it is -1,
		// which open() rejects in its range check.
		mCameraId = Camera.getNumberOfCameras() - 1;
	}
	
	/**
	 * 打开相机
	 */
	public void open() {
		open(mCameraId);
	}
	
	/**
	 * 打开相机
	 * @param cameraId 相机ID
	 */
	@SuppressLint("NewApi")
	public void open(int cameraId) {
		log.d(TAG, "open()");
		
		int cameraCount = Camera.getNumberOfCameras(); // get cameras number
		
		log.d(TAG, "Camera count: " + cameraCount);
		
		// Both failure paths return without calling Camera.open, so mCamera keeps its previous
		// value.
		if ( cameraCount <= 0 ) {
			log.e(TAG, "Not found camera !");
	        return ;
	    }
		
		if ( cameraId < 0 || cameraId >= cameraCount ) {
			log.e(TAG, "cameraId error, cameraId: " + cameraId);
			return;
		}
		
		if ( mCameraId != cameraId) {
		    mCameraId = cameraId;
		}
		mCamera = Camera.open(mCameraId );
		
		log.d(TAG, "cameraId: " + mCameraId);
		
		// Requested video size, frame rate and picture size are snapped to supported values here,
		// and again when the preview starts, so setters called after open take effect then.
		getCameraParams();
		
		// Sized at 1.5 bytes per pixel (a full luma plane plus quarter-size interleaved chroma, as
		// in NV21); for example 640x480 gives 460800 bytes.
		mVideoBuffer = new byte[mVideoWidth * mVideoHeight * 3 / 2];
	}
	
    /**
     * 关闭相机
     */
	public void close() {
	    log.d(TAG, "close");
	    if(mCamera != null) {
	    	mCamera.setPreviewCallback(null);
		    mCamera.stopPreview();
		    
		    mIsPreviewing = false;
		    
		    mCamera.release();
		    mCamera = null;
	    }
	}
	
	/**
	 * 切换相机
	 */
	public void switchCamera() {
	    log.d(TAG, "switchCamera()");
	    int nCameraId = 0;
	    int cameraCount = Camera.getNumberOfCameras();
	    
        // Steps to the next index and wraps to 0 after the last one, so with 3 cameras the ids go
        // 0, 1, 2, 0. With a single camera the next id equals the current one, and nothing is
        // reopened.
        if ( mCameraId >= cameraCount - 1 ) {
        	nCameraId = 0;
        } else {
        	nCameraId = mCameraId + 1;
        }
	    
        if ( nCameraId != mCameraId ) {
        	close();
        	open(nCameraId);
        	
        	// Preview is started even if it was not running before the switch; close() cleared
        	// mIsPreviewing, so startPreview is not skipped, and it fits the parameters to the new
        	// camera.
        	startPreview();
        }
	}
	
	/**
	 * 取相机预览宽度
	 * @return 宽度
	 */
	public int getVideoWidth() {
		return mVideoWidth;
	}
	
	/**
	 * 取相机预览高度
	 * @return 高度
	 */
	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	/**
	 * 设置相机预览分辨率
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setVideoSize(int width, int height) {
		// Only stored; the next fit may snap it to a supported size, so getVideoWidth can
		// afterwards return a different value than the one set here.
		mVideoWidth = width;
		mVideoHeight = height;
	}
	
	/**
	 * 设置预览帧率，设置此参数后需要重新打开相机生效
	 * @param frameRate 帧率
	 */
	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}
	
	/**
	 * 取拍照图片宽度
	 * @return 宽度
	 */
	public int getPictureWidth() {
		return mPictureWidth;
	}
	
	/**
	 * 取拍照图片高度
	 * @return 高度
	 */
	public int getPictureHeight() {
		return mPictureHeight;
	}
	
	/**
	 * 设置拍照分辨率
	 * @param width 宽度
	 * @param height 高度
	 */
	public void setPictureSize(int width, int height) {
		mPictureWidth = width;
		mPictureHeight = height;
	}
	
	/**
	 * 设置预览帧回调器
	 * @param previewFrameCallBacker 预览帧回调
	 */
	public void setPreviewFrameCallBacker(PreviewFrameCallBacker previewFrameCallBacker) {
		mPreviewFrameCallBacker = previewFrameCallBacker;
	}
	
	/**
	 * 取预览旋转角度
	 * @return 旋转角度
	 */
	public int getCameraDisplayOrientation() {
		return mCameraDisplayOrientation;
	}
	
	/**
	 * 设置预览旋转角度，在预览前或预览中调用此函数均有效
	 * @param orientation 旋转角度
	 */
	public void setCameraDisplayOrientation(int orientation) {
		mCameraDisplayOrientation = orientation;
		// With a camera open, the angle takes effect at once; otherwise setCameraParams applies
		// the stored value when the preview starts.
		if ( mCamera != null ) {
			mCamera.setDisplayOrientation(mCameraDisplayOrientation);
		}
	}

	/**
	 * 根据屏幕旋转角度和摄像头ID自适应设置预览旋转角度
	 * @param rotation 屏幕旋转角度，从0开始累加，每次加1，范围为0~3
	 */
	public void setCameraDisplayRotation(int rotation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Uses mCameraId, so the result matches the camera opened last; after switchCamera this
		// must be called again.
		Camera.getCameraInfo(mCameraId, info);
	    int degrees = rotation * 90;
	    
	    int result = 0;
	    
	    // Front camera with sensor orientation 270 and rotation 0: 270 % 360 = 270, then (360 -
	    // 270) % 360 = 90. The subtraction undoes the mirrored front preview.
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    	// compensate the mirror
	    	result = (info.orientation + degrees) % 360;
	    	result = (360 - result) % 360;  
	    } else {  // back-facing
	    	// Back camera with sensor orientation 90 and rotation 1: (90 - 90 + 360) % 360 = 0.
	    	// Adding 360 keeps the result non-negative.
	    	result = (info.orientation - degrees + 360) % 360;
	    }
	    
	    log.d(TAG, "setCameraDisplayRotation(), rotation: " + rotation + ", info.orientation: " + info.orientation + ", degrees: " + degrees +
	    	", CameraDisplayOrientation: " + result);
	    
	    setCameraDisplayOrientation(result);
	}
	
	/**
	 * 是否根据屏幕旋转角度和摄像头ID自适应设置预览旋转角度
	 * @return 是否自适应设置
	 */
	public boolean isAutoSetCameraDisplayRotation()
	{
		return mAutoSetCameraDisplayRotation;
	}
	
	/**
	 * 设置是否根据屏幕旋转角度和摄像头ID自适应设置预览旋转角度
	 */
	public void setAutoSetCameraDisplayRotation(boolean autoSetCameraDisplayRotation)
	{
		mAutoSetCameraDisplayRotation = autoSetCameraDisplayRotation;
	}

	/**
	 * 取当前相机是否支持指定预览格式，如果支持，则返回myFormat，
	 * 否则返回相机支持的预览格式中的第一个
	 * @param myFormat 指定预览格式
	 * @return 支持的格式
	 */
	private Integer getAvailablePreviewFormat(int myFormat) {
		// Needs an open camera. If the list is null or empty, the requested format is returned
		// unchanged and is later passed to setPreviewFormat as it is.
		List<Integer> formats = mCamera.getParameters().getSupportedPreviewFormats();
		if ( formats == null || formats.size() == 0) {
			log.e(TAG, "getSupportedPreviewFormats error");
			return myFormat;
		}
		
		if ( formats.contains(myFormat) ) {
			return myFormat;
		} else {
			return formats.get(0);
		}
	}

    /**
     * 取相机参数，并设置预览帧率、视频大小和拍照大小
     */
	private void getCameraParams() {
		log.d(TAG, "getCameraParams()");
		
		// Must run with mCamera open; open() calls it right after Camera.open, and startPreview
		// reaches it only when mCamera is not null.
		Camera.Parameters params = mCamera.getParameters();
		
		List<Camera.Size> lstPreviewSize = params.getSupportedPreviewSizes();
		CameraUtils.printSizeList("Camera SupportedPreviewSizes:", lstPreviewSize);
		
		//取一个最优的预览分辨率
		Camera.Size previewSize = CameraUtils.getOptimalSize(lstPreviewSize, mVideoWidth, mVideoHeight);
		// The fitted size replaces the requested fields, so later fits start from the previous
		// result and not from the original request.
		mVideoWidth = previewSize.width;
		mVideoHeight = previewSize.height;
		
		//取一个最优的预览帧率
		List<Integer> lstFrameRates = params.getSupportedPreviewFrameRates();
		CameraUtils.printValueList("Camera SupportedPreviewFrameRates:", lstFrameRates);
		// When every supported rate is above the request, e.g. {24, 30} with 15 requested, this
		// is 0 and the lowest supported rate is taken.
		mFrameRate = CameraUtils.getOptimalValue(lstFrameRates, mFrameRate);
		if (mFrameRate == 0 && lstFrameRates.size() > 0) {
			mFrameRate = lstFrameRates.get(lstFrameRates.size() - 1);
		}
		
		List<Camera.Size> lstPictureSize = params.getSupportedPictureSizes();
		CameraUtils.printSizeList("Camera SupportedPictureSizes:", lstPictureSize);
		
		//取一个最优的拍照分辨率
		Camera.Size pictureSize = CameraUtils.getOptimalSize(lstPictureSize, mPictureWidth, mPictureHeight);
		// Same replacement for the picture size, which is set on the parameters in
		// setCameraParams.
		mPictureWidth = pictureSize.width;
		mPictureHeight = pictureSize.height;
		
		//获取相机支持的预览格式
		CameraUtils.printSupportPreviewFormats(params);
		mPreviewFormat = getAvailablePreviewFormat(mPreviewFormat);
		
		//获取相机支持的聚焦模式
		CameraUtils.printSupportFocusModes(params);
		
		List<String> focusModes = params.getSupportedFocusModes();
		
		// Keeps the requested mode if it is supported, else uses auto, else the first supported
		// mode; the final auto branch runs only when the list is empty.
		if ( !focusModes.contains(mFocusMode) ) {
			if ( focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ) {
				mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			} else if ( focusModes.size() > 0) {
				mFocusMode = focusModes.get(0);
			} else {
				mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			}
		}
	}
	
    /**
     * 设置相机参数，包括采集视频大小、采集帧率、预览格式、拍照大小等
     */
	private void setCameraParams() {
		log.d(TAG, "setCameraParams()");
		// Fits again first, so setters called after open are honoured, and the buffer is
		// reallocated to the fitted preview size before it is queued.
		getCameraParams();
		mVideoBuffer = new byte[mVideoWidth * mVideoHeight * 3 / 2];
		
        Camera.Parameters params = mCamera.getParameters();
        
        params.setPreviewSize(mVideoWidth, mVideoHeight);
        params.setPreviewFrameRate(mFrameRate);

        log.d(TAG, "set PreviewSize: " + mVideoWidth + " x " + mVideoHeight);
        log.d(TAG, "set FrameRate: " + mFrameRate);
        
        // 打印相机支持的预览帧率范围
        List<int[]> range = params.getSupportedPreviewFpsRange();
        for (int i = 0; i < range.size(); i++) {
            log.d(TAG, "fps range[" + i + "]:");
            int[] r = range.get(i);
            for (int j = 0; j < r.length; j++) {
                log.d(TAG, " " + r[j]);
            }
        }
        
        // A single buffer is queued and onPreviewFrame re-queues it after each frame, so the
        // camera refills the same array; data a consumer keeps past the callback is overwritten by
        // the next frame.
        mCamera.addCallbackBuffer(mVideoBuffer);
        mCamera.setPreviewCallbackWithBuffer(this);
        
        // Picture size, format, preview format and focus mode are only set on the params object;
        // none of them reach the camera until setParameters below.
        params.setPictureSize(mPictureWidth, mPictureHeight);
	    params.setPictureFormat(ImageFormat.JPEG);
	    
	    log.d(TAG, "set PictureSize: " + mPictureWidth + " x " + mPictureHeight);
	    
	    // 预览格式
	    params.setPreviewFormat(mPreviewFormat);
	    
	    // 聚焦模式
	    params.setFocusMode(mFocusMode);
	    
	    // If setPreviewTexture throws, the display orientation is skipped, but the parameters are
	    // still applied.
	    try {
	    	mCamera.setPreviewTexture(mSurfaceTexture);
			mCamera.setDisplayOrientation(mCameraDisplayOrientation);
	    	log.d(TAG, "setDisplayOrientation: " + mCameraDisplayOrientation);
		} catch (IOException e) {
			log.e(TAG, "setPreviewDisplay error: " + e);
		}
	        
        // Applies every collected parameter at once; the camera throws a RuntimeException here if
        // it rejects any value.
        mCamera.setParameters(params);
        
        // 读回实际生效的参数
        params = mCamera.getParameters();
        log.d(TAG, "Real PreviewSize: " + params.getPreviewSize().width + " x " + params.getPreviewSize().height);
        log.d(TAG, "Real Framerate: " + params.getPreviewFrameRate());
        
		log.d(TAG, "Real PictureSize: " + params.getPictureSize().width + " x " + params.getPictureSize().height);
	    
	    log.d(TAG, "Real PreviewFormat: " + CameraUtils.getPreviewFormatString(params.getPreviewFormat()));
	    
	    log.d(TAG, "Real FocusModes: " + params.getFocusMode());
	    
		CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(mCameraId, info);
		log.d(TAG, "Use, camera " + info.facing + ", " + (info.facing == CameraInfo.CAMERA_FACING_FRONT ? "CAMERA_FACING_FRONT" : "CAMERA_FACING_BACK"));
	}
    
	/**
	 * 设置纹理
	 * @param surfaceTexture 纹理
	 */
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		 mSurfaceTexture = surfaceTexture;
	}
	
	/**
	 * 开始预览
	 */
	public void startPreview() {
        // Repeated calls do nothing while the preview runs; after stopPreview, the next call fits
        // and applies all parameters again.
        if ( mIsPreviewing == false && mCamera != null ) {
        	setCameraParams();
        	
        	mCamera.startPreview();
        	
            mIsPreviewing = true;
        }
	}
	
	/**
	 * 停止预览
	 */
	public void stopPreview() {
		// Leaves the camera open and the callback registered, so startPreview can resume.
		if ( mIsPreviewing && mCamera != null) {
			mCamera.stopPreview();
			
			mIsPreviewing = false;
		}
	}
	
	/**
	 * 取相机对象
	 * @return 相机对象
	 */
	public Camera getCamera() {
		return mCamera;
	}
	
	public int getCameraId() {
		return mCameraId;
	}
	
	/**
	 * 取相机参数对象
	 * @return 相机参数，相机未打开时为null
	 */
	public Camera.Parameters getParams() {
		if ( mCamera != null ) {
			return mCamera.getParameters();
		}
		
		return null;
	}
	
	/**
	 * 取相机信息对象
	 * @return 相机信息
	 */
	public Camera.CameraInfo getInfo() {
		Camera.CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(mCameraId, info);
	    
	    return info;
	}

	/**
	 * Receives the queued mVideoBuffer. After handing it to the listener, the method re-queues the
	 * buffer, and without that step the buffered callbacks stop after the first frame.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 将原始数据通过监听者传递出去
        if (null != data && null != mPreviewFrameCallBacker)
        {
            mPreviewFrameCallBacker.onPreviewFrame(data);
        }

        // 将原始数据缓存通知Camera准备接收下一帧
        mCamera.addCallbackBuffer(mVideoBuffer);
	}
	
	/**
	 * 拍照
	 * @param filename 文件路径
	 */
	public void takePicture(String filename){
		log.d(TAG, "takePicture");
		
		// The name is stored even when the preview is not running; in that case no picture is
		// taken and the listener is never called.
		mTakePictureFileName = filename;
		if ( mIsPreviewing && mCamera != null) {
			mCamera.takePicture(shutterCallback, rawCallback, pictureCallback);
		}
	}
	
	ShutterCallback shutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
			log.d(TAG, "onShutter");
		}
	};
	
	PictureCallback rawCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			log.d(TAG, "rawCallback onPictureTaken");
		}
	};
	
	PictureCallback pictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera paramCamera) {
			log.d(TAG, "pictureCallback onPictureTaken");
			
			Bitmap bitmapData = null;
			
			// If data is null, nothing is decoded or saved, but the preview is still restarted
			// below and the listener is still notified.
			if (data != null) {
				bitmapData = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				paramCamera.stopPreview();
				mIsPreviewing = false;
			}
			
			if ( bitmapData != null ) {
				// The boolean from saveBitmap is not checked, so the listener gets the file name
				// whether or not the write succeeded.
				saveBitmap(mTakePictureFileName,bitmapData, Bitmap.CompressFormat.JPEG) ;
			}
			
			// 拍照后恢复预览
			paramCamera.setPreviewCallbackWithBuffer(CameraDevice.this);
			// Preview restarts so frames keep reaching mPreviewFrameCallBacker after a shot, and
			// mIsPreviewing is set back to match.
			paramCamera.startPreview();
	    	mIsPreviewing = true;
			
			if ( mTakePictureListener != null ) {
				mTakePictureListener.onTakePictureFinished(mTakePictureFileName);
			}
		}
	};
	
	/**
	 * 设置拍照结束监听器
	 * @param takePictureListener 拍照结束监听器
	 */
	public void setTakePictureListener(TakePictureListener takePictureListener) {
		mTakePictureListener = takePictureListener;
	}
	
	/**
	 * Returns true only when compress, flush and close all finish without an exception; quality
	 * 100 is the highest JPEG setting.
	 */
	private static boolean saveBitmap(String filename, Bitmap bitmap, CompressFormat shotPicFormat) 
	{		
		log.d(TAG, "save bitmap to:"+filename);
		
		boolean bRet = false;
        
		FileOutputStream fout;
		try {
			// Creates or truncates the file; a missing parent directory ends in
			// FileNotFoundException and a false result.
			fout = new FileOutputStream(filename);
			BufferedOutputStream bos = new BufferedOutputStream(fout);  
			bitmap.compress(shotPicFormat, 100, bos);
			bos.flush();
			bos.close();
			bRet = true;
		} catch (FileNotFoundException e) {
			log.e(TAG, "save bitmap error:" + e);
			bRet = false;
		} catch (IOException e) {
			log.e(TAG, "save bitmap error:" + e);
			bRet = false;
		}
		

		return bRet;
	} 
}
