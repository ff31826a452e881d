/*
 * Binds the call-log list and handles taps on it. Each row shows an avatar, a name, the call time
 * and a direction icon, with an unread mark on missed calls newer than the saved read time. A tap
 * opens the detail screen for the entry, and a long press offers a one-item delete dialog. Each
 * entry's getLogType value is the key passed to avatar loading, name lookup, the detail screen and
 * deletion; getNumber is shown only when no friend name is found.
 */
package call.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import call.CallLogDetailUI;
import call.model.CallLog;
import call.callcontrol.CallLogHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;
import common.time.TimeFormatter;
import common.ui.BaseListAdapter;

import friend.manager.FriendManager2;

import java.util.List;

/**
 * 通话记录适配器
 */
public class CallLogAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Built once in the constructor and shared by every row: a full round crop, with the same
     * drawable shown while loading and on failure.
     */
    private ImageOptions avatarOptions;

    public CallLogAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = optionsBuilder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindCallLogView((CallLog) item, position, convertView, parent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        CallLog item = (CallLog) getItem(i);
        String[] items = {getContext().getString(R.string.common_delete)};
        AlertDialog dialog = new AlertDialogEx.Builder(getContext()).setTitle(R.string.common_prompt)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog has a single item, so any choice deletes; item is the row
                        // captured when the long press happened, not one re-read when the dialog
                        // is clicked.
                        CallLogHelper.deleteLog(item.getLogType());
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CallLog callLog = (CallLog) getItem(i);
        CallLogDetailUI.start(getContext(), callLog.getLogType());
    }

    public View bindCallLogView(CallLog callLog, int position, View convertView, ViewGroup parent) {
        CallLogViewHolder holder;
        if (convertView == null) {
            holder = new CallLogViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_calllog, null);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.callType = (TextView) convertView.findViewById(R.id.text_call_type);
            holder.callTime = (TextView) convertView.findViewById(R.id.tv_call_time);
            holder.unreadTip = (ImageView) convertView.findViewById(R.id.unread_call_tip);
            convertView.setTag(holder);
        } else {
            holder = (CallLogViewHolder) convertView.getTag();
        }
        // 设置头像
        AvatarOrnamentHelper.loadAvatar(callLog.getLogType(), holder.avatar, avatarOptions);
        // 设置通话日期与时间
        holder.callTime.setText(TimeFormatter.fullFormatter().formatTime(callLog.getRank() * 1000L));
        String userId = callLog.getNumber();
        String nickName = FriendManager2.getUserName(callLog.getLogType()); // 获得昵称
        // An empty or null friend name falls back to getNumber.
        if (TextUtils.isEmpty(nickName)) {
            nickName = userId; // 昵称为空时使用记录中的名称
        }
        CharSequence charSequence = ParseIOSEmoji.getContainFaceString(getContext(), nickName, ParseIOSEmoji.EmojiType.SMALL);
        // Emoji codes in the name are turned into small images before the text is ellipsized to
        // width 200.0f.
        ViewHelper.setEllipsize(holder.nickname, charSequence, 200.0f);
        // 设置未读提醒
        holder.unreadTip.setVisibility(View.INVISIBLE);
        // 设置图标样式
        switch (callLog.getDirection()) {
            case 1:
                holder.callType.setBackgroundResource(R.drawable.call_log_comming_icon);
                break;
            case 2:
                holder.callType.setBackgroundResource(R.drawable.call_log_outgoing_icon);
                break;
            case 3:
                // A missed call counts as unread only when its getTimeMillis is strictly later
                // than the stored read time; an equal time stays hidden.
                if (callLog.getTimeMillis() > UserSettings.getCallLogReadDt()) {
                    holder.unreadTip.setVisibility(View.VISIBLE);
                }
                holder.callType.setBackgroundResource(R.drawable.call_log_miss_icon);
                break;
        }
        return convertView;
    }

    private class CallLogViewHolder {
        RecyclingImageView avatar; // 头像
        TextView nickname; // 昵称
        TextView callType; // 通话类型样式
        TextView callTime; // 拨打日期
        ImageView unreadTip; // 未读标识
    }
}
