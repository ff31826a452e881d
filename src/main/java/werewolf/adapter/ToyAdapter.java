/*
 * Shows a row of purchasable toys in a RecyclerView and decides whether a tap on one may go
 * through. Each cell gets its toy image, loaded from a URI built from the toy id, and its gold
 * price. A tap first checks the current WerewolfGame: if the master player is dead, or the stage
 * is one of the four night skill-role classes, a centered toast explains the refusal and nothing
 * else happens. Otherwise the toy id is handed to the OnItemClickListener supplied at
 * construction.
 */
package werewolf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.request.WerewolfApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;

import common.image3.ImageDisplay;

import java.util.ArrayList;
import java.util.List;

import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.model.ToyItem;
import werewolf.role2.GuardRole;
import werewolf.role2.SeerSkillRole;
import werewolf.role2.WitchSkillRole;
import werewolf.role2.WolfSkillRole;

public class ToyAdapter extends RecyclerView.Adapter<ToyViewHolder>{
    private List<ToyItem> items;
    /**
     * Built once in the constructor and shared by every bind: images are not rounded, and a failed
     * load falls back to the pig drawable.
     */
    private ImageOptions objectOptions;
    /**
     * May be null, in which case an allowed tap still passes the game checks but then does
     * nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public ToyAdapter(OnItemClickListener listener) {
        items = new ArrayList<>();

        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(false);
        optionsBuilder.showImageOnFail(R.drawable.werewolf_toy_pig);

        objectOptions = optionsBuilder.build();
        this.listener = listener;
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's reference, so
     * later edits to the passed list do not change what the adapter holds.
     */
    public void setItems(List<ToyItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public ToyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_werewolf_toy, parent, false);
        return new ToyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ToyViewHolder holder, final int position) {
        // Held as a final local so the click handler created below refers to this row's toy.
        final ToyItem item = items.get(position);
        ImageDisplay.display(null,
                holder.image,
                WerewolfApi.getRankPageUri(item.getToysId()),
                objectOptions);
        // Appending an empty string turns the gold value into text, e.g. 30 becomes "30"; passing
        // the int alone to setText would be read as a string resource id.
        holder.price.setText(items.get(position).getGoldValue() + "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The death and night checks apply only when a game exists; with no current game
                // the tap goes straight to the listener.
                final WerewolfGame game = WerewolfManager.getGame();
                if (game != null) {
                    if (game.getMasterPlayer().isDead()) {
                        AppUtils.showToastInCenter(v.getContext().getString(R.string.werewolf_cannot_throw_toy_by_death));
                        return;
                    }
                    // Toys cannot be thrown during the night stages
                    if (game.getGameStage() instanceof WolfSkillRole || game.getGameStage() instanceof SeerSkillRole
                            || game.getGameStage() instanceof GuardRole || game.getGameStage() instanceof WitchSkillRole) {
                        AppUtils.showToastInCenter(v.getContext().getString(R.string.werewolf_connot_throw_toy_by_night));
                        return;
                    }
                }
                // Both the item and the listener are null-checked so a missing entry or an adapter
                // built without a listener ends the tap quietly.
                if (item != null && listener != null) {
                    listener.onItemClick(item.getToysId());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
