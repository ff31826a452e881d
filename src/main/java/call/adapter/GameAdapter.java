/*
 * Feeds a RecyclerView of game cards from the adapter's own copy of GameEntry items. setItems
 * replaces that list, and the two rank setters attach leaderboard data to the entry whose game id
 * is 1 or 2 before a full refresh. Featured entries are shown with a rotating rank flipper and an
 * avatar strip, and non-featured ones as a fixed placeholder. A tap on the card background logs an
 * analytics event and opens the game for id 1 or 2. Each flipper that is bound is kept in a shared
 * list, and that list's order decides the timing updateFlipperSpeeds applies.
 */
package call.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import call.model.GameEntry;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.pengpeng.databinding.ItemGameBinding;

import common.util.AnalyticsEventQueue;

import valbevo.ValbeVoEntryUI;
import valbevo.model.RankRecord;

import home.support.RankFlipperHelper;
import home.widget.RenlaliaRankFlipper;

import java.util.ArrayList;
import java.util.List;

import werewolf.WerewolfEntryUI;
import werewolf.model.Order;

/**
 * 游戏适配器
 */
public class GameAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter owns this list: setItems copies into it, so later changes to the caller's list
     * do not show up here.
     */
    private List<GameEntry> items;
    private ImageOptions imageOptions;
    /**
     * Every featured row bound gets its flipper appended here once; rebinding the same view does
     * not add it again.
     */
    private List<RenlaliaRankFlipper> flippers;

    static class GameViewHolder extends RecyclerView.ViewHolder {

        private ItemGameBinding binding;

        /**
         * DataBindingUtil.bind attaches the generated ItemGameBinding to the inflated row, so
         * binding code can reach the child views as fields.
         */
        public GameViewHolder(View v) {
            super(v);
            this.binding = DataBindingUtil.bind(v);
        }
    }

    public GameAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        flippers = new ArrayList<>();
        buildImageOptions();
    }

    /**
     * 设置显示图片模型
     */
    private void buildImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public void setItems(List<GameEntry> items) {
        // A null list is ignored and the current items are kept; an empty list clears them.
        if (items == null) {
            return;
        }
        this.items.clear();
        if (items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 你画我猜排行榜
     */
    public void setValbeVoRanks(List<RankRecord> list) {
        if (list == null) {
            return;
        }
        // Every entry with game id 1 gets the list; if no entry matches, the data is dropped but
        // the refresh still runs.
        for (GameEntry item : items) {
            if (item.getGameId() == 1) {
                item.setGameList(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 狼人排行榜
     */
    public void setWerewolfRanks(List<Order> list) {
        if (list == null) {
            return;
        }
        for (GameEntry item : items) {
            if (item.getGameId() == 2) {
                item.setRankList(list);
            }
        }
        notifyDataSetChanged();
    }

    public GameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets RecyclerView layout
        // params without being added to the parent twice.
        View v = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new GameViewHolder(v);
    }

    public void bindGameItem(GameViewHolder viewHolder, final int position) {
        final GameEntry entry = items.get(position);
        if (entry.isFeatured()) {
            viewHolder.binding.tvDetailText.setVisibility(View.GONE);
            viewHolder.binding.flipperGameTextMore.setVisibility(View.VISIBLE);
            viewHolder.binding.rankView.setVisibility(View.VISIBLE);
            if (entry.getType() == 1) {
                viewHolder.binding.tvName.setText(entry.getTitle());
            }
            // The flipper is refilled on every bind; contains() compares the view objects, so a
            // recycled holder's flipper is not listed twice.
            startFlipper(viewHolder.binding.flipperGameTextMore, entry);
            if (!flippers.contains(viewHolder.binding.flipperGameTextMore)) {
                flippers.add(viewHolder.binding.flipperGameTextMore);
            }
            // The avatar strip made visible above is hidden again for game ids other than 1 and 2.
            if (entry.getGameId() == 1) {
                viewHolder.binding.rankView.setValbeVoAvatars(entry.getGameList(), imageOptions);
            } else if (entry.getGameId() == 2) {
                viewHolder.binding.rankView.setWerewolfAvatars(entry.getRankList(), imageOptions);
            } else {
                viewHolder.binding.rankView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.binding.tvDetailText.setVisibility(View.VISIBLE);
            viewHolder.binding.flipperGameTextMore.setVisibility(View.GONE);
            viewHolder.binding.rankView.setVisibility(View.GONE);
            viewHolder.binding.tvName.setText(context.getString(R.string.discover_stay_tuned));
            viewHolder.binding.tvDetailText.setText(context.getString(R.string.discover_guess_what_game));
        }
        viewHolder.binding.llDetailBg.setBackgroundResource(entry.getIconRes());
        // A new listener replaces the old one on each bind, so a recycled card opens the game of
        // its current entry; other ids do nothing on tap.
        viewHolder.binding.llDetailBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (entry.getGameId()) {
                    case 2:
                        openWerewolf(context);
                        break;
                    case 1:
                        openValbeVo(context);
                        break;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameItem((GameViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void startFlipper(RenlaliaRankFlipper rankFlipper, GameEntry entry) {
        // Game 2 gets 3 and intervals 6000 and -1, and game 1 gets 2 and intervals 3000 and 6000;
        // other ids leave the flipper unfilled.
        switch (entry.getGameId()) {
            case 2:
                RankFlipperHelper.populateRankFlipper(context, 3, rankFlipper,
                        14, 3);
                RankFlipperHelper.updateFlipInterval(rankFlipper, 6000, -1);
                break;
            case 1:
                RankFlipperHelper.populateRankFlipper(context, 2, rankFlipper,
                        14, 3);
                RankFlipperHelper.updateFlipInterval(rankFlipper, 3000, 6000);
                break;
        }
    }

    /**
     * 打开狼人杀
     */
    private void openWerewolf(Context context) {
        // A null context returns before the analytics event, so nothing is logged for a launch
        // that cannot happen.
        if (context == null) {
            return;
        }
        AnalyticsEventQueue.addEvent(1);
        WerewolfEntryUI.start(context, 0);
    }

    /**
     * 打开你画我猜
     */
    private void openValbeVo(Context context) {
        if (context == null) {
            return;
        }
        AnalyticsEventQueue.addEvent(2);
        ValbeVoEntryUI.launch(context);
    }

    public void startFlippers() {
        RankFlipperHelper.stopAllFlippers(flippers);
    }

    public void updateFlipperSpeeds() {
        // Timing goes by list position, not by game id. The first flipper ever bound gets
        // 3000/6000, the second gets 6000/-1, and any later ones are left alone. If the werewolf
        // card was bound first, it gets the 3000/6000 timing that startFlipper gives game 1.
        int size = flippers.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                RenlaliaRankFlipper flipper = flippers.get(i);
                if (i == 0) {
                    RankFlipperHelper.updateFlipInterval(flipper, 3000, 6000);
                } else if (i == 1) {
                    RankFlipperHelper.updateFlipInterval(flipper, 6000, -1);
                }
            }
        }
    }
}
