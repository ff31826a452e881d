/*
 * Checks a remote XML descriptor for a newer app build, prompts the user, downloads the APK with
 * pause and resume, and launches the installer. checkUpdate starts a CheckThread whose runCheck
 * fetches and parses the descriptor, then fills the static versionInfo, apkUrl and updateTips
 * before invoking the callback. showUpdateDialog must come after that, because its positive button
 * starts downloadApk on the HTTP thread and opens the download dialog. The download dialog's
 * updater thread reads downloadProgress every 100 ms. The downloading and downloadResumed flags
 * are shared by the downloader, the updater and the dialog buttons, and clearing downloading ends
 * both loops.
 */
package common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;

import booter.AppBootstrap;
import common.ApiUrls;
import common.access.ChannelInfo;
import common.file.FileUriHelper;
import common.model.VersionInfo;
import common.prefs.AppSettings;
import common.widget.UpdateNoticeDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {
	/**
	 * Version codes use the scheme major*100000 + minor*1000 + patch*10 that formatVersion and
	 * parseVersion apply.
	 */
	private static int localVersionCode = 0;
	private static int targetVersionCode = 0;
	private static int minVersionCode = 0;
	private static int pendingVersion = 0;
	private static boolean forceUpdate = false;
	private static UpdateNoticeDialog noticeDialog;
	private static UpdateNoticeDialog downloadDialog;
	/**
	 * Counts bytes already in the APK file plus bytes read this session. It is reset to 0 after
	 * completion or stopDownload.
	 */
	private static long downloadedBytes;
	private static boolean downloading;
	private static boolean downloadResumed = true;
	private static FileOutputStream fileStream;
	private static InputStream downloadStream;
	/**
	 * A percentage from 0 to 100, written by downloadApk and read by the progress updater.
	 */
	private static int downloadProgress;
	private static CheckThread checkThread;
	private static ProgressBar progressBar;
	private static TextView progressText;
	private static Button pauseButton;
	/**
	 * Built by runCheck and shown as the message in both dialogs, so it is empty until a check has
	 * run.
	 */
	private static String updateTips = "";
	private static VersionInfo versionInfo;
	private static boolean appExiting = false;
	/**
	 * Taken from the descriptor's force flag in the channel-80001 branch, and appended to both the
	 * download URL and the local file name.
	 */
	private static int enterpriseVersionSuffix = 0;
	private static String apkUrl = "";


	public interface UpdateCallback {
		void onVersionChecked(VersionInfo versionInfo);
	}

	public static void setLocalVersionCode(int versionCode) {
		VersionManager.localVersionCode = versionCode;
	}

	public static String getVersionName() {
		return formatVersion("", localVersionCode);
	}

	public static int getLocalVersionCode() {
		return localVersionCode;
	}

	public static int getTargetVersionCode() {
		return targetVersionCode;
	}

	public static void setTargetVersionCode(int targetVersionCode) {
		VersionManager.targetVersionCode = targetVersionCode;
	}

	public static void setPendingVersion(int pendingVersion) {
		VersionManager.pendingVersion = pendingVersion;
	}

	public static void setForceUpdate(boolean forceUpdate) {
		VersionManager.forceUpdate = forceUpdate;
	}

	public static int getMinVersionCode() {
		return minVersionCode;
	}

	public static void setMinVersionCode(int minVersionCode) {
		VersionManager.minVersionCode = minVersionCode;
	}

	/**
	 * The context argument is ignored in favour of the app context. The callback runs on
	 * CheckThread, not on the UI thread.
	 */
	public static void checkUpdate(Context context, UpdateCallback updateCallback) {
		checkThread = new CheckThread(AppUtils.getContext(), updateCallback);
		checkThread.start();
	}


	public static void cancelCheck() {
		try {
			if (checkThread != null)
				checkThread.interrupt();
		} catch (Exception e) {
			logInfo(e.toString());
		}
	}

	/**
	 * If either argument is null it returns without ever calling the callback.
	 */
	private static void runCheck(Context context, UpdateCallback updateCallback) {
		if (context == null || updateCallback == null)
			return;

		if (ChannelInfo.getChannelId() != 80001) {
			versionInfo = fetchVersionInfo(context);
			if (versionInfo == null) {
				updateCallback.onVersionChecked(null);
				return;
			}
			apkUrl = versionInfo.getUrl();
			long apkSize = versionInfo.getApkSize();
			// A size of 0 in the XML triggers a remote Content-Length probe. That probe returns -2
			// on failure, which is clamped to 0.
			if (apkSize == 0) {
				apkSize = getRemoteFileLength(); // 当检测version.XML文件获取不到apk长度时，获取文件时获取文件长度
				if (apkSize < 0) {
					apkSize = 0;
				}
			}
			// The descriptor values are persisted only when the stored code differs from the local
			// one or is still unset (0).
			int newVersionCode = AppSettings.getNewVersionCode();
			if (newVersionCode != localVersionCode || newVersionCode == 0) {
				AppSettings.setNewVersionCode(localVersionCode);
				AppSettings.setNewVersionName(formatVersion("", localVersionCode));
				AppSettings.setLimitVersion(targetVersionCode);
				AppSettings.setApkSize(apkSize);
				AppSettings.setFeature(versionInfo.getFeature());
				AppSettings.setMd5(versionInfo.getMd5());
			}
			String feature = versionInfo.getFeature();
			String md5 = versionInfo.getMd5();
			// versionInfo is replaced by a reduced object holding only the local code, feature,
			// size and md5. apkUrl was captured above, so the URL is not lost.
			versionInfo = new VersionInfo(localVersionCode, feature, apkSize, md5);
			// The size is shown in MB with two decimals, so 5242880 bytes reads as "5.00".
			updateTips = String.format(context.getString(R.string.update_normal_tips),
					VersionManager.formatVersion("", versionInfo.getVersionCode()),
					String.format("%.2f", versionInfo.getApkSize() / 1024F / 1024F));
			if (versionInfo.getFeature() != null && !feature.equals("")) {
				updateTips += "\n" + feature;
			}
		} else {
			versionInfo = fetchVersionInfo(context);
			if (versionInfo != null) {
				enterpriseVersionSuffix = versionInfo.getForceFlag();
				// The download URL is the descriptor URL, then the flag value, then ".apk". With
				// flag 3 the URL ends in "3.apk".
				apkUrl = versionInfo.getUrl() + enterpriseVersionSuffix + ".apk";
				updateTips = String.format(context.getString(R.string.update_enterprise_tips),
						versionInfo.getForceFlag(),
						String.format("%.2f",
								versionInfo.getApkSize() / 1024F / 1024F));
				if (versionInfo.getFeature() != null && !versionInfo.getFeature().equals("")) {
					updateTips += "\n" + versionInfo.getFeature();
				}
			}
		}

		// In the channel-80001 branch a failed fetch reaches this line with versionInfo null.
		updateCallback.onVersionChecked(versionInfo);
	}

	static class CheckThread extends Thread {
		private Context context;
		private VersionManager.UpdateCallback callback;

		public CheckThread(Context context, VersionManager.UpdateCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		public void run() {
			runCheck(context, callback);
		}
	}

	public static void showUpdateDialog(final Activity activity, final VersionInfo info) {
		UpdateNoticeDialog.Builder builder = new UpdateNoticeDialog.Builder(activity);
		builder.setTitle(null);
		builder.setTheme(R.layout.common_notice_dialog);
		builder.setMessage(updateTips);
		// The user can dismiss the notice only when minVersionCode exceeds targetVersionCode.
		builder.setCancelable(minVersionCode > targetVersionCode);
		builder.setPositiveButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.cancel();
				startDownload(activity, info);
				showDownloadDialog(activity);
				if (noticeDialog != null && noticeDialog.isShowing())
					noticeDialog.cancel();
				noticeDialog = null;
			}
		});

		builder.setCloseButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If minVersionCode is below targetVersionCode, closing the notice exits the app;
				// otherwise it only dismisses.
				if (minVersionCode < targetVersionCode) {
					exitApp();
				} else {
					if (noticeDialog != null && noticeDialog.isShowing())
						noticeDialog.cancel();
				}
				noticeDialog = null;
			}
		});

		if (noticeDialog != null && ActivityHelper.isActivityRunning(activity))
			noticeDialog.cancel();

		noticeDialog = builder.create(R.style.NoticeDialog);
		noticeDialog.show();
	}

	private static void startDownload(Context context, VersionInfo info) {
		// When free space is short it shows a toast and starts no download.
		if (!StorageUtil.isAvailableBlocks(info.getApkSize())) {
			AppUtils.showToast(R.string.common_sdcardsize_notenough);
			return;
		}
		Dispatcher.runOnHttpThread(new Runnable() {
			@Override
			public void run() {
				downloadApk(context);
			}
		});
	}

	private static void showDownloadDialog(final Context context) {
		UpdateNoticeDialog.Builder builder = new UpdateNoticeDialog.Builder(context);
		builder.setTitle(null);
		builder.setTheme(R.layout.update_dialog_download);
		builder.setMessage(updateTips);
		builder.setCancelable(minVersionCode > targetVersionCode);
		builder.setCloseButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopDownload();
				if (minVersionCode < targetVersionCode) {
					exitApp();
				}
			}
		});

		builder.setNegativeButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopDownload();
				if (minVersionCode < targetVersionCode) {
					exitApp();
				}
			}
		});

		builder.setPauseButton(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag pauses the downloadApk read loop and the progress posting without
				// closing the connection.
				downloadResumed = !downloadResumed;
				if (downloadResumed) {
					pauseButton.setText(context.getString(R.string.update_dialog_download_pause_btn));
					pauseButton.setBackgroundResource(R.drawable.update_pause_btn_bg);
					pauseButton.setPadding(ViewHelper.dp2px(context, 40), 0, 0, 0);
				} else if (!downloadResumed) {
					pauseButton.setText(context.getString(R.string.update_dialog_download_continue_btn));
					pauseButton.setBackgroundResource(R.drawable.update_play_btn_bg);
					pauseButton.setPadding(ViewHelper.dp2px(context, 40), 0, 0, 0);
				}
			}
		});

		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.cancel();
		}
		downloadDialog = builder.create(R.style.NoticeDialog);
		downloadDialog.show();

		// The views are looked up after show(), because the dialog's content view exists only once
		// it is shown.
		progressBar = (ProgressBar) downloadDialog.findViewById(R.id.update_progress);
		progressText = (TextView) downloadDialog.findViewById(R.id.update_progress_text);
		pauseButton = (Button) downloadDialog.findViewById(R.id.pauseButton);

		progressText.setText(Html.fromHtml("已下载" + " " + " " + "<font color=\"#ff0000\">" + 0 + "%" + "</font>"));

		// This sets downloading and downloadResumed to true before downloadApk, which runs on
		// another thread, sets them as well.
		startProgressUpdater();

	}

	private static void startProgressUpdater() {

		downloading = true;
		downloadResumed = true;
		Dispatcher.runOnNewThread(new Runnable() {
			@Override
			public void run() {
				final Handler handler = new Handler(Looper.getMainLooper());
				try {
					// The loop runs until stopDownload or the end of downloadApk clears
					// downloading. UI updates are posted to the main looper because this is a
					// background thread.
					while (downloading) {
						if (downloadResumed) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(downloadProgress);
									if (downloadProgress > 0) {
										progressBar.setProgress(downloadProgress);
										progressText.setText(
												Html.fromHtml("已下载" + " " + " " + "<font color=\"#ff0000\">"
														+ downloadProgress + "%" + "</font>"));
									}
								}
							});
							Thread.sleep(100);
						}
					}
				} catch (Exception e) {
					// Any exception, including an interrupt during sleep, closes the download
					// dialog.
					downloadDialog.cancel();
				}
			}
		});

	}

	private static void stopDownload() {
		downloading = false;
		downloadResumed = false;
		// Stopping exits the app when minVersionCode is below targetVersionCode, the same rule the
		// close buttons apply.
		if (getMinVersionCode() < getTargetVersionCode()) {
			exitApp();
		}
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.cancel();
		}
		// Clearing the count means the next downloadApk call re-measures the partial file on disk.
		downloadedBytes = 0;
		downloadDialog = null;
	}

	/**
	 * Resumes into an existing partial file by asking the server for the remaining range.
	 * Verification and installation happen here, on the HTTP thread.
	 */
	private static void downloadApk(final Context context) {
		downloading = true;
		downloadResumed = true;
		File apk = null;
		try {
			File dir = new File(StoragePaths.getExternalCachePath());
			long fileLength;
			// The expected length comes from the descriptor, or from the remote Content-Length
			// probe when the descriptor gave 0.
			if (versionInfo.getApkSize() != 0) {
				fileLength = versionInfo.getApkSize();
			} else {
				fileLength = getRemoteFileLength();
			}
			String apkName ="";
			if (ChannelInfo.getChannelId() != 80001) {
				apkName = "TorveDor_" + formatVersion("", localVersionCode) + ".apk";
			}else{
				apkName = "TorveDor_" + enterpriseVersionSuffix+ ".apk";
			}
			apk = new File(dir.getAbsolutePath(), apkName);

			// The partial file's size is read through FileInputStream.available(). If it already
			// equals the expected length, both flags are cleared, so no connection opens and the
			// loop below exits at once, going straight to verification.
			if (apk.exists()) {
				FileInputStream fis = new FileInputStream(apk);
				downloadedBytes = fis.available();
				fis.close();
				if (fileLength == downloadedBytes) {
					downloading = false;
					downloadResumed = false;
				}
			} else {
				downloadedBytes = 0;
				downloadProgress = 0;
				apk.createNewFile();
			}

			int blockSize = 256;
			byte[] buffer = new byte[blockSize];
			int size;

			if (downloadResumed) {
				HttpURLConnection con = (HttpURLConnection) new URL(apkUrl).openConnection();
				con.setRequestProperty("User-Agent", "NetFox");
				// Resuming at 4096 bytes sends "bytes=4096-". The file is opened in append mode so
				// the new bytes land after the existing ones.
				con.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");
				downloadStream = con.getInputStream();

				fileStream = new FileOutputStream(apk, true);
			}

			// while paused the loop keeps waiting until resumed or stopped
			while (true) {
				if (downloadResumed) {
					size = downloadStream.read(buffer);
					if (size <= 0) {
						downloading = false;
						break;
					}
					downloadedBytes += size;
					// The percentage counts the bytes already on disk: 2621440 of 10485760 gives
					// 25.
					double p = downloadedBytes / (double) fileLength;
					double piv = p * 100;
					downloadProgress = (int) piv;
					fileStream.write(buffer, 0, size);
				}

				// This exit catches stopDownload, and the already-complete case where
				// downloadResumed was false from the start.
				if (!downloading) {
					break;
				}
			}

			// If there are more bytes than expected, the file is deleted so the next attempt
			// starts fresh. If there are fewer, the partial file is kept for a later resume.
			if (downloadedBytes > fileLength) {
				apk.delete();
				downloadProgress = 0;
				downloadedBytes = 0;
			} else if (downloadedBytes == fileLength) {
				downloadedBytes = 0;
				String fileMD5String = MD5Util.getFileMD5String(apk);
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.cancel();
				}
				// MD5 is compared, case-insensitively, only when the channel id is 0. On a
				// mismatch the APK is deleted and a toast is shown; every other channel installs
				// directly.
				if (ChannelInfo.getChannelId() == 0) {
					if (versionInfo == null || !versionInfo.getMd5().equalsIgnoreCase(fileMD5String)) {
						apk.delete();
						downloadProgress = 0;
						downloadedBytes = 0;
						AppUtils.showToast(R.string.update_analysis_apk_error);
					} else {
						installApk(context, apk);
					}
				} else {
					installApk(context, apk);
				}
			}
		} catch (Exception e) {
			// Any failure deletes the partial file, so the next attempt downloads from byte 0.
			if (apk != null && apk.exists()) {
				apk.delete();
			}
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.cancel();
			}
			logInfo(e.toString());
		} finally {
			try {
				// The static stream fields are nulled after closing, so a later download opens new
				// ones.
				if (fileStream != null) {
					fileStream.close();
					fileStream = null;
					logInfo("sFileOutputStream closed");
				}
				if (downloadStream != null) {
					downloadStream.close();
					downloadStream = null;
					logInfo("sInputStream closed");
				}
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.cancel();
				}
				downloadDialog = null;
			} catch (Exception e) {
				logInfo(e.toString());
			}

			downloading = false;
		}
	}

	private static void exitApp() {
		try {
			AppBootstrap.exitApp();
		} catch (Exception e) {
			e.toString();
			VersionManager.logInfo("VersionManager exitApp Error : " + e.toString());
		}
	}

	/**
	 * Scans the response headers from index 1 and matches either capitalisation of Content-Length.
	 * It returns -2 for a status of 400 or above, a missing header, or an exception.
	 */
	private static long getRemoteFileLength() {
		long fileLength = -2;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(apkUrl).openConnection();
			con.setRequestProperty("User-Agent", "NetFox");
			if (con.getResponseCode() >= 400) {
				return -2;
			}
			for (int i = 1; ; i++) {
				String key = con.getHeaderFieldKey(i);
				if (key == null) {
					break;
				}
				if ("Content-Length".equals(key)) {
					return Long.parseLong(con.getHeaderField(key));
				}
				if ("content-length".equals(key)) {
					return Long.parseLong(con.getHeaderField(key));
				}
			}
		} catch (Exception e) {
			logInfo(e.toString());
		}
		return fileLength;
	}

	private static VersionInfo fetchVersionInfo(Context context) {
		String url;
		if (ChannelInfo.getChannelId() != 80001) {
			// For channels other than 80001, the descriptor URL is the CDN root plus "7008/1/"
			// plus the local version code.
			url = ApiUrls.getCdnRootUrl() + "7008/1/" + localVersionCode;
		} else {
			url = ApiUrls.getSandboxBuildUrl();
		}

		logInfo("version info url req : " + url);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestProperty("Connection", "close");
			// Only status 200 is parsed. Any other status, or an I/O error, yields null, and the
			// connection is always disconnected.
			if (con.getResponseCode() == 200) {
				return parseVersionInfo(con.getInputStream(), context);
			}
			return null;
		} catch (MalformedURLException e) {
			logInfo(e.toString());
		} catch (IOException e) {
			logInfo(e.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	/**
	 * Tags are matched case-insensitively, and parsing returns as soon as a closing "android" tag
	 * is reached. On an XML or I/O error it returns null. If the document ends without that tag,
	 * whatever was filled in so far is returned.
	 */
	private static VersionInfo parseVersionInfo(InputStream is, Context context) {
		XmlPullParser parser = Xml.newPullParser();
		VersionInfo info = new VersionInfo();
		try {
			parser.setInput(is, "utf-8");

			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if ("feature".equalsIgnoreCase(tag)) {
						info.setFeature(parser.nextText());
					} else if ("md5".equalsIgnoreCase(tag)) {
						info.setMd5(parser.nextText());
					} else if ("url".equalsIgnoreCase(tag)) {
						info.setUrl(parser.nextText());
					} else if ("version".equalsIgnoreCase(tag)) {
						info.setVersionName(parser.nextText());
					} else if ("size".equalsIgnoreCase(tag)) {
						info.setApkSize(Long.parseLong(parser.nextText()));
					} else if ("build".equalsIgnoreCase(tag)) {
						info.setBuild(Integer.valueOf(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("android")) {
						return info;
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			logInfo(e.toString());
			info = null;
		} catch (IOException e) {
			logInfo(e.toString());
			info = null;
		} finally {
			if (is != null) {
				try {
					is.close();
					logInfo("inputStrean.close");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return info;
	}

	private static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the install start from a non-Activity context such as the
		// app context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri apkUri = FileUriHelper.getUriForFile(context, apk);
		AppLogger.e("openFile " + apkUri.toString());
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		// The read grant lets the package installer open the file URI produced by FileUriHelper.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * The code is split into three parts: 102030 gives 1 (102030/100000), then 2 (2030/1000), then
	 * 3 (30/10), so the result is "1.2.3". The last decimal digit is dropped.
	 */
	public static String formatVersion(String prefix, int versionCode) {
		return prefix + versionCode / 100000 + "." + versionCode % 100000 / 1000 + "." + versionCode % 100000 % 1000
				/ 10;
	}

	/**
	 * This is the inverse of formatVersion: "1.2.3" gives 100000 + 2000 + 30 = 102030. The name
	 * must hold at least three dot-separated integers.
	 */
	public static int parseVersion(String versionName) {
		String[] vs = versionName.split("\\.");
		return Integer.valueOf(vs[0]) * 100000
				+ Integer.valueOf(vs[1]) * 1000
				+ Integer.valueOf(vs[2]) * 10;
	}

	private static void logInfo(String message) {
		AppLogger.d("VersionManager", message, false);
	}

	public static boolean isVipChannel() {
		return ChannelInfo.getChannelId() == 81025;
	}

	public static boolean isOemChannel() {
		return ChannelInfo.getChannelId() == 81022 ||
				ChannelInfo.getChannelId() == 82002;
	}
}
