/*
 * Adapts a list of MatchGameSession objects into rows that each show one image, requested through
 * MatchGameManager.showAvatar by the session id. The constructor builds one ImageOptions set, with
 * 8dp rounded corners and a default drawable for both loading and failure, and every row shares
 * it. Each row caches its image view in a ThemeViewHolder stored as the view's tag, so a recycled
 * view skips the lookup.
 */
package call.matchgame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameSession;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.List;

public class MatchGameThemeAdapter extends BaseListAdapter {
    private ImageOptions imageOptions;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Every list item must be a MatchGameSession, because any other type fails this cast.
        return bindThemeView((MatchGameSession) item, position, convertView, parent);
    }

    public MatchGameThemeAdapter(Context context, List<MatchGameSession> list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        // dp2px needs the context, so the options are built only after super(context, list) has
        // run.
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 8.0F));
        builder.showImageOnLoading(R.drawable.match_game_theme_default);
        builder.showImageOnFail(R.drawable.match_game_theme_default);
        imageOptions = builder.build();
    }

    public View bindThemeView(MatchGameSession item, int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_match_game_theme_list, null, false);
            holder = new ThemeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // A holder moves between positions as views are recycled, so themeId is rewritten on every
        // bind to the session now shown.
        holder.themeId = item.getSessionId();

        loadThemeImage(holder, item);

        // refreshTheme calls loadThemeImage again with the same holder and session.
        refreshTheme(holder, item);
        return convertView;

    }

    private void refreshTheme(ThemeViewHolder holder, MatchGameSession item) {
        loadThemeImage(holder, item);
    }

    private void loadThemeImage(ThemeViewHolder holder, MatchGameSession item) {
        // Visibility is set on every bind, before the image is requested with the shared options.
        holder.themeImage.setVisibility(View.VISIBLE);
        MatchGameManager.showAvatar(item.getSessionId(), holder.themeImage, imageOptions);
    }

    public static class ThemeViewHolder {
        public RecyclingImageView themeImage;
        public long themeId;

        public ThemeViewHolder(View view) {
            themeImage = view.findViewById(R.id.match_game_theme_image);
        }
    }

}
