/*
 * Reads a remote file's size from its Content-Length response header, returning -2 on an error
 * status, on any exception, or when the header is absent.
 */
package cn.velmeria.lmkit.utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /*获取文件的大小*/
	public static long getFileSize(String url) {
		// 建立一个URL对象
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("User-Agent", "NetFox");
			int con = conn.getResponseCode();

			if (con >= 400) {
				return -2;
			}
			// Header keys are scanned from index 1, because index 0 holds the status line and has
			// no key.
			for (int i = 1;; i++) {
				String header = conn.getHeaderFieldKey(i);
				// no more header fields
				if (header == null) {
					break;
				}
				if ("Content-Length".equals(header)
						|| "content-length".equals(header)) {
					return Long.parseLong(conn.getHeaderField(header));
				}
			}

		} catch (Exception e) {
			return -2;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return -2;
	}
}
