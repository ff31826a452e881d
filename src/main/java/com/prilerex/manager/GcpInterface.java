/*
 * Puts a one-time open step in front of inherited drawing-session calls. openClient loads the
 * shared libraries, initialises the interface with a GcpCallbackInterface and then sets
 * mclientOpen. Each action checks that flag first and returns false, or does nothing, until
 * opening succeeds.
 */
package com.prilerex.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;

public class GcpInterface extends GCPJNIInterface
{
	private boolean mclientOpen = false;

	public boolean openClient(GcpCallbackInterface client, String libPath,
			int serverId,Context context,String zonename) {
		if(mclientOpen)
		{
			return false;
		}
		// Failures of the three support libraries are only logged. Only a failed gcp load or
		// initInterface stops the open, and it leaves mclientOpen false so the open can be
		// retried.
		if(!loadLib(libPath, "gnustl_shared")) Log.d("gcp", "load gnustl_shared failed");
		if(!loadLib(libPath, "commonutils")) Log.d("gcp", "load commonutils failed");
		if(!loadLib(libPath, "neteventutils")) Log.d("gcp", "load neteventutils failed");
		if(!loadLib(libPath, "gcp")) {
			Log.d("gcp", "load gcp failed");
			return false;
		}
		if (!initInterface(client, serverId, context, zonename))
		{
			Log.d("gcp", "initInterface failed");
			return false;
		}
		mclientOpen = true;
		return true;

	}
	/**
	 * Tries three places in order and stops at the first success: libPath plus the file name, the
	 * system library path by bare name, then /system/lib. libPath is joined directly, so
	 * "/data/app/lib/" with "gcp" gives "/data/app/lib/libgcp.so".
	 */
	private boolean loadLib(String libPath, String libName) {
		String libFullName = "lib" + libName + ".so";
		try {
			System.load(libPath + libFullName);
		} catch (Throwable e) {
			Log.d("gcp", "load gcp lib faild:" + libPath + libFullName);
			try {
				System.loadLibrary(libName);
			}catch (Throwable e2){
				Log.d("gcp", "loadLibrary gcp lib faild:" + libName);
				try {
					System.load("/system/lib/" + libFullName);
				}catch (Throwable e3){
					Log.d("gcp", "load gcp lib faild:/system/lib/" + libFullName);
					return false;
				}
			}
		}
		return true;
	}

	public boolean StartGraffiti(int userId, String pptDesc,int roleType,String password)
	{
		if(!mclientOpen)
			return false;
		return startGraffiti(userId, pptDesc,roleType,password);
	}
	
	public boolean StopGraffiti() {
		if(!mclientOpen)
		{
			return false;
		}
		return stopGraffiti();
	}
	
	public boolean DrawLine(long lineId, int color, int errorcode,
			ArrayList<PointF> line) {
		if(!mclientOpen)
		{
			return false;
		}
		return drawLine(lineId, color,errorcode,line);
	}

	public boolean UndoLastline(int lineId) {
		if(!mclientOpen)
		{
			return false;
		}
		return undoLastline(lineId);
	}
	
	public boolean ClearCanvas(int lineId) {
		if(!mclientOpen)
		{
			return false;
		}
		return clearCanvas(lineId);
	}
	
	/**
	 * Leaves mclientOpen true, so openClient still returns false afterwards.
	 */
	public void DisconnectGds() {
		if(!mclientOpen)
		{
			return;
		}
		disconnectGds();
		return;
	}	
	
	public void ReconnectGds() {
		
	}	
}
