/*
 * Shows a bottom popup with a grid of sound-effect entries built from the room_voice string array,
 * each turned into a RoomVoiceModel with its label and an effect file name. The constructor must
 * inflate the views before loading items, because loading attaches the adapter to the grid. show()
 * registers a weak handler for two message ids, and dismiss() unregisters it, so messages only
 * reach this popup while it is showing. One message closes the popup, and the other clears every
 * item's init and play flags and redraws the grid.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.core.adapter.RoomVoiceAdapter;
import chatroom.core.manager.RoomVoiceLoader;
import chatroom.core.model.RoomVoiceModel;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the popup, its grid and the item list that the adapter renders; handleMessage and show
 * change the same RoomVoiceModel objects the adapter displays.
 */
public class RoomOwnerVoicePopupWindow implements MessageListener {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private PopupWindow popupWindow;
    private WrapHeightGridView voiceGridView;
    private RoomVoiceAdapter adapter;
    private List<RoomVoiceModel> voiceItems;

    /**
     * An entry's second "_" piece is wrapped as effectPrefix + piece + effectSuffix, so a piece
     * "clap" becomes "chat_room_effect_clap.mp3".
     */
    private final String effectPrefix = "chat_room_effect_";
    private final String effectSuffix = ".mp3";

    /**
     * The same ids are passed to register and unregister, so the handler is subscribed to exactly
     * these two while the popup is showing.
     */
    private int[] messageIds = {40120311, 40120286};
    public Handler messageHandler;

    public RoomOwnerVoicePopupWindow(Context context) {
        this.context = context;

        initView();
        loadVoiceItems();

        // Created after the views and items exist, so a message handled through it never sees a
        // null adapter or list.
        messageHandler = new WeakHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Closing goes through dismiss(), which also unregisters this handler.
            case 40120286:
                dismiss();
                break;
            // Resets each item to its idle state and then notifies the adapter so the grid shows
            // the change.
            case 40120311: {
                if (!voiceItems.isEmpty()) {
                    for (RoomVoiceModel item : voiceItems) {
                        item.setInit(false);
                        item.setPlay(false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void initView() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_room_owner_voice, null);
        // A tap anywhere on the root layout closes the popup.
        rootView.findViewById(R.id.root_layout).setOnClickListener(view -> onRootClick(view));
        voiceGridView = (WrapHeightGridView) rootView.findViewById(R.id.voice_gridview);

        // Full width, height wrapped to content, and focusable.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private void onRootClick(View view) {
        dismiss();
    }

    public void loadVoiceItems() {
        // The array is parsed on every call, and voiceItems is replaced by a new list with a new
        // adapter rather than added to.
        String[] roomVoiceDataStr = context.getResources().getStringArray(R.array.room_voice);
        voiceItems = new ArrayList<>();
        if (roomVoiceDataStr != null && roomVoiceDataStr.length > 0) {
            for (String roomVoiceItemStr : roomVoiceDataStr) {
                String parts[] = roomVoiceItemStr.split("_");
                // split never returns null, and an entry without "_" still has length 1, so
                // parts[1] then throws; each entry needs at least one underscore.
                if (parts != null && parts.length > 0) {
                    // For an entry "a_b_c", parts is {"a","b","c"}, so the label is "a", the file
                    // piece is "b", and "c" is ignored.
                    String voiceText = parts[0];
                    String voiceFileName = parts[1];

                    RoomVoiceModel voiceItem = new RoomVoiceModel();
                    voiceItem.setVoiceName(voiceText);
                    voiceItem.setFileName(effectPrefix + voiceFileName + effectSuffix);
                    voiceItem.setInit(false);
                    voiceItem.setPlay(false);
                    voiceItems.add(voiceItem);
                }
            }
        }
        // The adapter gets the list itself, so later flag changes on these items show up after
        // notifyDataSetChanged.
        adapter = new RoomVoiceAdapter(context, voiceItems);
        voiceGridView.setAdapter(adapter);
    }

    public void show(final View v) {
        MessageProxy.register(messageIds, messageHandler);
        // Flags are reset only while RoomVoiceLoader reports not loaded; once loaded, items keep
        // their state between shows.
        if (!voiceItems.isEmpty() && !RoomVoiceLoader.getLoaded()) {
            for (RoomVoiceModel item : voiceItems) {
                item.setInit(false);
                item.setPlay(false);
            }
        }
        popupWindow.setTouchable(true);
        // A transparent drawable gives the popup a background with no visible fill.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        // Anchored to the bottom centre of the window that holds v, with no offset.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        // Unregisters before closing; dismiss can run from a root tap or a message, and both end
        // here.
        MessageProxy.unregister(messageIds, messageHandler);
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

}
