/*
 * Renders the single-match chat list, choosing one of six row layouts for each Message2 from its
 * media type and direction, and binds it through a matching holder. getView goes through
 * bindMessageView, which inflates or reuses a row and calls one of four bind methods; each bind
 * first resets its holder so recycled rows keep no old state. Outgoing rows show a resend icon for
 * failed messages. Long-pressing a message opens a menu whose choices act through
 * SingleMatchMessageCache, MessageUtils or ReportApi. SingleMatchMessageCache is consulted by
 * sequence id to decide what the resend icon and the menu offer.
 */
package call.singlematch.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.request.ReportApi;

import call.singlematch.manager.SingleMatchMessageCache;
import call.singlematch.widget.SingleMatchMessageTipsView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.ui.BaseActivity;
import common.ui.BaseListAdapter;

import gift.image.GiftImageLoader;

import java.util.ArrayList;
import java.util.List;

import message.data.GiftChatData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.manager.MessageUtils;
import message.widget.MessageLayout;

/**
 * 速配聊天列表适配器
 */

public class SingleMatchMessageAdapter extends BaseListAdapter<Message2> {

    @Override
    public View getView(Message2 cellModel, int position, View convertView, ViewGroup parent) {
        return bindMessageView(cellModel, position, convertView, parent);
    }

    public SingleMatchMessageAdapter(Context context) {
        super(context, new ArrayList<Message2>());
    }

    public View bindMessageView(Message2 message, int position, View convertView, ViewGroup parent) {
        // The type from getItemViewType picks both the layout and the holder class, and the two
        // switches below must agree with it.
        int type = getItemViewType(position);
        View contentView = convertView;
        // A fresh row is inflated, its child views are cached in a holder set as the tag, and the
        // row is bound at once. Types 4 and 5 use the sincere layouts but the same left and right
        // holders and bind methods as types 1 and 2.
        if (convertView == null) {
            switch (type) {
                case 0:
                    contentView = getLayoutInflater().inflate(R.layout.item_single_match_message_tips, parent, false);
                    TipsMessageHolder tipsHolder = new TipsMessageHolder();
                    tipsHolder.dateText = (TextView) contentView.findViewById(R.id.text_date);
                    tipsHolder.tipsView = (SingleMatchMessageTipsView) contentView.findViewById(R.id.item_tips_view);
                    contentView.setTag(tipsHolder);
                    bindTipsMessage(message, position, tipsHolder);
                    break;
                case 1:
                    contentView = getLayoutInflater().inflate(R.layout.item_single_match_message_left, parent, false);
                    LeftMessageHolder leftHolder = new LeftMessageHolder();
                    leftHolder.messageLayout = (MessageLayout) contentView.findViewById(R.id.left_message_layout);
                    contentView.setTag(leftHolder);
                    bindLeftMessage(message, position, leftHolder);
                    break;
                case 2:
                    contentView = getLayoutInflater().inflate(R.layout.item_single_match_message_right, parent, false);
                    RightMessageHolder rightHolder = new RightMessageHolder();
                    rightHolder.messageLayout = (MessageLayout) contentView.findViewById(R.id.right_message_layout);
                    rightHolder.stateIcon = (ImageView) contentView.findViewById(R.id.right_text_state);
                    contentView.setTag(rightHolder);
                    bindRightMessage(message, position, rightHolder);
                    break;
                case 3:
                    contentView = getLayoutInflater().inflate(R.layout.item_single_match_message_gift, parent, false);
                    GiftMessageHolder giftHolder = new GiftMessageHolder();
                    giftHolder.dateText = (TextView) contentView.findViewById(R.id.text_date);
                    giftHolder.giftContent = (TextView) contentView.findViewById(R.id.gift_content);
                    giftHolder.giftIcon = (RecyclingImageView) contentView.findViewById(R.id.gift_icon);
                    contentView.setTag(giftHolder);
                    bindGiftMessage(message, position, giftHolder);
                    break;
                case 4:
                    contentView = getLayoutInflater().inflate(R.layout.item_single_match_message_sincere_left, parent, false);
                    LeftMessageHolder sincereLeftHolder = new LeftMessageHolder();
                    sincereLeftHolder.messageLayout = (MessageLayout) contentView.findViewById(R.id.left_message_layout);
                    contentView.setTag(sincereLeftHolder);
                    bindLeftMessage(message, position, sincereLeftHolder);
                    break;
                case 5:
                    contentView = getLayoutInflater().inflate(R.layout.item_single_match_message_sincere_right, parent, false);
                    RightMessageHolder incereRightHolder = new RightMessageHolder();
                    incereRightHolder.messageLayout = (MessageLayout) contentView.findViewById(R.id.right_message_layout);
                    incereRightHolder.stateIcon = (ImageView) contentView.findViewById(R.id.right_text_state);
                    contentView.setTag(incereRightHolder);
                    bindRightMessage(message, position, incereRightHolder);
                    break;
            }

        } else {
            // The tag casts rely on ListView handing back a convertView only for rows of the same
            // view type, which is why types 1 and 4 share LeftMessageHolder and types 2 and 5
            // share RightMessageHolder.
            switch (type) {
                case 0:
                    bindTipsMessage(message, position, (TipsMessageHolder) contentView.getTag());
                    break;
                case 1:
                case 4:
                    bindLeftMessage(message, position, (LeftMessageHolder) contentView.getTag());
                    break;
                case 2:
                case 5:
                    bindRightMessage(message, position, (RightMessageHolder) contentView.getTag());
                    break;
                case 3:
                    bindGiftMessage(message, position, (GiftMessageHolder) contentView.getTag());
                    break;
            }
        }
        return contentView;
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest value getItemViewType returns, which is 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Media types 8 and 17 give tips (0) and 18 gives gift (3), whatever the direction. Type
        // 21 splits into sincere right (5) or sincere left (4), and every other type becomes plain
        // right (2) or plain left (1). For example, media type 21 with io type 1 gives 4.
        Message2 message = getItem(position);
        // io type 0 is an outgoing message, shown on the right
        if (message.getMediaType() == 8 || message.getMediaType() == 17) {
            return 0;
        } else if (message.getMediaType() == 18) {
            return 3;
        } else if (message.getMediaType() == 21) {
            if (message.getIoType() == 0) {
                return 5;
            } else {
                return 4;
            }
        } else {
            if (message.getIoType() == 0) {
                return 2;
            }
            return 1;

        }
    }

