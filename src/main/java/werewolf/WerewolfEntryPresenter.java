/*
 * Drives the werewolf entry screen for its WerewolfEntryUI: it labels four leaderboard tiles,
 * fills in the player's stats, and shows either the ranked tiles or an empty message. Tiles are
 * keyed 1 to 4 in the rank list, and a tapped tile passes that same key to WerewolfRankUI. The
 * dialog field carries the password dialog between calls, and its state decides whether a repeat
 * prompt starts with an error toast. setLockVisible toggles a lock overlay, and reset clears the
 * shared ListCache along with the base state.
 */
package werewolf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.Presenter;

import werewolf.model.Order;
import werewolf.model.PlayerStats;
import werewolf.event.ListCache;
import werewolf.event.WerewolfManager;
import werewolf.rank.WerewolfRankUI;

class WerewolfEntryPresenter extends Presenter<WerewolfEntryUI> implements View.OnClickListener
{
    /**
     * Leaderboard tiles that share one item layout with tv_name, riv_avatar and possibly avatar_bg
     * children. They are found once in the constructor and reused by every show call.
     */
    private final View scoreItem;
    private final View kingItem;
    private final View streakItem;
    private final View starItem;
    /**
     * The current password dialog. It is set when shown and cleared only by its cancel listener,
     * so it stays non-null after the OK button dismisses it.
     */
    private AlertDialog dialog;

    WerewolfEntryPresenter(WerewolfEntryUI ui)
    {
        super(ui);
        ImageView background = (ImageView) findView(R.id.img_background);
        background.setImageResource(R.drawable.bitmap_werewolf_entry_bg);

        // The tiles use the same item layout, so only their tv_name text tells them apart. Each
        // label is set once here.
        scoreItem = findView(R.id.ll_ladder_score);
        kingItem = findView(R.id.ll_ladder_king);
        streakItem = findView(R.id.ll_ladder_streak);
        starItem = findView(R.id.ll_ladder_star);
        ((TextView) scoreItem.findViewById(R.id.tv_name)).setText(R.string.werewolf_score);
        ((TextView) streakItem.findViewById(R.id.tv_name)).setText(R.string.werewolf_ladder_streak);
        ((TextView) kingItem.findViewById(R.id.tv_name)).setText(R.string.werewolf_king);
        ((TextView) starItem.findViewById(R.id.tv_name)).setText(R.string.werewolf_star_rank);
    }

    @Override
    protected void reset()
    {
        super.reset();

        // Clears ListCache's static caches in addition to the base reset.
        ListCache.clearCaches();
    }

    void showPlayerStats(PlayerStats stats)
    {

        // Hit rate as a whole percentage, truncated by integer division. For example, 7 hits in 9
        // games gives 700 / 9 = 77, shown as "77%". A total of 0 yields 0 instead of dividing by
        // zero.
        int hitRate = stats.getTotal() > 0 ? stats.getHits() * 100 / stats.getTotal() : 0;

        ((TextView) findView(R.id.text_wolf_entry_total)).setText(String.valueOf(stats.getTotal()));
        ((TextView) findView(R.id.text_wolf_entry_rate)).setText(String.valueOf(hitRate) + "%");
        ((TextView) findView(R.id.text_wolf_entry_star)).setText(String.valueOf(stats.getStreak()));
        ((TextView) findView(R.id.text_wolf_entry_point)).setText(String.valueOf(stats.getWins()));
    }

