/*
 * Lists room voice clips and styles each row as playing, paused or idle. The state lives in each
 * RoomVoiceModel's init and play flags, plus RoomVoiceLoader's loaded flag. A click that passes
 * the 500 ms debounce clears both flags on every item, marks the clicked one as init and loads its
 * file. It also logs the play with a 1-based position and the room owner id, then refreshes the
 * list so getView restyles every row from the new flags.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.RoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomVoiceLoader;
import chatroom.core.model.RoomVoiceModel;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

public class RoomVoiceAdapter extends BaseAdapter {

    private Context context;

    private List<RoomVoiceModel> voices;

    /**
     * Time in milliseconds of the last accepted click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    public RoomVoiceAdapter(Context context, List<RoomVoiceModel> voices) {
        this.context = context;
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_owner_voice, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final RoomVoiceModel voiceInfo = voices.get(position);
        holder.name.setText(voiceInfo.getVoiceName());
        AppLogger.i("RoomVoiceAdapter  : ", voiceInfo.toString());
        // Play together with the loaded flag shows the looping playing animation. Init or play
        // without that combination shows the pause icon on a plain background. Neither flag gives
        // the default play icon with white text.
        if (voiceInfo.isInit() || voiceInfo.isPlay()) {
            // 选中播放
            if (voiceInfo.isPlay() && RoomVoiceLoader.getLoaded()) {
                holder.content.setBackgroundResource(R.drawable.bg_room_owner_voice_play);
                holder.name.setTextColor(Color.parseColor("#FFFFFF"));
                holder.playIcon.setImageResource(R.drawable.anim_room_voice_paly);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.playIcon.getDrawable();
                if (animationDrawable != null) {
                    // Forces the frame animation from the resource to loop instead of stopping
                    // after one pass.
                    animationDrawable.setOneShot(false);
                    animationDrawable.start();
                }
            } else {
                holder.content.setBackground(null);
                holder.playIcon.setImageResource(R.drawable.icon_room_voice_pause);
                holder.name.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            // 未选中 默认状态
            holder.content.setBackground(null);
            holder.playIcon.setImageResource(R.drawable.icon_room_voice_play);
            holder.name.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // The listener is replaced on every bind, so a recycled row acts on its current item and
        // position.
        convertView.setOnClickListener(v -> onVoiceClick(voiceInfo, position, v));

        return convertView;
    }

    private void onVoiceClick(final RoomVoiceModel voiceInfo, final int position, View view) {
        // Clicks within 500 ms of the last accepted one are ignored. For example, if a click is
        // accepted at 1000, one at 1400 is dropped and one at 1600 is accepted.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            RoomVoiceLoader.setLoaded(true);
            // Keeps a single selection: every item loses both flags, then only the clicked item is
            // marked init; this method does not set play.
            for (RoomVoiceModel item : voices) {
                item.setInit(false);
                item.setPlay(false);
            }
            voiceInfo.setInit(true);
            RoomVoiceLoader.loadVoice(voiceInfo.getFileName());
            // The log receives a 1-based position, so the first row is sent as 1.
            RoomWebApi.insertRoomSoundLog(position + 1, ChatRoomManager.getRoomInfo().getOwnerId());
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView name;
        ImageView playIcon;
        LinearLayout content;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_voice_name);
            playIcon = (ImageView) view.findViewById(R.id.item_voice_play);
            content = (LinearLayout) view.findViewById(R.id.item_voice_content);
        }
    }
}
