/*
 * A list adapter that turns MagicInfo items into grid cells. Each cell shows the target user's
 * avatar, the item's description, its price and a looping frame animation. bindView inflates a
 * cell once, keeps its child views in a ViewHolder stored as the view's tag, and refills the same
 * holder each time the view is reused. The animation is requested from MagicAnimationLoader, which
 * works off the UI thread. The finished drawable is set on the cell and started on the UI thread.
 */
package chatroom.magic.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.model.MagicInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseListAdapter;

import chatroom.magic.animation.MagicAnimationLoader;

public class MagicAdapter extends BaseListAdapter {
    /**
     * Built once in the constructor and shared by every cell. It rounds the avatar and shows
     * default_avatar_failed both while loading and on failure.
     */
    private ImageOptions avatarOptions ;
    /**
     * Every cell shows this same user's avatar, whatever the item is.
     */
    private int userId;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((MagicInfo) item , position , convertView , parent);
    }

    public MagicAdapter(Context context , int userId) {
        super(context);
        this.userId = userId;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    /**
     * A null convertView means a fresh inflate plus a new holder. Otherwise the holder comes back
     * from the view's tag.
     */
    public View bindView(MagicInfo magicInfo , int position , View convertView , ViewGroup parent){
        if(convertView == null){
            convertView = getLayoutInflater().inflate(R.layout.item_chat_room_magic , parent , false);
            ViewHolder holder = new ViewHolder();
            holder.animationView = convertView.findViewById(R.id.magic_animation);
            holder.avatarView = convertView.findViewById(R.id.user_avatar);
            holder.nameView = convertView.findViewById(R.id.magic_name);
            holder.coinView = convertView.findViewById(R.id.magic_coin);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        fillItem(magicInfo , holder);
        return convertView;
    }

    private void fillItem(MagicInfo magicInfo , ViewHolder holder){
         AvatarOrnamentHelper.loadAvatar(userId, holder.avatarView, avatarOptions);
         holder.nameView.setText(magicInfo.getMagicDescription());
         // Reset to VISIBLE on every bind because recycled cells are reused.
         holder.coinView.setVisibility(View.VISIBLE);
         // A cost of 0 shows the "free" string. Any other cost shows the number followed by 金币, so
         // 50 becomes "50金币".
         if( magicInfo.getMagicCost() == 0){
             holder.coinView.setText(getString(R.string.shop_room_magic_free));
         }else {
             holder.coinView.setText(String.valueOf(magicInfo.getMagicCost()) + "金币");
         }

        // The loader may return on a background thread, so the drawable is set and started through
        // Dispatcher.runOnUiThread.
        MagicAnimationLoader.load(magicInfo, new RoomBackgroundManager.AnimationCallback() {
            @Override
            public void onComplete(AnimationDrawable animationDrawable) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.animationView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                });
            }
        });
    }


    /**
     * Caches the four child views of a cell so that rebinding skips findViewById.
     */
    private static class  ViewHolder{
        ImageView animationView;
        RecyclingImageView avatarView;
        TextView nameView;
        TextView coinView;
    }
}
