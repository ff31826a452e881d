/*
 * Runs a fixed sequence of network and device checks on one background thread and shows each
 * result in a scrolling text view with a progress percentage. When the run ends or the user stops
 * it, the collected text is submitted through ReportApi. Each check posts its item through
 * postResult, and MessageProxy delivers it to handleMessage on the UI side. The shared running
 * flag and the worker thread reference decide whether the chain keeps going and whether a thread's
 * results are still shown. The ping step writes the files that the upload step later sends, so
 * those two steps must keep their order.
 */
package common.debug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.request.ReportApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.SyncInvoker;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ApiUrls;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationListener2;
import common.prefs.AppSettings;
import common.util.StoragePaths;
import common.util.VersionManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 网络诊断：依次执行各项网络检测，结束后提交检测结果
 */

public class NetworkDiagnosticsUI extends BaseActivity {

    /**
     * Each step has its own message id, counted up from this base. The ids are switch labels in
     * handleMessage, so they must stay distinct compile-time constants.
     */
    private final int networkTypeMsg = 0xe1;//获取网络类型
    private final int dnsMsg = networkTypeMsg + 1;//DNS解析中
    private final int timeMsg = networkTypeMsg + 2;//获取时间
    private final int ipMsg = networkTypeMsg + 3;//获取ip
    private final int locationMsg = networkTypeMsg + 4;//获取位置
    private final int clientVersionMsg = networkTypeMsg + 5;//获取客户端版本号
    private final int osVersionMsg = networkTypeMsg + 6;//获取Android系统版本号
    private final int userIdMsg = networkTypeMsg + 7;//获取用户号
    private final int loginStateMsg = networkTypeMsg + 8;//获取登录状态
    private final int baiduConnectMsg = networkTypeMsg + 9;//测试连接 www.baidu.com
    private final int siteConnectMsg = networkTypeMsg + 10;//测试连接 www.app-site.example
    private final int gatewayMsg = networkTypeMsg + 11;//测试网络可达性
    private final int pingHostMsg = networkTypeMsg + 12;//ping
    private final int proxyConnectMsg = networkTypeMsg + 13;//测试连接代理
    private final int apiConnectMsg = networkTypeMsg + 14;//测试连接API
    private final int cdnConnectMsg = networkTypeMsg + 16;//测试连接CDN
    private final int fileUploadMsg = networkTypeMsg + 17;//测试文件上传
    private final int fileDownloadMsg = networkTypeMsg + 18;//测试文件下载
    private final int cdnDownloadMsg = networkTypeMsg + 19;//测试CDN文件下载
    private final int submitMsg = networkTypeMsg + 20;//检测结束
    private final int submittedMsg = networkTypeMsg + 21;//提交日志结束
    /**
     * onCreate registers this array and onDestroy unregisters it, so an id left out here never
     * reaches handleMessage.
     */
    private int[] messageIds = new int[] {networkTypeMsg, dnsMsg, timeMsg, ipMsg, locationMsg, clientVersionMsg, osVersionMsg, userIdMsg,
            loginStateMsg, baiduConnectMsg, siteConnectMsg, gatewayMsg, pingHostMsg, proxyConnectMsg, apiConnectMsg, cdnConnectMsg, fileUploadMsg,
            fileDownloadMsg, cdnDownloadMsg, submitMsg, submittedMsg};

    private TextView resultView;
    private Button checkButton;
    private ProgressBar progressBar;
    private TextView percentView;
    /**
     * Written by the UI thread and read by the worker after every check, so it is volatile.
     * Setting it to false ends the chain after the check that is running now.
     */
    private volatile boolean running;
    /**
     * The thread of the current run. postResult and the final submit compare against it, so a
     * thread from an earlier, stopped run can neither add text nor submit.
     */
    private volatile Thread worker;
    /**
     * proxyHost, proxyPort and userOnline are copied from the launch intent in onInitData. They
     * are a snapshot from launch time, not live values.
     */
    private String proxyHost;
    private int proxyPort;
    private boolean userOnline;