    /**
     * Keys 1 to 4 map to the score, streak, king and star tiles in that order, which is not the
     * field order. A tile whose key is missing is set to GONE, and a tile's click passes its key
     * to openRank.
     */
    void showRankList(SparseArray<Order> list)
    {
        Order one = list.get(1);
        Order two = list.get(2);
        Order three = list.get(3);
        Order four = list.get(4);
        scoreItem.setVisibility(one != null ? View.VISIBLE : View.GONE);
        streakItem.setVisibility(two != null ? View.VISIBLE : View.GONE);
        kingItem.setVisibility(three != null ? View.VISIBLE : View.GONE);
        starItem.setVisibility(four != null ? View.VISIBLE : View.GONE);
        // Having a rank list hides the empty message that showEmptyState turns on.
        findView(R.id.tv_empty).setVisibility(View.GONE);

        // All avatars share one set of options: rounded, with a fallback drawable when loading
        // fails.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();
        RecyclingImageView avatarView;

        if (one != null)
        {
            // Highlight, avatar and click listener are applied only for entries that are present.
            // A missing entry's tile is hidden but not unbound.
            highlightTopAvatar(scoreItem);
            avatarView = (RecyclingImageView) scoreItem.findViewById(R.id.riv_avatar);
            AvatarOrnamentHelper.loadAvatar(one.getUserId(), avatarView, options);
            scoreItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openRank(1);
                }
            });
        }

        if (two != null)
        {
            highlightTopAvatar(streakItem);
            avatarView = (RecyclingImageView) streakItem.findViewById(R.id.riv_avatar);
            AvatarOrnamentHelper.loadAvatar(two.getUserId(), avatarView, options);
            streakItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openRank(2);
                }
            });
        }

        if (three != null)
        {
            highlightTopAvatar(kingItem);
            avatarView = (RecyclingImageView) kingItem.findViewById(R.id.riv_avatar);
            AvatarOrnamentHelper.loadAvatar(three.getUserId(), avatarView, options);
            kingItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openRank(3);
                }
            });
        }

        if (four != null)
        {
            highlightTopAvatar(starItem);
            avatarView = (RecyclingImageView) starItem.findViewById(R.id.riv_avatar);
            AvatarOrnamentHelper.loadAvatar(four.getUserId(), avatarView, options);
            starItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openRank(4);
                }
            });
        }

    }

    private void openRank(int type)
    {
        // type is the SparseArray key of the tapped tile, from 1 to 4.
        WerewolfRankUI.start(getContainer(), type, 1);
    }

    /**
     * Uses INVISIBLE rather than the GONE used by showRankList, so the tiles keep their layout
     * space while the empty text shows.
     */
    void showEmptyState()
    {
        scoreItem.setVisibility(View.INVISIBLE);
        kingItem.setVisibility(View.INVISIBLE);
        streakItem.setVisibility(View.INVISIBLE);
        starItem.setVisibility(View.INVISIBLE);
        findView(R.id.tv_empty).setVisibility(View.VISIBLE);
    }

    void showPasswordDialog(final int roomId)
    {
        // A non-null field means a previous dialog was never cancelled, for example one closed by
        // OK. In that case the password error toast is shown before a new dialog replaces the old
        // one.
        if (dialog != null)
        {
            AppUtils.showToastInCenter(R.string.chat_room_pwd_error);
        }

        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContainer()).inflate(R.layout.dialog_chat_room_enter_pwd, null, false);
        // Sets a fixed 252 dp width with content height. The view is inflated without a parent, so
        // the layout params must be set explicitly.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewHelper.dp2px(getContainer(), 252), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new AlertDialogEx.Builder(getContainer(), R.style.DimDialogStyle).setView(view).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // The parameter shadows the field, so the outer instance is named to clear it. Any
                // cancel, including a touch outside, lets the next call skip the error toast.
                WerewolfEntryPresenter.this.dialog = null;
            }
        }).create();
        final ImageView okButton = (ImageView) view.findViewById(R.id.chat_room_enter_pwd_ok);
        final EditText pwdEdit = (EditText) view.findViewById(R.id.chat_room_enter_pwd_et);

        // OK stays disabled until the field holds at least one character. onTextChanged re-checks
        // on every edit, so clearing the text disables it again.
        okButton.setEnabled(false);

        pwdEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                okButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        ActivityHelper.showSoftInput(getContainer(), pwdEdit);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Joins with the typed password. The dismiss that follows does not fire the cancel
                // listener, so dialog keeps pointing at this instance.
                WerewolfManager.joinGame((BaseActivity) getContainer(), 2, roomId, pwdEdit.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Takes an unlocked flag: false shows the lock text and mask, and true hides both with GONE.
     */
    void setLockVisible(boolean unlocked)
    {
        if (!unlocked)
        {
            findView(R.id.tv_lock).setVisibility(View.VISIBLE);
            findView(R.id.iv_lock_mask).setVisibility(View.VISIBLE);
        }
        else {
            findView(R.id.tv_lock).setVisibility(View.GONE);
            findView(R.id.iv_lock_mask).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null view or a tile without an avatar_bg child. All four tiles get the
     * same highlight drawable.
     */
    private void highlightTopAvatar(View view)
    {
        if (view == null)
        {
            return;
        }
        View bg = view.findViewById(R.id.avatar_bg);
        if (bg != null)
        {
            bg.setBackgroundResource(R.drawable.bg_item_renlalia_rank_avatar_one);
        }
    }
}
