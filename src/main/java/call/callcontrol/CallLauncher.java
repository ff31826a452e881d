/*
 * Starts outgoing voice calls. The two request methods ask for the microphone permission from an
 * activity or a fragment; once it is granted, they send a call request through CallManager and
 * record the call module. On denial they show a rationale dialog whose result is ignored. callOut
 * skips the permission step and sends a single-user request through CallMgrInterfaceConvert after
 * setting both the module and the call type.
 */
package call.callcontrol;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import api.cpp.request.AudioControl;

import cn.jiubanapp.android.R;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.obdefen.manger.CallUnit;

import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：呼叫启动器（请求录音权限后拨打）
 */
public class CallLauncher {

    /**
     * Shared by both request methods; only the microphone permission is asked for.
     */
    private static String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * 请求语音权限后拨打
     */
    public static void requestAudioThenCall(FragmentActivity context, int callType, int callModule) {
        PermissionHelper.getInstance().requestEachPermissions(context, permissions, new PermissionResultListener() {

            @Override
            public void onGranted(String permission) {
                // The single callType value goes into the list handed to callOut, so the list
                // always holds exactly one entry.
                List<Integer> callUids = new ArrayList<>();
                callUids.add(callType);
                CallManager.getInstance().callOut(callUids);// 发送呼叫请求
                CallManager.log("call module:" + callModule);
                // The call module is set after callOut returns, so anything callOut reads
                // synchronously still sees the previous module.
                AudioControl.setCallModule(callModule);// 标记通话的呼叫来源
            }

            @Override
            public void onDenied(String permission) {
                // The dialog's callback goes to onRationaleResult, which does nothing, so
                // confirming or dismissing the dialog places no call.
                PermissionDialogUtil.getInstance().showRationaleDialog(context, R.string.permission_denied_dialog_record, (v, which) -> onRationaleResult(v, which));
            }

            @Override
            public void onRationaleNeeded(String permission) {
            }

            private void onRationaleResult(View v, boolean confirmed) {}
        });
    }

    /**
     * 请求语音权限后拨打（Fragment）
     */
    public static void requestAudioThenCallFromFragment(Fragment fragment, int callType, int callModule) {
        // Same flow as requestAudioThenCall, including setting the call module after callOut, but
        // the rationale dialog uses fragment.getActivity(), which is null once the fragment is
        // detached.
        PermissionHelper.getInstance().requestPermissionsForFragment(fragment, permissions, new PermissionResultListener() {

            @Override
            public void onGranted(String permission) {
                List<Integer> callUids = new ArrayList<>();
                callUids.add(callType);
                CallManager.getInstance().callOut(callUids);// 发送呼叫请求
                CallManager.log("call module:" + callModule);
                AudioControl.setCallModule(callModule);// 标记通话的呼叫来源
            }

            @Override
            public void onDenied(String permission) {
                PermissionDialogUtil.getInstance().showRationaleDialog(fragment.getActivity(), R.string.permission_denied_dialog_record, (v, which) -> onRationaleResult(v, which));
            }

            @Override
            public void onRationaleNeeded(String permission) {
            }

            private void onRationaleResult(View v, boolean confirmed) {}
        });
    }

    /**
     * 直接向指定用户发起呼叫
     */
    public static void callOut(int callType, int callModule, int userID) {
        CallManager.log("callType::" + callType + "       callModule::" + callModule + "    userId::" + userID);
        // Exactly one CallUnit, for userID, goes into the list.
        List<CallUnit> callUids = new ArrayList<>();
        CallUnit unit = new CallUnit();
        unit.setUserID(userID);
        callUids.add(unit);
        // Module and call type are stored before the request is sent, the reverse of the
        // permission paths, so both are already in place when CallMgrInterfaceConvert.callOut
        // runs.
        AudioControl.setCallModule(callModule);
        CallManager.setCallType(callType);
        CallMgrInterfaceConvert.getInstance().callOut(callType, callUids);
    }
}
