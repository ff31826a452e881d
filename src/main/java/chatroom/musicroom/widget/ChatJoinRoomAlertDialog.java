/*
 * Builds the venue-choice dialog through a nested Builder that stores one click listener per
 * venue. create inflates the choice layout into a dialog styled DialogVideoChoose. It wires a
 * venue's view only when that venue's listener was set, and each click calls the listener with the
 * dialog and -1. show does nothing for a finishing Activity and drops any exception from the base
 * show.
 */
package chatroom.musicroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import common.widget.YWBaseDialog;

/**
 * 三个分会场选择对话框
 *
 */
public class ChatJoinRoomAlertDialog extends YWBaseDialog {
    public ChatJoinRoomAlertDialog(Context context) {
        super(context);
    }

    public ChatJoinRoomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Used both to reach the inflater service and as the new dialog's context.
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

        public ChatJoinRoomAlertDialog create(int typeId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ChatJoinRoomAlertDialog dialog = new ChatJoinRoomAlertDialog(context,
                    R.style.DialogVideoChoose);
            View layout = inflater.inflate(R.layout.chat_enter_room_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A venue whose listener is null gets no click handler, so tapping it does nothing.
            if (null != commonRoomListener) {
                layout.findViewById(R.id.common_room_view).setOnClickListener(view -> onCommonRoomClick(dialog, view));
            }

            if (null != musicRoomListener) {
                layout.findViewById(R.id.music_room_view).setOnClickListener(view -> onMusicRoomClick(dialog, view));
            }

            if (null != accompanyRoomListener) {
                layout.findViewById(R.id.accompany_room_view).setOnClickListener(view -> onAccompanyRoomClick(dialog, view));
            }

            return dialog;
        }

        private void onCommonRoomClick(ChatJoinRoomAlertDialog dialog, View view) {
            // -1 is the value of DialogInterface.BUTTON_POSITIVE; the builder never dismisses the
            // dialog, so a listener must do that itself if needed.
            commonRoomListener.onClick(dialog, -1);
        }

        private void onMusicRoomClick(ChatJoinRoomAlertDialog dialog, View view) {
            musicRoomListener.onClick(dialog, -1);
        }

        private void onAccompanyRoomClick(ChatJoinRoomAlertDialog dialog, View view) {
            accompanyRoomListener.onClick(dialog, -1);
        }
    }

    @Override
    public void show() {
        // Contexts that are not an Activity skip this check and go straight to showing.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }

        // Any exception from the base show is printed and dropped, so the caller gets no signal
        // that the dialog did not appear.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
