/*
 * Fills one reusable row view per MessageItem for the member whose id matches the item's id. It
 * picks a background and text colour from the item's count, sets the message text, and starts an
 * asynchronous avatar load. The avatar path comes from MatchGameDataCache.getTextValue, keyed by
 * MatchGameManager's round status and the member's role id. When the load yields no bitmap, a
 * placeholder chosen by the member's gender is shown instead.
 */
package call.matchgame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import call.model.MessageItem;
import call.matchgame.controller.MatchGameDataCache;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;

import common.util.UserCardManager;
import common.widget.danmaku.DanmakuDirector;

public class MatchGameDanmakuDirector extends DanmakuDirector<MessageItem> {

    public MatchGameDanmakuDirector(Context context) {
        super(context);
    }

    @Override
    public View obtainView(final MessageItem messageItem, View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_match_game_danmaku, null);
        }
        final MatchGameMember member = MatchGameManager.findUserById(messageItem.getId());
        // When no member matches the item's id, null is returned, even if a view was just inflated
        // above.
        if (member == null) {
            return null;
        }
        // The avatar is requested below with getTextValue(round status, role id). The round status
        // fills the scene-id slot, and when no cached entry matches, the empty string is
        // requested.
        ImageView avatar = view.findViewById(R.id.danmaku_avatar);
        TextView name = view.findViewById(torvedor.base.R.id.text);
        // Only a count of exactly 0 takes the received style. Any other count, negative included,
        // takes the sent style with a fixed grey text colour.
        if (messageItem.getCount() == 0) {
            view.setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_recv);
            name.setTextColor(getContext().getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
        } else {
            view.setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_send);
            name.setTextColor(Color.parseColor("#4d4d4d"));
        }

        // showAvatar
      ImageFileManager.getImageBitmap(MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), member.getRoleId()), new Callback() {
                    @Override
                    public void onCallback(int code, int length, Object response) {
                        onAvatarLoaded(code, length, (Bitmap) response);
                    }

                    // Nothing is set on timeout, so the avatar keeps whatever image the view
                    // already held.
                    @Override
                    public void onTimeout(int bytesReceived) {

                    }

                    public void onAvatarLoaded(int code, int bytes, Bitmap bitmap) {
                        if (bitmap != null) {
                            avatar.setImageBitmap(bitmap);

                        } else {
                            // Gender type 1 picks the male placeholder, and every other value
                            // picks the female one.
                            int genderType = (UserCardManager.requestCard(member.getUserId(), null)).getGenderType();
                            if (genderType == 1) {
                                avatar.setImageResource(R.drawable.match_game_male_avatar_loading);
                            } else {
                                avatar.setImageResource(R.drawable.match_game_female_avatar_loading);
                            }
                        }
                    }
                });

        name.setText(messageItem.getContent());
        return view;
    }
}
