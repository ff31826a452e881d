/*
 * Declares the Java side of a JNI bridge in which every method is static and native, with no Java
 * body. By signature the methods cover log and crash-dump setup, a session keyed by room id with
 * one capture stream and per-user play streams, pixel-format conversion, rotation, cropping and
 * scaling of raw frame arrays, leveled log output, and a recording session fed with H.264, I420
 * and PCM data. The static initializer loads the native libraries and calls InitEnv the first time
 * the class is used, so no native method can run before that setup.
 */
package com.velmeria.video;

import com.velmeria.video.chat.LMVideoMgr;

public class VideoPortJni {

	public static native boolean InitLog(int logLevel, String logPath,
			int logRollSize);
	public static native void InitBreakpad(String strPath);
	public static native boolean Init(String roomId, int sdkAppId, int scene, long upBitRatePerSec);
	public static native void Uninit();
	public static native boolean AddPlayStream(long userId);
	public static native boolean RemovePlayStream(long userId);
	/**
	 * Java passes primitives by value, so the int[] parameters are the only route for the native
	 * side to hand back values beyond the boolean result; the caller allocates them and reads them
	 * after the call.
	 */
	public static native boolean GetPlayStreamLostRate(long userId, int[] outLostRecent, int[] outLostTotal);
	public static native int GetNetState(long userId);
	public static native void ToggleSubPlayStream(long userId, boolean enabled);
	public static native boolean GetCaptureStreamLostRate(int[] outLostRecent);
	/**
	 * pixelData is caller-owned and is filled by the native side; the frame size and dimensions
	 * come back through usedSizes, outWidth and outHeight.
	 */
	public static native boolean GetI420FrameFromStream(long userId, byte[] pixelData, int[] usedSizes, int[] outWidth, int[] outHeight);
	public static native boolean GetEncodedFrameFromStream(long userId, byte[] frameData, int[] usedSizes, int[] frameType);
	public static native boolean CreateCaptureStream(int width, int height, int frameRate, int bitRate);
	/**
	 * len gives the count of valid bytes in data, so a reused buffer larger than the frame can be
	 * passed.
	 */
	public static native void SendH264Frame(byte[] data, int len, int startType, int frameType, long ts, long frameId, int sendType);
	public static native void SendI420Frame(byte[] data, int width, int height, long frameId, long frameTs, int rotation);
	public static native void DestroyCaptureStream();
	public static native void ChangeDisplayType(long userID, int angle);
	public static native void SetUploadBitRate(int bitRatePerSec);
	/**
	 * An I420 frame of width w and height h takes w*h*3/2 bytes (a full-size Y plane plus U and V
	 * planes at quarter size), e.g. 640x480 needs 460800 bytes in dstData, while a
	 * 4-byte-per-pixel source such as ABGR needs w*h*4.
	 */
	public static native boolean ABGRToI420(byte[] srcData, byte[] dstData, int width, int height);
	public static native boolean BGRAToI420(byte[] srcData, byte[] dstData, int width, int height);
	public static native boolean RGBAToI420(byte[] srcData, byte[] dstData, int width, int height);
	public static native boolean ARGBToI420(byte[] srcData, byte[] dstData, int width, int height);
	
	/**
	 * For the 90 and 270 variants the output image is inHeight wide and inWidth high, so outData
	 * needs the same byte count as the input but a consumer must swap the dimensions.
	 */
	public static native boolean I420Rotate0(byte[] inData, int inWidth,int inHeight, byte[] outData);
	public static native boolean I420Rotate90(byte[] inData, int inWidth,int inHeight, byte[] outData);
	public static native boolean I420Rotate180(byte[] inData, int inWidth,int inHeight, byte[] outData);
	public static native boolean I420Rotate270(byte[] inData, int inWidth,int inHeight, byte[] outData);
	
	
	public static native boolean ABGRToI420CropRotate(byte[] sourceData,
			int srcWidth, int srcHeight, byte[] destData, int dstWidth,
			int dstHeight,int rotate);
	public static native boolean I420Crop(byte[] inData, int srcWidth,int srcHeight, byte[] outData,int outWidth,int outHeight);
	/**
	 * startX and startY pick the top-left corner of the dstWidth x dstHeight window taken from the
	 * srcWidth x srcHeight NV21 source.
	 */
	public static native boolean NV21ToI420CropRotate90(byte[] sourceData,
			int srcWidth, int srcHeight, byte[] destData, int dstWidth,
			int dstHeight,int startX,int startY);
	public static native boolean NV21ToI420CropRotate180(byte[] sourceData,
			int srcWidth, int srcHeight, byte[] destData, int dstWidth,
			int dstHeight,int startX,int startY);
	public static native boolean NV21ToI420CropRotate270(byte[] sourceData,
			int srcWidth, int srcHeight, byte[] destData, int dstWidth,
			int dstHeight,int startX,int startY);
	public static native boolean NV21ToI420CropRotate0(byte[] sourceData,
			int srcWidth, int srcHeight, byte[] destData, int dstWidth,
			int dstHeight,int startX,int startY);
	public static native boolean NV12ToI420CropRotate0(byte[] sourceData,
			int srcWidth, int srcHeight, byte[] destData, int dstWidth,
			int dstHeight,int startX,int startY);
	public static native boolean I420Scale(byte[] inData, int srcWidth,int srcHeight, byte[] outData,int outWidth,int outHeight);
	public static native void I420FlipHorizontal(byte[] inData, int srcWidth,
			int srcHeight, byte[] outData);
	public static native boolean I420ToARGBBytes(byte[] inData, int width,
			int height, byte[] outData );
	public static native boolean I420ToARGB(byte[] inData, int width,
			int height, int[] outData );
	
	
	/**
	 * Each level has its own entry point, and a message is passed as an already built string.
	 */
	public native static void LogFatal(String strLog);
	public native static void LogError(String strLog);
	public native static void LogWarning(String strLog);
	public native static void LogInfo(String strLog);
	public native static void LogDebug(String strLog);
	public native static void LogFine(String strLog);
	public native static void LogFinest(String strLog);


	/**
	 * The frame and PCM entry points below belong to the recording session this call starts;
	 * AudioCapture feeds RecordPCM from its read thread.
	 */
	public native static void StartRecord(String roomid, int filetype, int sid,
			int ssid, int uid, int reason, int totaltime, int bitrate,
			int resolution, String name, String roomname, String userlist,
			int starttime);
	public native static void RecordH264Frame(byte[] data, int len, long usid);
	public native static void RecordI420Frame(byte[] data, int width,
			int height, long dwPts, long usid);
	public native static void RecordPCM(byte[] audioData, int dataLen);
	public native static void StopRecord();
	public native static void PauseRecord();
	public native static void ResumeRecord();
	public native static void InitEnv();
	
	static {
		// Runs once, on first use of the class, so any native call above triggers it first;
		// LMVideoMgr is initialized before any library loads, and InitEnv runs only after all four
		// libraries are loaded, since calling a native method whose library is not loaded throws
		// UnsatisfiedLinkError.
		LMVideoMgr.getInstance();
		System.loadLibrary("lmvutils");
		System.loadLibrary("mpegutils");
		System.loadLibrary("mp4recorder");
		System.loadLibrary("video_port_jni");
		InitEnv();
	}
	

}