    private void bindRightMessage(final Message2 message, int position, final RightMessageHolder holder) {
        // Reset hides the layout and drops its long-press listener, so the row only becomes
        // visible and long-pressable when bindMessage reports that it could show the message.
        holder.reset();
        bindRightState(holder, message);
        if (holder.messageLayout.bindMessage(message)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder, message);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    private void bindLeftMessage(final Message2 message, int position, final LeftMessageHolder holder) {
        holder.reset();
        // Same visibility rule as bindRightMessage, without the send-state icon.
        if (holder.messageLayout.bindMessage(message)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder, message);
                    return false;
                }
            });
        }
    }

    private void bindTipsMessage(Message2 message, int position, TipsMessageHolder holder) {
        holder.reset();
        // Tips rows have no messageLayout, so reset only hides the date text before the tips view
        // binds the message.
        holder.tipsView.bindMessage(message);
    }

    private void bindGiftMessage(Message2 message, int position, GiftMessageHolder holder) {
        holder.reset();
        // Without GiftChatData the row stays empty, because reset has already cleared and hidden
        // the gift text and icon.
        if (message.hasData(GiftChatData.class)) {
            GiftChatData data = message.getDataOf(GiftChatData.class);
            if (data != null) {
                // Outgoing gifts get the sent wording and all others get the received wording; the
                // icon is loaded by product id.
                if (message.getIoType() == 0) {
                    holder.giftContent.setText(R.string.single_match_gift_message_send);
                } else {
                    holder.giftContent.setText(R.string.single_match_gift_message_receive);
                }
                GiftImageLoader.loadProductIcon(data.getProductId(), holder.giftIcon);
                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.giftContent.setVisibility(View.VISIBLE);
            }
        }


    }

    // state 3 marks a message whose sending failed; it offers a resend button
    private void bindRightState(final RightMessageHolder holder, final Message2 message) {
        // A failed message whose seq id SingleMatchMessageCache already contains also gets no
        // icon. The click listener is reattached on each bind because the holder is reused across
        // messages.
        if (message.getState() == 3 && !SingleMatchMessageCache.containsMessage(message.getSeqId())) {
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resend(holder, message);
                }
            });
        } else {
            holder.stateIcon.setVisibility(View.GONE);
        }
    }

    private void resend(final BaseMessageHolder holder, final Message2 message) {
        // Connectivity is checked before online status, so an offline device gets the
        // network-unavailable toast; either failure leaves the message untouched. The context must
        // be a BaseActivity.
        if (!NetworkHelper.isConnected(getContext())) {
            ((BaseActivity) getContext()).showToast(R.string.common_network_unavailable);
        } else if (!MasterManager.isUserOnline()) {
            ((BaseActivity) getContext()).showToast(R.string.common_network_error);
        } else {
            // Setting state 1 before rebinding hides the resend icon at once, since bindRightState
            // only shows it for state 3.
            if (holder instanceof RightMessageHolder) {
                message.setState(1);
                bindRightState((RightMessageHolder) holder, message);
            }
            // Every holder type hands the message to the cache, but only right holders get the
            // icon update.
            SingleMatchMessageCache.addHistoryMessage(message);
        }

    }

    private void showMessageMenu(final BaseMessageHolder holder, final Message2 message) {
        List<String> menuItems = new ArrayList<>();
        // Copy is offered whenever the message carries TextData or LongTextAttachmentData,
        // whatever its direction or state.
        if (message.getIoType() == 0 && message.getState() == 3 && !SingleMatchMessageCache.containsMessage(message.getSeqId())) {
            if (message.getDataOf(TextData.class) != null || message.getDataOf(LongTextAttachmentData.class) != null) {
                menuItems.add(getContext().getString(R.string.common_copy));
            }
        } else {
            if (message.getDataOf(TextData.class) != null || message.getDataOf(LongTextAttachmentData.class) != null) {
                menuItems.add(getContext().getString(R.string.common_copy));
            }
        }

        // Revoke appears for outgoing messages in state 2 or present in SingleMatchMessageCache,
        // except media type 21. Delete is always added, and Accuse only for incoming (io type 1)
        // messages other than media type 21. For example, an outgoing text in state 2 gives Copy,
        // Revoke, Delete.
        if (message.getIoType() == 0 && (message.getState() == 2 || SingleMatchMessageCache.containsMessage(message.getSeqId())) && message.getMediaType() != 21) {
            menuItems.add(getContext().getString(R.string.common_revoke));
        }

        menuItems.add(getContext().getString(R.string.common_delete));

        if (message.getIoType() == 1 && message.getMediaType() != 21) {
            menuItems.add(getContext().getString(R.string.common_accuse));
        }

        // The array is final so the click handler can map the tapped index back to its label.
        final String[] items = new String[menuItems.size()];
        menuItems.toArray(items);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choices are recognised by comparing the label text with the same string
                // resources used to build the menu, so those labels must stay distinct from each
                // other.
                if (items[which].equals(getContext().getString(R.string.common_delete))) {
                    SingleMatchMessageCache.removeMessage(message);
                } else if (items[which].equals(getContext().getString(R.string.common_copy))) {
                    MessageUtils.copyMessageText(getContext(), message);
                } else if (items[which].equals(getContext().getString(R.string.common_accuse))) {
                    reportMessage(message);
                } else if (items[which].equals(getContext().getString(R.string.common_revoke))) {
                    SingleMatchMessageCache.handleIncoming(message);
                } else {
                    holder.messageLayout.handleContextMenuItem(items[which]);
                }
            }
        });
        // The dialog can be dismissed with back or a touch outside, which runs no action.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void reportMessage(final Message2 message) {
        // Requires the adapter's context to be a BaseActivity. The waiting dialog is shown before
        // the request is queued and is dismissed after it returns.
        final BaseActivity activity = (BaseActivity) getContext();
        activity.showWaitingDialog(R.string.common_submitting, 15000);
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                // ReportApi.reportContent runs on the HTTP thread, and its boolean result selects
                // the success or failure toast.
                boolean success = ReportApi.reportContent(message);
                activity.dismissWaitingDialog();
                if (!success) {
                    activity.showToast(R.string.accuse_failed);
                } else {
                    activity.showToast(R.string.accuse_success);
                }
            }
        });
    }

    /**
     * reset is called at the start of every bind, so recycled rows start hidden and without
     * listeners.
     */
    private static class BaseMessageHolder {
        MessageLayout messageLayout;
        TextView dateText;

        public void reset() {
            // Null checks are needed because left and right holders never set dateText, and tips
            // and gift holders never set messageLayout.
            if (messageLayout != null) {
                messageLayout.resetViews();
                messageLayout.setVisibility(View.GONE);
                messageLayout.setOnLongClickListener(null);
            }
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }

        }
    }

    private static class LeftMessageHolder extends BaseMessageHolder {

    }

    private static class RightMessageHolder extends BaseMessageHolder {
        ImageView stateIcon;

        @Override
        public void reset() {
            super.reset();
            // The icon starts hidden on each bind; bindRightState shows it again only for a failed
            // message.
            stateIcon.setVisibility(View.GONE);
        }
    }

    private static class TipsMessageHolder extends BaseMessageHolder {
        SingleMatchMessageTipsView tipsView;

    }

    private static class GiftMessageHolder extends BaseMessageHolder {
        TextView giftContent;
        RecyclingImageView giftIcon;

        @Override
        public void reset() {
            super.reset();
            // Clears the previous gift's image and text so a recycled row shows nothing if the new
            // message has no gift data.
            giftIcon.setImageDrawable(null);
            giftContent.setText("");
            giftIcon.setVisibility(View.GONE);
            giftContent.setVisibility(View.GONE);
        }
    }


}
