/*
 * Shows a grid of stickers managed by a StickersPresenter. onCreate asks StickersManager to load
 * stickers. The results come back as message 40120301, whose obj holds the sticker list. Message
 * 40120302 carries a position in arg1 that the presenter uses to refresh one cell. onViewCreated
 * sets up the grid with whatever list StickersManager already holds. The int "from" passes through
 * the arguments to the presenter, the same way as in the beauty panel.
 */
package chatroom.stickers;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import cn.jiubanapp.android.R;

import chatroom.stickers.manager.StickersManager;
import chatroom.stickers.model.Sticker;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIFragment;

import java.util.List;

public class StickersFragment extends UIFragment {

    @Override
    protected common.ui.Presenter createPresenter() {
        return newPresenter();
    }

    public static StickersFragment newInstance(int from) {
        StickersFragment fragment = new StickersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists. If the manager's list is still empty when the
        // grid is set up, the adapter ignores it, and the grid is filled when message 40120301
        // arrives.
        StickersManager.loadStickers();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder messageBuilder) {
        return messageBuilder
                .add(40120301, this::onStickersLoaded)
                .add(40120302, this::onSelectionChanged)
                .getMessages();
    }

    private void onStickersLoaded(Message message) {
        // message.obj is cast unchecked, so the sender must put a List<Sticker> there.
        List<Sticker> stickerList = (List<Sticker>) message.obj;
        ((StickersPresenter) presenter).setStickers(stickerList);
    }

    /**
     * arg1 is passed to refreshItem as the tag to look up among the grid's views.
     */
    private void onSelectionChanged(Message message) {
        ((StickersPresenter) presenter).refreshItem(message.arg1);
    }

    protected StickersPresenter newPresenter() {
        // The -1 default makes sticker selection apply to neither video manager, though usage is
        // still reported.
        int from = -1;
        if (getArguments() != null) {
            from = getArguments().getInt("extra_from", -1);
        }
        return new StickersPresenter(this, from);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((StickersPresenter) presenter).setupGrid();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_stickers;
    }
}
