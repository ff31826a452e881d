/*
 * Binds a list of PopState rows into RecyclerView items showing a title, a subtitle, emoji-parsed
 * content, an avatar, a gender and age badge and an action button. onCreateViewHolder inflates
 * item_apprentice_layout, and the view holder caches the item's child views; onBindViewHolder then
 * fills them from the PopState at that position. The button's style and what a click does both
 * depend on whether TaskListManager reports the row's pop type as completed and on the row's shown
 * flag. A row that is neither completed nor shown goes to the registered ApprenticeClickListener;
 * any other row opens a chat through ChatUI. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package task.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.image.AvatarOrnamentHelper;
import common.ui.UserViewHelper;

import java.util.List;

import message.ChatUI;

import task.data.PopState;
import task.manager.TaskListManager;

/**
 * 徒弟用户列表适配器
 */

public class ApprenticeAdapter extends RecyclerView.Adapter<ApprenticeAdapter.ApprenticeViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder call size() on it directly,
     * so it must not be null.
     */
    private List<PopState> apprentices;
    private Context mContext;
    private ImageOptions maleAvatarOptions;
    private ImageOptions femaleAvatarOptions;
    /**
     * Optional; while it is null, clicks on rows that are not completed do nothing.
     */
    private ApprenticeClickListener listener;

    public ApprenticeAdapter(Context context, List<PopState> apprentices) {
        this.mContext = context;
        this.apprentices = apprentices;
        // Both option sets round the avatar and use the same placeholder while loading and on
        // failure; onBindViewHolder picks one by pop level.
        ImageOptions.Builder maleAvatar = new ImageOptions.Builder().isRounded(true)
                .showImageOnLoading(R.drawable.default_avatar_failed)
                .showImageOnFail(R.drawable.default_avatar_failed);
        maleAvatarOptions = maleAvatar.build();
        ImageOptions.Builder femaleAvatar = new ImageOptions.Builder().isRounded(true)
                .showImageOnLoading(R.drawable.default_avatar_failed)
                .showImageOnFail(R.drawable.default_avatar_failed);
        femaleAvatarOptions = femaleAvatar.build();
    }

    @Override
    public ApprenticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_apprentice_layout, parent, false);
        return new ApprenticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApprenticeViewHolder holder, final int position) {
        // A position past the end of the list binds nothing, so the holder keeps whatever it
        // showed before.
        if (position >= apprentices.size()) {
            return;
        }
        final PopState apprentice = apprentices.get(position);
        // A null entry likewise leaves a reused holder's old content in place.
        if (apprentice != null) {
            // A null or empty title is shown as an empty string, so a recycled row does not keep
            // its previous nickname.
            holder.nickname.setText(TextUtils.isEmpty(apprentice.getTitle()) ? "" : apprentice.getTitle());

            // INVISIBLE rather than GONE keeps the space the subtitle would take.
            if (TextUtils.isEmpty(apprentice.getSubtitle())) {
                holder.location.setVisibility(View.INVISIBLE);
            } else {
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(apprentice.getSubtitle());
            }

            bindEmojiText(holder.signature, apprentice);
            // Pop level 1 selects maleAvatarOptions and any other level selects
            // femaleAvatarOptions; the avatar itself is loaded by pop type.
            if (apprentice.getPopLevel() == 1) {
                AvatarOrnamentHelper.loadAvatar(apprentice.getPopType(), holder.avatar, maleAvatarOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(apprentice.getPopType(), holder.avatar, femaleAvatarOptions);
            }


            // Integer.valueOf throws NumberFormatException when the button text is not a whole
            // number; such a row hides the gender and age view instead of keeping a reused row's.
            try {
                UserViewHelper.setGenderAgeColor(holder.sexAge, apprentice.getPopLevel(), Integer.valueOf(apprentice.getButtonText()));
            } catch (NumberFormatException e) {
                holder.sexAge.setVisibility(View.GONE);
            }
            // Completion is looked up by pop type on every bind, so the button follows
            // TaskListManager's current state each time the row is rebound.
            final boolean completed = TaskListManager.isTaskCompleted(apprentice.getPopType());
            // Only a row whose task is not completed and which is not marked shown gets the active
            // style with white text; every other row gets the completed style.
            if (!completed && !apprentice.isShown()) {
                setButtonStyle(holder.button, false);
                holder.button.setOnClickListener(view -> notifyApprenticeClicked(apprentice,view));
            }else {
                setButtonStyle(holder.button, true);
            }

            // Set on every bind, so a reused holder never keeps an earlier row's click target;
            // handleAvatarClick repeats the completed and shown test to choose between notifying
            // the listener and opening a chat.
            holder.button.setOnClickListener(view -> handleAvatarClick(completed, apprentice, view));
        }
    }

    /**
     * 签名较长时按宽度省略显示
     */

    private void bindEmojiText(TextView view, PopState apprentice) {
        // Emoji codes in the content become spans; an empty result hides the signature view
        // entirely.
        SpannableStringBuilder content = ParseIOSEmoji.getContainFaceString(mContext, apprentice.getContent(), ParseIOSEmoji.EmojiType.SMALL);
        if (TextUtils.isEmpty(content)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The length test uses the raw content, not the spanned result. Under 20 characters,
            // the text is set as it is; otherwise ViewHelper ellipsizes it to the fixed width
            // value 226.7.
            if (apprentice.getContent().length() < 20) {
                view.setText(content);
            } else {
                ViewHelper.setEllipsize(view, content, 226.7f);
            }
        }
    }

    /**
     * true gives the default selector with the fill_in_default_text color; false gives the active
     * selector with white text.
     */
    private void setButtonStyle(Button btn, boolean completed) {
        if (completed) {
            btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_full_in_complete_default_selector));
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.fill_in_default_text));
        } else {
            btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_full_in_complete_selector));
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    /**
     * Passes only the row's pop type, as the userId argument of onApprenticeClick, and does
     * nothing when no listener is set.
     */
    private void notifyApprenticeClicked(PopState apprentice,View view) {
        if (listener != null) {
            listener.onApprenticeClick(apprentice.getPopType());
        }
    }

    /**
     * Uses the completion state captured at bind time, not a fresh lookup. Rows that are neither
     * completed nor shown go to the listener; all others start a chat with the pop type as the
     * target and false as the last argument.
     */
    private void handleAvatarClick(boolean completed, PopState apprentice, View view) {
        if (!completed && !apprentice.isShown()) {
            if (listener != null) {
                listener.onApprenticeClick(apprentice.getPopType());
            }
        } else {
            ChatUI.startWithCalling(mContext, apprentice.getPopType(), false);
        }
    }

    /**
     * Clicks read this field when they happen, so the most recently set listener receives them,
     * including on rows bound earlier.
     */
    public void setListener(ApprenticeClickListener listener) {
        this.listener = listener;
    }



    @Override
    public int getItemCount() {
        return apprentices.size();
    }



    /**
     * Looks up the item's child views once per inflated item, so binding does not search the view
     * tree again.
     */
    public class ApprenticeViewHolder extends RecyclerView.ViewHolder {

        private RecyclingImageView avatar;
        private TextView nickname;
        private TextView sexAge;
        private TextView location;
        private TextView signature;
        private Button button;
        private View line;
        public ApprenticeViewHolder(View itemView) {
            super(itemView);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.item_apprentice_avatar);
            nickname = (TextView) itemView.findViewById(R.id.item_apprentice_nickname);
            sexAge = (TextView) itemView.findViewById(R.id.item_apprentice_sex_age);
            location = (TextView) itemView.findViewById(R.id.item_apprentice_location);
            signature = (TextView) itemView.findViewById(R.id.item_apprentice_signature);
            button = (Button) itemView.findViewById(R.id.item_apprentice_btn);
            line = itemView.findViewById(R.id.item_apprentice_line);

        }
    }

    /**
     * Receives the pop type of a tapped row that is neither completed nor shown.
     */
    public interface ApprenticeClickListener {
        void onApprenticeClick(int userId);
    }
}
