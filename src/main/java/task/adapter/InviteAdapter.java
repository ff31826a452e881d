/*
 * Renders ShareItem entries as list cells, each with a title and a round share icon, and reuses a
 * cell through a holder stored in its tag. getView casts every item to ShareItem, so the list
 * passed in must hold only ShareItems.
 */
package task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;
import common.widget.RoundImageButton;

import java.util.List;

import share.item.ShareItem;

public class InviteAdapter extends BaseListAdapter {

    public InviteAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(Object arg0, int position, View convertView, ViewGroup parent) {
        return createInviteView((ShareItem) arg0, position, convertView, parent);
    }

    public View createInviteView(ShareItem shareItem, int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        View view;
        // A new cell is inflated without a parent and gets a holder in its tag. A recycled cell's
        // tag is read back, so convertView must have come from this adapter.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_third_invite, null);
            holder = new InviteViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
            view = convertView;
        }

        bindInvite(holder, shareItem);

        return view;
    }

    private void bindInvite(InviteViewHolder holder, ShareItem shareItem) {
        holder.titleView.setText(shareItem.getTitle());
        // An item that carries button options configures the icon from them; otherwise, the icon
        // is chosen by the item's channel.
        if (shareItem.getButton() != null) {
            holder.shareIcon.setOptions(shareItem.getButton());
        } else {
            holder.shareIcon.setIcon(shareItem.getChannel());
        }
    }

    private class InviteViewHolder {

        private RoundImageButton shareIcon;
        private TextView titleView;
        private View verticalStroke;
        private View horizontalStroke;

        public InviteViewHolder(View convertView) {
            shareIcon = (RoundImageButton) convertView.findViewById(R.id.share_icon);
            titleView = (TextView) convertView.findViewById(R.id.share_title);
            verticalStroke = convertView.findViewById(R.id.vertical_stroke);
            horizontalStroke = convertView.findViewById(R.id.horizontal_stroke);
        }
    }
}