    /**
     * Reads the proxy address and port and the online state from MasterManager when the caller
     * starts the screen, and passes them as intent extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, NetworkDiagnosticsUI.class);
        intent.putExtra("proxy_host", MasterManager.getMaster().getPesAddr());
        // checkProxyConnection tests the port the master reports for its proxy.
        intent.putExtra("proxy_port", MasterManager.getMaster().getPesPort());
        intent.putExtra("is_online", MasterManager.isUserOnline());
        context.startActivity(intent);
    }

    /**
     * Progress messages carry the percent in arg1 and a DiagnosticItem in obj. The submit message
     * starts the report, and the submitted message closes the waiting dialog.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case networkTypeMsg:
            case dnsMsg:
            case timeMsg:
            case ipMsg:
            case locationMsg:
            case clientVersionMsg:
            case osVersionMsg:
            case userIdMsg:
            case loginStateMsg:
            case baiduConnectMsg:
            case siteConnectMsg:
            case gatewayMsg:
            case pingHostMsg:
            case proxyConnectMsg:
            case apiConnectMsg:
            case cdnConnectMsg:
            case fileUploadMsg:
            case fileDownloadMsg:
            case cdnDownloadMsg:
                updateProgress(msg.arg1);
                appendResult((DiagnosticItem) msg.obj);
                break;
            case submitMsg:
                // The text is read here on the UI thread, before the upload moves to a new thread.
                // Whatever has been appended so far, including a partial run, is what gets
                // submitted.
                final String content = resultView.getText().toString();
                updateRunningState(false);
                showWaitingDialog(R.string.debug_network_diagnostics_submiting);
                Dispatcher.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // The feedback callback does nothing with its result, so the submitted
                        // message and toast follow whether or not the submission succeeded.
                        ReportApi.submitFeedback(content, result -> { });
                        MessageProxy.sendEmptyMessage(submittedMsg);
                    }
                });
                break;
            case submittedMsg:
                dismissWaitingDialog();
                showToast(R.string.debug_network_diagnostics_submited);
                break;
        }
        // Returns false for every id, including ids that are not listed in the switch.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usePlatformTheme();
        setContentView(R.layout.ui_network_info);
        // Registration happens before any run can start, so the first posted result is not lost.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.debug_diagnostics);

        resultView = (TextView) findViewById(R.id.check_content_view);
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
        resultView.setVisibility(View.GONE);
        checkButton = (Button) findViewById(R.id.check_network);
        // The same button starts a run or stops one, depending on running.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultView.setVisibility(View.VISIBLE);
                // Stopping clears running and submits the partial text at once. The worker then
                // returns early after its current check, without sending a second submit.
                if (running) {
                    running = false;
                    MessageProxy.sendEmptyMessage(submitMsg);
                } else {
                    // Clears the earlier report, so appendResult treats the first new item as the
                    // start of the text.
                    resultView.setText("");
                    startDiagnosis();
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.check_network_bar);
        percentView = (TextView) findViewById(R.id.check_network_percent);
    }

    @Override
    protected void onInitData() {
        proxyHost = getIntent().getStringExtra("proxy_host");
        // Without the extra, the port defaults to 0, and the proxy check then tests port 0.
        proxyPort = getIntent().getIntExtra("proxy_port", 0);
        userOnline = getIntent().getBooleanExtra("is_online", false);
        running = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        // running is cleared here too, so a worker that outlives the screen stops after its
        // current step.
        unregisterMessages(messageIds);
    }

    /**
     * Sets the flag and shows or hides the progress widgets together, so the button label always
     * matches the state.
     */
    private void updateRunningState(boolean running) {
        this.running = running;
        if (running) {
            progressBar.setVisibility(View.VISIBLE);
            percentView.setVisibility(View.VISIBLE);
            checkButton.setText(R.string.debug_network_diagnostics_stop);
        } else {
            progressBar.setVisibility(View.GONE);
            percentView.setVisibility(View.GONE);
            checkButton.setText(R.string.debug_network_diagnostics_start);
        }
    }

