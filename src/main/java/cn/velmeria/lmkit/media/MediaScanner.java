/*
 * Has the system media scanner index a list of paths one at a time over a single connection. start
 * connects, and each completion goes to the caller's listener before the next path is sent. After
 * the last path the connection closes and the field is cleared, so start can run again. A start
 * call during a running scan is ignored, and stop ends a connected scan early.
 */
package cn.velmeria.lmkit.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
	private Context mContext;
	private MediaScannerConnection mMediaScannerConn;
	
	public MediaScanner(Context context) {
		mContext = context;
	}
	
	public void start(final String[] paths, final MediaScannerConnection.OnScanCompletedListener listener) {
		if (mMediaScannerConn != null)
			return;
		
		mMediaScannerConn = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {
			private int mNext;
			
			@Override
			public void onScanCompleted(String path, Uri uri) {
				if (listener != null) {
					listener.onScanCompleted(path, uri);
				}
				
				// Sending the next path only after a completion keeps exactly one scan in flight.
				scanNextPath();
			}

			@Override
			public void onMediaScannerConnected() {
				scanNextPath();
			}
			
			private void scanNextPath() {
				// Once stop has cleared the field, late callbacks end here and nothing more is
				// scanned.
				if (mMediaScannerConn == null)
					return;
				// An empty array disconnects as soon as the connection is made.
				if (mNext >= paths.length) {
					mMediaScannerConn.disconnect();
					mMediaScannerConn = null;
					return;
				}
				
				mMediaScannerConn.scanFile(paths[mNext], null);
				mNext++;
			}
		});
		mMediaScannerConn.connect();
	}
	
	public void stop() {
		if (mMediaScannerConn != null && mMediaScannerConn.isConnected()) {
			mMediaScannerConn.disconnect();
			mMediaScannerConn = null;
		}
	}
}
