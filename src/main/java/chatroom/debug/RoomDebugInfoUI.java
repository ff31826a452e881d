/*
 * Shows a debug screen of room connection details. onInitView binds the twelve rows and wires the
 * click handlers, and onInitData then fills them from the PcsDebugManager snapshot, the volume
 * level and the first video session, so it depends on the views found in onInitView. The pitch and
 * reverb rows open a choice dialog. The pick is stored in PcsDebugManager and shown back in the
 * row, and both rows are hidden when DebugConfig reports debugging off.
 */
package chatroom.debug;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import api.cpp.request.Versions;

import chatroom.debug.callback.PcsDebugManager;
import chatroom.debug.model.PcsInfo;
import chatroom.video.manager.VideoManager;
import chatroom.video.info.VideoBaseInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.debug.widget.DebugItemView;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class RoomDebugInfoUI extends BaseActivity {
    private DebugItemView pcsAddressView;
    /**
     * Bound to the RTP-port row in onInitView and filled with the PCS RTP port; updateSoundPitch
     * never touches it.
     */
    private DebugItemView refreshSoundPitch;
    /**
     * Bound to the RTMP-channel row and shows the channel string fetched by PcsDebugManager.
     */
    private DebugItemView refreshReverberation;
    private DebugItemView volumeLevelView;
    private DebugItemView soundPitchView;
    private DebugItemView reverberationView;
    private DebugItemView realPcsIpView;
    private DebugItemView realCmdPortView;
    private DebugItemView realRtpPortView;
    private DebugItemView pcmsView;
    private DebugItemView realPvsIpView;
    private DebugItemView realPvsPortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_debug_info);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No message changes this screen; every call returns false.
        return false;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText("Room Debug");
        pcsAddressView = (DebugItemView) findViewById(R.id.room_debug_pcs_address);
        refreshSoundPitch = (DebugItemView) findViewById(R.id.room_debug_rtp_port);
        refreshReverberation = (DebugItemView) findViewById(R.id.room_debug_rtmp_channel);
        volumeLevelView = (DebugItemView) findViewById(R.id.room_debug_volume_level);
        soundPitchView = (DebugItemView) findViewById(R.id.room_debug_sound_pitch);
        reverberationView = (DebugItemView) findViewById(R.id.room_debug_reverberation);
        realPcsIpView = (DebugItemView) findViewById(R.id.room_debug_real_pcs_ip);
        realCmdPortView = (DebugItemView) findViewById(R.id.room_debug_real_cmd_port);
        realRtpPortView = (DebugItemView) findViewById(R.id.room_debug_real_rtp_port);
        pcmsView = (DebugItemView) findViewById(R.id.room_debug_pcms);
        realPvsIpView = (DebugItemView) findViewById(R.id.room_debug_real_pvs_ip);
        realPvsPortView = (DebugItemView) findViewById(R.id.room_debug_real_pvs_port);

        // Listeners are attached only after both option rows are found, so setupClickListeners
        // never works on null fields.
        setupClickListeners();
    }

    @Override
    protected void onInitData() {
        // Returns null until a PcsInfoReceiver has stored a snapshot. Otherwise it first runs
        // three synchronous requests on this thread to fill the real address, proxy and channel
        // fields.
        PcsInfo pcsInfo = PcsDebugManager.fetchDebugInfo();
        if (pcsInfo != null) {
            pcsAddressView.setContent(pcsInfo.pcsAddress + ":" + pcsInfo.pcsPort);
            refreshSoundPitch.setContent(String.valueOf(pcsInfo.rtpPort));
            refreshReverberation.setContent(pcsInfo.rtmpChannel);
            realPcsIpView.setContent(pcsInfo.realPcsIp);
            realCmdPortView.setContent(String.valueOf(pcsInfo.realCmdPort));
            realRtpPortView.setContent(String.valueOf(pcsInfo.realRtpPort));
            pcmsView.setContent(pcsInfo.pcmsProxy);
        }
        // The volume, pitch and reverb rows are filled whether or not a snapshot exists.
        volumeLevelView.setContent(Versions.getVolumeLevel());
        updateSoundPitch();
        updateReverberation();

        // With debugging off, the two rows are filled first and then hidden. A gone view receives
        // no taps, so their dialogs cannot open.
        if (!DebugConfig.isEnabled()) {
            soundPitchView.setVisibility(View.GONE);
            reverberationView.setVisibility(View.GONE);
        }

        // Only the first video session is shown; with none, the two PVS rows are left unset.
        VideoBaseInfo videoInfo = VideoManager.getFirstVideoSessionInfo();
        if (videoInfo != null) {
            realPvsIpView.setContent(videoInfo.getPvsIp());
            realPvsPortView.setContent(String.valueOf(videoInfo.getVideoPort()));
        }
    }

    private void setupClickListeners() {
        // Tapping opens a list of the pitch options, and the tapped position becomes the stored
        // index.
        soundPitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setItems(PcsDebugManager.getPitchOptions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position tapped in the options array, so it stays within
                        // the range getPitchName indexes into. setPitchIndex also sends it through
                        // ChatRoomRequest.
                        PcsDebugManager.setPitchIndex(which);
                        // Re-read after storing so the row shows the new choice.
                        updateSoundPitch();
                    }
                });
                builder.create().show();
            }
        });

        reverberationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setItems(PcsDebugManager.getReverbOptions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PcsDebugManager.setReverbIndex(which);
                        // Same flow as pitch: store and send the index, then refresh the row from
                        // the stored name.
                        updateReverberation();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Reads the name at PcsDebugManager's current index, so it reflects both dialog picks and a
     * reset to index 0.
     */
    private void updateSoundPitch() {
        soundPitchView.setContent(PcsDebugManager.getPitchName());
    }

    private void updateReverberation() {
        reverberationView.setContent(PcsDebugManager.getReverbName());
    }
}
