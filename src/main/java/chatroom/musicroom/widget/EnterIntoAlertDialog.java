/*
 * Builds the in-room dialog for switching venue, through a nested Builder holding one listener per
 * venue. create inflates the layout into a DialogVideoChoose-styled dialog and wires each venue
 * view only when its listener is set, calling it with the dialog and -1. The list and manager
 * entries are always wired: they open the offline info screen for the room id given to create, or
 * the room manager screen, then dismiss the dialog. show skips a finishing Activity and drops
 * exceptions from the base show.
 */
package chatroom.musicroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chatroom.core.RoomManagerUI;
import chatroom.core.RoomOfflineInfoUI;

import cn.jiubanapp.android.R;

import common.util.LogTraceHelper;
import common.widget.YWBaseDialog;

/**
 * 房间内切换会场对话框
 *
 */
public class EnterIntoAlertDialog extends YWBaseDialog {
    public EnterIntoAlertDialog(Context context) {
        super(context);
    }

    public EnterIntoAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Used to reach the inflater, build the dialog and start the list and manager screens.
         */
        private Context context;

        private DialogInterface.OnClickListener commonRoomListener;
        private DialogInterface.OnClickListener musicRoomListener;
        private DialogInterface.OnClickListener accompanyRoomListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCommonRoomListener(DialogInterface.OnClickListener listener) {
            this.commonRoomListener = listener;
            return this;
        }

        public Builder setMusicRoomListener(DialogInterface.OnClickListener listener) {
            this.musicRoomListener = listener;
            return this;
        }

        public Builder setAccompanyRoomListener(DialogInterface.OnClickListener listener) {
            this.accompanyRoomListener = listener;
            return this;
        }

        public EnterIntoAlertDialog create(int roomId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final EnterIntoAlertDialog dialog = new EnterIntoAlertDialog(context,
                    R.style.DialogVideoChoose);
            View layout = inflater.inflate(R.layout.common_enter_into_room_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A venue view is left without a click handler when its listener is null, so tapping
            // it does nothing.
            if (null != commonRoomListener) {
                layout.findViewById(R.id.common_room_view).setOnClickListener(view -> onCommonRoomClick(dialog, view));
            }

            if (null != musicRoomListener) {
                layout.findViewById(R.id.music_room_view).setOnClickListener(view -> onMusicRoomClick(dialog, view));
            }

            if (null != accompanyRoomListener) {
                layout.findViewById(R.id.accompany_room_view).setOnClickListener(view -> onAccompanyRoomClick(dialog, view));
            }

            // These two entries are wired on every dialog, whatever listeners were set; roomId is
            // captured here for the list click.
            layout.findViewById(R.id.common_enter_dialog_list).setOnClickListener(view -> onListClick(roomId, dialog, view));
            layout.findViewById(R.id.common_room_manager).setOnClickListener(view -> onManagerClick(dialog, view));

            return dialog;
        }

        private void onCommonRoomClick(EnterIntoAlertDialog dialog, View view) {
            // -1 is DialogInterface.BUTTON_POSITIVE; unlike the list and manager entries, venue
            // clicks leave dismissal to the listener.
            commonRoomListener.onClick(dialog, -1);
        }

        private void onMusicRoomClick(EnterIntoAlertDialog dialog, View view) {
            musicRoomListener.onClick(dialog, -1);
        }

        private void onAccompanyRoomClick(EnterIntoAlertDialog dialog, View view) {
            accompanyRoomListener.onClick(dialog, -1);
        }

        private void onListClick(int roomId, EnterIntoAlertDialog dialog, View view) {
            // The screen is started before the dialog is dismissed.
            RoomOfflineInfoUI.start(context, roomId);
            dialog.dismiss();
        }

        private void onManagerClick(EnterIntoAlertDialog dialog, View view) {
            // The click is traced before the manager screen is launched and the dialog closed.
            LogTraceHelper.logTraceClick(9);
            RoomManagerUI.launch(context);
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        // Only an Activity context is checked; other contexts go straight to showing.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }

        // Exceptions from the base show are printed and swallowed, so a failed show is silent to
        // the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
