/*
 * Forwards each event (graffiti start, a member's drawn line, undo, canvas clear, cache receive
 * finished, server disconnect) to the single GcpListener given to setCallBackListener.
 */
package com.prilerex.manager;

import android.graphics.PointF;

import java.util.ArrayList;

public class GcpCallbackInterface {
	private GcpListener cbListener;
	public void setCallBackListener(GcpListener listener) {
		cbListener = listener;		
	}
	/**
	 * setCallBackListener must be called before any On* method, because with no listener set each
	 * forward dereferences null and throws NullPointerException.
	 */
	public void OnStartGraffiti(int nZoneId, String szPptDesc) {		
		cbListener.onStartGraffiti(nZoneId, szPptDesc);		
	}
	public void OnMemberDrawLine(int userId, long lineId, int errorcode,
			int color, ArrayList<PointF> line) {
		cbListener.onMemberDrawLine( userId,  lineId,errorcode,
				color, line) ;		
	}
	public void OnMemberUndo(int i,long lineId) {
		cbListener.onMemberUndo(i,lineId);		
	}
	public void OnMemberClearCanvas(int i) {
		cbListener.onMemberClearCanvas(i);
	}
	public void OnCacheRecvFinish(long sessionId) {
		cbListener.onCacheRecvFinish(sessionId);
	}
	public void OnServerDisconnected() {
		cbListener.onServerDisconnected();
	}

}