    /**
     * Each press starts a new thread. Clearing worker first means that an older thread that is
     * still inside a check finds itself no longer current and has its results dropped.
     */
    private void startDiagnosis() {
        updateRunningState(true);
        worker = null;
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                // worker is set on the new thread itself, so posts from this run pass the check in
                // postResult.
                worker = Thread.currentThread();
                // 每项检测返回 running，停止后不再继续后续检测
                try {
                    // Checks run strictly in this order. Any false return exits run() before the
                    // final submit, because the stop path has already submitted. An exception from
                    // any check is swallowed and falls through to the submit.
                    if (!checkNetworkType()) {
                        return;
                    }
                    if (!checkDns()) {
                        return;
                    }
                    if (!checkTime()) {
                        return;
                    }
                    if (!checkIp()) {
                        return;
                    }
                    if (!checkLocation()) {
                        return;
                    }
                    if (!checkClientVersion()) {
                        return;
                    }
                    if (!checkOsVersion()) {
                        return;
                    }
                    if (!checkUserId()) {
                        return;
                    }
                    if (!checkLoginState()) {
                        return;
                    }
                    if (!checkBaiduConnection()) {
                        return;
                    }
                    if (!checkSiteConnection()) {
                        return;
                    }
                    if (!checkGatewayReachability()) {
                        return;
                    }
                    // Must run before checkFileUpload, because it writes the three files that the
                    // upload step sends.
                    if (!pingHostAndSave()) {
                        return;
                    }
                    if (!checkProxyConnection()) {
                        return;
                    }
                    if (!checkApiConnection()) {
                        return;
                    }
                    if (!checkCdnConnection()) {
                        return;
                    }
                    if(!checkFileUpload()){
                        return;
                    }
                    if (!checkFileDownload()) {
                        return;
                    }
                    if(!checkCdnDownload()){
                        return;
                    }
                } catch (Exception e) {

                }
                // Only the current run submits at its natural end. A thread that was replaced by a
                // restart finishes silently.
                if (Thread.currentThread() == worker) {
                    MessageProxy.sendEmptyMessage(submitMsg);
                }
            }
        });
    }

    /**
     * Wi-Fi is tested first, so a device that reports both Wi-Fi and mobile is listed as Wi-Fi.
     */
    private boolean checkNetworkType() {
        Context context = AppUtils.getContext();
        boolean isWifi = NetworkHelper.isWifiConnected(context);
        boolean isMobile = NetworkHelper.isMobileConnected(context);
        if (isWifi) {
            postResult(networkTypeMsg, "获取网络类型", "网络类型：WIFI", 5);
        } else if (isMobile) {
            postResult(networkTypeMsg, "获取网络类型", "网络类型：移动数据流量", 5);
        } else {
            postResult(networkTypeMsg, "获取网络类型", "网络类型：无", 5);
        }
        return running;
    }

    /**
     * A null or empty address from the host lookup is reported as a DNS failure.
     */
    private boolean checkDns() {
        String ip = NetworkHelper.host2ip(ApiUrls.entryAddress);
        if (!TextUtils.isEmpty(ip)) {
            this.postResult(dnsMsg, "DNS解析中...", "DNS解析成功：" + ip, 10);
        } else {
            postResult(dnsMsg, "DNS解析中...", "DNS解析失败", 10);
        }
        return running;
    }

    private boolean checkTime() {
        long time = System.currentTimeMillis();
        postResult(timeMsg, "获取时间", "时间：" + DateUtil.formatDateStr(new Date(time), "yyyy-MM-dd HH:mm:ss"), 15);
        return running;
    }

    private boolean checkIp() {
        String ip = NetworkHelper.getLocalIp();
        postResult(ipMsg, "获取IP", "IP：" + ip, 20);
        return running;
    }

    /**
     * Blocks the worker until the first location callback arrives or 20 seconds pass. The listener
     * removes itself on its first call.
     */
    private boolean checkLocation() {
        final SyncInvoker<Boolean> invoker = new SyncInvoker<>();
        LocationHelper.getInstance().setListener(new LocationListener2() {
            @Override
            public void onLocationChanged(LocationInfo locationInfo) {
                LocationHelper.getInstance().removeListener(this);
                if (locationInfo == null || locationInfo.hasException()) {
                    invoker.getCallback().run(false);
                } else {
                    invoker.getCallback().run(true);
                }
            }
        });
        // A timeout and a failed or null location produce the same failure line, so the report
        // cannot tell them apart.
        if (invoker.waitFor(1000 * 20)) {
            if (invoker.getResult()) {
                String str = "获取位置成功";
                postResult(locationMsg, "获取位置", str, 25);
            } else {
                String str = "获取位置失败";
                postResult(locationMsg, "获取位置", str, 25);
            }
        } else {
            String str = "获取位置失败";
            postResult(locationMsg, "获取位置", str, 25);
        }
        return running;
    }

    private boolean checkClientVersion() {
        String versionName = PackageHelper.getVersionName(AppUtils.getContext());

        postResult(clientVersionMsg, "获取客户端版本号", "版本：" + VersionManager.parseVersion(versionName), 30);
        return running;
    }

    private boolean checkOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        postResult(osVersionMsg, "Android系统版本号", "版本：" + osVersion, 35);
        return running;
    }

    private boolean checkUserId() {
        int userId = AppSettings.getLastLoginId();
        String userIdStr = String.valueOf(userId);
        postResult(userIdMsg, "获取用户号", "用户号：" + userIdStr, 40);
        return running;
    }

    /**
     * Reports the online state captured at launch, not the state at the time of the check.
     */
    private boolean checkLoginState() {
        postResult(loginStateMsg, "获取登录状态", "登录状态："+userOnline, 45);
        return running;
    }

    private boolean checkBaiduConnection() {
        if (NetworkHelper.checkhttp("http://www.baidu.com")) {
            postResult(baiduConnectMsg, "测试连接 www.baidu.com", "连接成功", 50);
        } else {
            postResult(baiduConnectMsg, "测试连接 www.baidu.com", "连接失败", 50);
        }
        return running;
    }

    private boolean checkSiteConnection(){
        if (NetworkHelper.checkhttp("http://www.app-site.example")) {
            postResult(siteConnectMsg, "测试连接 www.app-site.example", "连接成功", 55);
        } else {
            postResult(siteConnectMsg, "测试连接 www.app-site.example", "连接失败", 55);
        }
        return running;
    }

    /**
     * Runs only on Wi-Fi and posts nothing otherwise. On mobile data the progress goes from 55
     * straight to 65.
     */
    private boolean checkGatewayReachability() {
        if (NetworkHelper.isWifiConnected(this)) {
            String result = runPing(NetworkHelper.getGatewayAddr(this));
            postResult(gatewayMsg, "测试网络可达性", result, 60);
        }
        return running;
    }

    /**
     * Pings the entry address, then writes the output once, twice and three times into ping1.txt,
     * ping2.txt and ping3.txt in the external cache. This gives the upload step three files of
     * growing size.
     */
    private boolean pingHostAndSave() {
        String result = runPing(ApiUrls.entryAddress);
        postResult(pingHostMsg, "测试网络可达性", result, 65);
        StorageUtil.write(StoragePaths.getExternalCachePath()+"/ping1.txt", new ByteArrayInputStream(result.getBytes()));
        StorageUtil.write(StoragePaths.getExternalCachePath()+"/ping2.txt", new ByteArrayInputStream((result + "\n" + result).getBytes()));
        StorageUtil.write(StoragePaths.getExternalCachePath()+"/ping3.txt", new ByteArrayInputStream((result + "\n" + result + "\n" + result).getBytes()));
        return running;
    }

    /**
     * Opens a plain connection to the proxy host and port passed in at launch. Success means the
     * connection was accepted.
     */
    private boolean checkProxyConnection() {
        if (NetworkHelper.telnet(proxyHost, proxyPort)) {
            String str = "连接成功";
            postResult(proxyConnectMsg, "测试连接代理", str, 70);
        } else {
            String str = "连接失败";
            postResult(proxyConnectMsg, "测试连接代理", str, 70);
        }
        return running;
    }

    private boolean checkApiConnection() {
        if (NetworkHelper.checkhttp(ApiUrls.getBlogClientPackUrl())) {
            String str = "连接成功";
            postResult(apiConnectMsg, "测试连接API", str, 75);
        } else {
            String str = "连接失败";
            postResult(apiConnectMsg, "测试连接API", str, 75);
        }
        return running;
    }

    private boolean checkCdnConnection() {
        if (NetworkHelper.checkhttp(ApiUrls.getCdnBaseUrl())) {
            String str = "连接成功";
            postResult(cdnConnectMsg, "测试连接CDN", str, 80);
        } else {
            String str = "连接失败";
            postResult(cdnConnectMsg, "测试连接CDN", str, 80);
        }
        return running;
    }

    /**
     * Uploads the three ping files one after another and posts one line for each. Progress goes
     * 83, 85, 87.
     */
    private boolean checkFileUpload(){
        String filePath = StoragePaths.getExternalCachePath()+"/ping1.txt";
        if(ReportApi.uploadLogFile(AppSettings.getLastLoginId(), filePath)){
            postResult(fileUploadMsg, "测试文件上传", filePath+"\n成功", 83);
        }else{
            postResult(fileUploadMsg, "测试文件上传", filePath+"\n失败", 83);
        }
        filePath = StoragePaths.getExternalCachePath()+"/ping2.txt";
        if(ReportApi.uploadLogFile(AppSettings.getLastLoginId(), filePath)){
            postResult(fileUploadMsg, "测试文件上传", filePath+"\n成功", 85);
        }else{
            postResult(fileUploadMsg, "测试文件上传", filePath+"\n失败", 85);
        }
        filePath = StoragePaths.getExternalCachePath()+"/ping3.txt";
        if(ReportApi.uploadLogFile(AppSettings.getLastLoginId(), filePath)){
            postResult(fileUploadMsg, "测试文件上传", filePath+"\n成功", 87);
        }else{
            postResult(fileUploadMsg, "测试文件上传", filePath+"\n失败", 87);
        }
        return running;
    }

    /**
     * Asks for two files from the avatar pack URL with different op_type values. Success means
     * Http.getBitmap returned a non-null bitmap. If building the first request throws, url stays
     * empty and a failure is posted with no URL.
     */
    private boolean checkFileDownload() {
        String url = "";
        boolean res = false;
        try {
            JSONObject params = new JSONObject();
            params.put("op_type", 3003);
            params.put("user_id", AppSettings.getLastLoginId());
            // The parameters are sent as a JSON object that is URL-encoded in UTF-8 into a single
            // json query parameter.
            url = ApiUrls.getAvatarFilePackUrl() + "?json=" + URLEncoder.encode(params.toString(), "UTF-8");

            Bitmap bitmap = Http.getBitmap(url);
            if (bitmap != null) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (res) {
            postResult(fileDownloadMsg, "测试文件下载", url + "\n成功", 90);
        } else {
            postResult(fileDownloadMsg, "测试文件下载", url + "\n失败", 90);
        }

        try {
            JSONObject params = new JSONObject();
            params.put("op_type", 3004);
            params.put("user_id", AppSettings.getLastLoginId());
            url = ApiUrls.getAvatarFilePackUrl() + "?json=" + URLEncoder.encode(params.toString(), "UTF-8");

            Bitmap bitmap = Http.getBitmap(url);
            if(bitmap!=null){
                res = true;
            }else{
                res = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (res) {
            postResult(fileDownloadMsg, "测试文件下载", url + "\n成功", 93);
        } else {
            postResult(fileDownloadMsg, "测试文件下载", url + "\n失败", 93);
        }
        return running;
    }

    /**
     * Fetches two paths under the CDN base URL and counts a non-null decoded bitmap as success.
     * Progress goes 95 and then 100.
     */
    private boolean checkCdnDownload() {
        boolean res = false;
        // Locale.US keeps the digits ASCII. For example, a last login id of 123 gives the CDN base
        // followed by 7002/123/0.
        String url = String.format(Locale.US, ApiUrls.getCdnBaseUrl()+"%d/%d/%d", 7002, AppSettings.getLastLoginId(), 0);
        Bitmap bitmap = Http.getBitmap(url);
        if (bitmap != null) {
            res = true;
        }
        if (res) {
            postResult(cdnDownloadMsg, "测试文件下载(CDN)", url + "\n成功", 95);
        } else {
            postResult(cdnDownloadMsg, "测试文件下载(CDN)", url + "\n失败", 95);
        }

        url = String.format(Locale.US, ApiUrls.getCdnBaseUrl() + "%d/%d/%d", 7003, AppSettings.getLastLoginId(), 0);
        bitmap = Http.getBitmap(url);
        if(bitmap!=null){
            res = true;
        }else{
            res = false;
        }
        if (res) {
            postResult(cdnDownloadMsg, "测试文件下载(CDN)", url + "\n成功", 100);
        } else {
            postResult(cdnDownloadMsg, "测试文件下载(CDN)", url + "\n失败", 100);
        }
        return running;
    }

    /**
     * Runs the system ping binary with four echo requests and returns its standard output, one
     * line per line with a newline after each. On an IO error or an interrupt, it returns whatever
     * was read so far, which may be empty.
     */
    private String runPing(String address) {
        StringBuilder result = new StringBuilder();
        Process process;
        try {
            String command = "/system/bin/ping -c 4 "+address;
            process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String res;
            // The output is drained before waitFor, so the process cannot stall on a full output
            // pipe while this thread waits for it to exit.
            while ((res=bufferedReader.readLine())!=null) {
                result.append(res).append("\n");
            }
            process.waitFor();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Drops results from any thread that is not the current worker. This keeps a stopped or
     * replaced run from writing into a new report.
     */
    private void postResult(int msg, String title, String content, int progress) {
        if (Thread.currentThread() != worker) {
            return;
        }
        DiagnosticItem item  = new DiagnosticItem();
        item.title = title;
        item.content = content;
        MessageProxy.sendMessage(msg, progress, item);
    }

    /**
     * Progress is on a 0–100 scale. The percent string, for example "65%", is placed into the
     * progress text resource.
     */
    private void updateProgress(int progress) {
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        percentView.setText(String.format(getString(R.string.debug_network_diagnostics_progress), progress+"%"));
    }

    private void appendResult(DiagnosticItem item) {
        StringBuilder sb = new StringBuilder("");
        sb.append(item.title).append("\n").append(item.content);
        String text = resultView.getText().toString();
        // The first item is set as it is. Every later item comes after two blank lines, and each
        // item is its title, a newline, then its content.
        if (text == null || text.equals("")) {
            text = sb.toString();
            resultView.setText(text);
        } else {
            text+="\n\n\n";
            text+=sb.toString();
            resultView.setText(text);
        }
    }

    /**
     * One report entry, carried from the worker to the UI thread as a message's obj.
     */
    private class DiagnosticItem {
        String title;
        String content;
    }
}
