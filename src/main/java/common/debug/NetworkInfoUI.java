/*
 * A debug fragment that shows how many bytes this app's uid has received and sent, using
 * TrafficStats formatted as friendly sizes. It also offers an HTTPS item that switches ApiUrls
 * debug mode through a two-choice dialog, and entry points to the network log screen and to
 * NetworkDiagnosticsUI. The traffic figures are read once, when the view is created.
 */
package common.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ApiUrls;
import common.debug.widget.DebugItemView;
import common.ui.BaseFragment;

/**
 * 调试页：显示本应用的网络流量，提供 HTTPS 开关及网络日志、网络诊断入口
 */

public class NetworkInfoUI extends BaseFragment {
    private DebugItemView incomingView;
    private DebugItemView outgoingView;
    private DebugItemView proxyView;
    private DebugItemView httpsView;
    private DebugItemView logView;
    private DebugItemView diagnosticsView;
    private DebugItemView pingDnsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.ui_debug_network_info, container, false);
        incomingView = (DebugItemView) contentView.findViewById(R.id.incoming_size);
        outgoingView = (DebugItemView) contentView.findViewById(R.id.outgoing_size);
        proxyView = (DebugItemView) contentView.findViewById(R.id.ip_proxy);
        httpsView = (DebugItemView) findViewIn(contentView, R.id.enable_https);
        logView = (DebugItemView) contentView.findViewById(R.id.app_network_log);
        diagnosticsView = (DebugItemView) contentView.findViewById(R.id.debug_network_diagnostics_button);
        pingDnsView = (DebugItemView) contentView.findViewById(R.id.debug_network_pingdns);
        httpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHttpsDialog();
            }
        });
        logView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AppNetworkLogger.class));
            }
        });
        diagnosticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkDiagnosticsUI.launch(getActivity());
            }
        });
        refreshTraffic();
        return contentView;
    }

    private void refreshTraffic(){
        // TrafficStats counts per uid, so these figures cover only this app. They stay as read
        // until the view is created again.
        incomingView.setContent(StorageUtil.getFriendlySize(TrafficStats.getUidRxBytes(android.os.Process.myUid())));
        outgoingView.setContent(StorageUtil.getFriendlySize(TrafficStats.getUidTxBytes(android.os.Process.myUid())));
        httpsView.setContent(ApiUrls.isDebugMode()?"Enable":"Disable");
    }

    /**
     * Choice 0 turns debug mode on and any other choice turns it off. The label is then read back
     * from ApiUrls, so it shows the stored state rather than the tapped option.
     */
    private void showHttpsDialog(){
        final String[] options = new String[]{"Enable", "Disable"};
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle("Enable Https");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    ApiUrls.setDebugMode(true);
                }else{
                    ApiUrls.setDebugMode(false);
                }
                httpsView.setContent(ApiUrls.isDebugMode()?"Enable":"Disable");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The fragment handles no messages and returns false for all of them.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
