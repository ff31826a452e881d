/*
 * Debug fragment that shows build, install, channel and device details as labelled rows, and lets
 * a tester switch the server environment or toggle the float video window. onCreateView binds the
 * rows, then updateDebugInfo fills the locally known values, registers for message 40000022 and
 * calls ClientRequests.queryInitData. The reply reaches onHandleMessage, which fills the binder
 * and IP rows and stores a process id in serverState. Server choices clear app data, may leave a
 * marker file under the environment path, and pass serverState to AppResetter, so a switch uses
 * whatever id the last reply carried.
 */
package common.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import booter.AppBootstrap;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.ui.OnQuickClickListener;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.IpUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.utils.UnidUtils;
import cn.velmeria.lmkit.utils.ZipUtils;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import api.cpp.client.ClientRequests;

import common.ApiUrls;
import common.access.ChannelInfo;
import common.debug.bubblemgr.AppResetter;
import common.debug.bubblemgr.IpcBean;
import common.debug.widget.DebugItemView;
import common.ui.BaseFragment;
import common.util.StoragePaths;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class OverviewUI extends BaseFragment implements View.OnClickListener {
    // UI references.
    private DebugItemView packageName;
    private DebugItemView signature;
    private DebugItemView version;
    private DebugItemView firstInstallTime;
    private DebugItemView channel;
    private DebugItemView firstPublishChannels;
    private DebugItemView compileDate;
    private DebugItemView zipFileComment;
    private DebugItemView combinedDeviceId;
    private DebugItemView server;
    private DebugItemView log;
    private DebugItemView floatVideoWindow;
    private DebugItemView userOnline;
    private DebugItemView binderState;
    private DebugItemView ipState;

    /**
     * Holds ipcBean.processId from the latest 40000022 message. It stays 0 until such a message
     * arrives, and the server-switch methods pass this value on to AppResetter.
     */
    private int serverState;

    /**
     * Only message 40000022 is handled, and its msg.obj must be an IpcBean. The second digit of
     * the binder row now comes from the reply's binderState, replacing the placeholder 0 set in
     * updateDebugInfo. Returns false for every message.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40000022:
                IpcBean ipcBean = (IpcBean) msg.obj;
                binderState.setContent(formatStates(AppBootstrap.isJniInitialized(), ipcBean.binderState));
                // The IP arrives as a long and is converted by IpUtil.longToIp, then joined with
                // the port as ip:port.
                ipState.setContent(String.format("%s:%s", IpUtil.longToIp(ipcBean.ip), ipcBean.port));
                serverState = ipcBean.processId;
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_debug_overview, container, false);

        packageName = (DebugItemView) view.findViewById(R.id.debug_package_name);
        signature = (DebugItemView) view.findViewById(R.id.debug_signature);
        version = (DebugItemView) view.findViewById(R.id.debug_version);
        firstInstallTime = (DebugItemView) view.findViewById(R.id.debug_first_install_time);
        firstPublishChannels = (DebugItemView) view.findViewById(R.id.debug_first_publish_channels);
        channel = (DebugItemView) view.findViewById(R.id.debug_channel);
        compileDate = (DebugItemView) view.findViewById(R.id.debug_compile_date);
        zipFileComment = (DebugItemView) view.findViewById(R.id.debug_zip_file_comment);
        combinedDeviceId = (DebugItemView) view.findViewById(R.id.debug_combined_device_id);
        server = (DebugItemView) view.findViewById(R.id.debug_server);
        log = (DebugItemView) view.findViewById(R.id.debug_log);
        floatVideoWindow = (DebugItemView) view.findViewById(R.id.debug_float_video_window);
        userOnline = (DebugItemView) view.findViewById(R.id.debug_user_online);
        binderState = (DebugItemView) view.findViewById(R.id.debug_binder_state);
        ipState = (DebugItemView) view.findViewById(R.id.debug_ip_state);

        // The server, log and float-video rows share this fragment's onClick, which dispatches by
        // view id.
        server.setOnClickListener(this);
        log.setOnClickListener(this);
        floatVideoWindow.setOnClickListener(this);
        // The online row has its own OnQuickClickListener built with 300 and 10, and posts message
        // 40000037 whenever that listener calls onQuickClick.
        userOnline.setOnClickListener(new OnQuickClickListener(300, 10) {
            @Override
            public void onQuickClick(View v) {
                MessageProxy.sendEmptyMessage(40000037);
            }
        });
        // Runs only after every field above is bound, because updateDebugInfo writes to all of
        // them.
        updateDebugInfo();
        return view;
    }

    /**
     * Runs once per onCreateView. Most rows are read synchronously from package info, ChannelInfo,
     * the APK's zip comment and device ids. The binder row starts as the JNI flag followed by 0
     * until the query reply arrives.
     */
    private void updateDebugInfo() {
        FragmentActivity activity = getActivity();
        packageName.setContent(PackageHelper.getPackageName(activity));
        signature.setContent(String.valueOf(PackageHelper.getSignatureHashCode(activity)));
        int versionCode = PackageHelper.getVersionCode(activity);
        String versionName = PackageHelper.getVersionName(activity);
        // Format is name-code-full; e.g. version name 2.3.1 with code 231 shows 2.3.1-231-full.
        version.setContent(String.format(Locale.getDefault(), "%1$s-%2$s-%3$s", versionName, versionCode, "full"));
        // The first-install value is wrapped in a Date, so it is treated as epoch milliseconds
        // before formatting.
        firstInstallTime.setContent(DateUtil.parseString(new Date(PackageHelper.getFirstInstallTime(activity)),
                "yyyy-MM-dd HH:mm:ss"));
        channel.setContent(String.valueOf(ChannelInfo.getChannelId()));
        firstPublishChannels.setContent(ChannelInfo.getFirstPublishChannels());
        compileDate.setContent(ChannelInfo.getCompileDate());
        // Reads the comment stored in the installed APK, located through the package resource
        // path.
        zipFileComment.setContent(ZipUtils.extractZipComment(AppUtils.getContext().getPackageResourcePath()));
        combinedDeviceId.setContent(UnidUtils.getCombinedDeviceID(activity));

        server.setContent(ApiUrls.getCityName());
        userOnline.setContent(String.valueOf(MasterManager.isUserOnline()));
        binderState.setContent(formatStates(AppBootstrap.isJniInitialized(), false));
        refreshLogState();
        refreshFloatVideoState();
        // Registers before sending the query, so the reply message has a receiver as soon as it is
        // posted.
        registerMessages(new int[]{40000022});
        ClientRequests.queryInitData();
    }

    private void refreshFloatVideoState() {
        floatVideoWindow.setContent(DebugConfig.isEnableFloatVideo() ? "Enabled" : "Disabled");
    }

    private void refreshLogState() {
        String enabled = DebugConfig.isEnabled() ? "Enabled" : "Disabled";
        // Only the enabled state comes from DebugConfig; the JNI log level text is a fixed suffix.
        log.setContent(enabled + " & JNI Log Level -1");
    }

    /**
     * Packs two flags into a two-character string, JNI flag first; e.g. true and false give "10".
     */
    private String formatStates(boolean jniInited, boolean translateBobbleBroken) {
        return String.format("%d%d", jniInited ? 1 : 0, translateBobbleBroken ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // Only the three rows given this listener in onCreateView reach this method; any other id
        // falls through the switch and does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.debug_server:
                showServerDialog();
                break;
            case R.id.debug_log:
                showLogDialog();
                break;
            case R.id.debug_float_video_window:
                showFloatVideoDialog();
                break;
        }
    }

    public void showLogDialog() {
        String[] array = new String[]{"Enable", "Disable"};
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle("Log");
        builder.setItems(array, null);
        AlertDialog confirmDialog = builder.create();
        // Like the other dialogs here, it can be dismissed by touching outside it.
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    public void showFloatVideoDialog() {
        String[] array = new String[]{"Enable", "Disable"};
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle("Float Video Window");
        builder.setItems(array, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DebugConfig.enableFloatVideo();
                } else {
                    DebugConfig.disableFloatVideo();
                }
                refreshFloatVideoState();
            }
        });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    public void showServerDialog() {
        // The choices come from the debug_server_items array resource. Positions 0 to 3 map to the
        // cases below, and any further entries do nothing.
        String[] array = getResources().getStringArray(R.array.debug_server_items);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle("Server");
        builder.setItems(array, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Position 0 has no label comment; it opens the test201 environment.
                        openServerTest201();
                        break;
                    case 1: // 测试服
                        openServerTest105();
                        break;
                    case 2: // 蜀贝
                        openServerShubei();
                        break;
                    case 3: // 普通
                        openServerDefault();
                        break;
                }
            }
        });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Requires external storage; without an SD card, nothing at all happens. Otherwise app data is
     * cleared first, then an empty test201 marker file is created under the environment path if it
     * is absent, and finally killAfterDelay is called with serverState.
     */
    public void openServerTest201() {
        if (StorageUtil.hasSDCard()) {
            AppResetter.clearAppData(getActivity());
            // Only the file's existence is relied on, since it is created empty; its name
            // identifies the chosen environment.
            String dummyFile = StoragePaths.getEnvPath() + "/" + "test201";
            if (!new File(dummyFile).exists()) {
                StorageUtil.createNewFile(new File(dummyFile));
            }
            AppResetter.killAfterDelay(getActivity(), serverState);
        }
    }

    /**
     * Follows the same sequence as openServerTest201, using the test105 marker file.
     */
    public void openServerTest105() {
        if (StorageUtil.hasSDCard()) {
            AppResetter.clearAppData(getActivity());
            String dummyFile = StoragePaths.getEnvPath() + "/" + "test105";
            if (!new File(dummyFile).exists()) {
                StorageUtil.createNewFile(new File(dummyFile));
            }
            AppResetter.killAfterDelay(getActivity(), serverState);
        }
    }

    /**
     * Follows the same sequence with the shubei marker file. The char '/' separator concatenates
     * to the same path as the string separators used above.
     */
    public void openServerShubei() {
        if (StorageUtil.hasSDCard()) {
            AppResetter.clearAppData(getActivity());
            String dummyFile = StoragePaths.getEnvPath() + '/' + "shubei";
            if (!new File(dummyFile).exists()) {
                StorageUtil.createNewFile(new File(dummyFile));
            }
            AppResetter.killAfterDelay(getActivity(), serverState);
        }
    }

    /**
     * Unlike the other choices, this one has no SD card check and creates no marker file;
     * serverState goes straight to AppResetter.resetAndKill.
     */
    public void openServerDefault() {
        AppResetter.resetAndKill(getActivity(), serverState);
    }
}
