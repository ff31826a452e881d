/*
 * Holds the public-screen badge messages for a RecyclerView and shows each one in a new
 * AccompanyMessageView. Binding sets the shared dialog-state listener on the view and then its
 * message. Callers append with addMessages and must notify the adapter themselves. trimOldMessages
 * caps the list and does its own full refresh.
 */
package chatroom.accompanyroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import chatroom.accompanyroom.widget.AccompanyMessageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import message.data.BadgeData;

/**
 * 公屏消息列表适配器
 * @see AccompanyMessageView
 */
public class AccompanyMsgAdapter extends RecyclerView.Adapter<AccompanyMsgAdapter.MessageHolder> {

    /**
     * Used only to build item views in createHolder.
     */
    private Context context;
    private List<BadgeData> messages;

    private AccompanyMessageView.DialogStateListener dialogStateListener;


    /**
     * Starts with an empty list, so getItemCount is 0 until messages are added.
     */
    public AccompanyMsgAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(MessageHolder messageHolder, int position) {
        bindHolder(messageHolder, position);
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MessageHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every holder gets the same kind of view, built from the stored
        // context rather than the parent's.
        return new MessageHolder(new AccompanyMessageView(context));
    }

    public void bindHolder(AccompanyMsgAdapter.MessageHolder messageHolder, int position) {
        final BadgeData message = messages.get(position);
        // Set on every bind because holders are reused, so a view always carries the listener
        // current at bind time.
        messageHolder.messageView.setOnDialogStateListener(dialogStateListener);
        messageHolder.messageView.setMessage(message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Appends at the end without any notify call, so the caller must tell the RecyclerView about
     * the insert.
     */
    public void addMessages(Collection<BadgeData> messages) {
        if (this.messages != null) {
            this.messages.addAll(messages);
        }
    }

    /**
     * Like addMessages, this does not notify the adapter.
     */
    public void clear() {
        if (!messages.isEmpty()) {
            messages.clear();
        }
    }

    /**
     * Only trims above 300 items and keeps the tail from a multiple of 100. For 350 items, from =
     * (150 / 100) * 100 = 100, so 250 stay. For 301 items, 201 stay, and for 400 items, 200 stay.
     */
    public boolean trimOldMessages() {
        if (messages.size() > 300) {
            int from = (messages.size() - 200) / 100 * 100;
            // The kept part is copied, so the old list is not held behind a subList view.
            messages = new ArrayList<>(messages.subList(from, messages.size()));
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, not a copy. A reference kept from before trimOldMessages stays on the
     * old list.
     */
    public List<BadgeData> getMessages() {
        return this.messages;
    }

    public class MessageHolder extends RecyclerView.ViewHolder {

        AccompanyMessageView messageView;

        public MessageHolder(View itemView) {
            super(itemView);
            messageView = (AccompanyMessageView) itemView;
        }
    }

    public void setDialogStateListener(AccompanyMessageView.DialogStateListener dialogStateListener) {
        this.dialogStateListener = dialogStateListener;
    }
}
