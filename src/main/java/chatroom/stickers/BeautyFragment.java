/*
 * Shows a row of five beauty-level buttons and keeps one of them checked, with the level change
 * handled by a BeautyPresenter. newInstance stores an int "from" in the arguments, newPresenter
 * reads it back and hands it to the presenter, which uses it to decide where a chosen level is
 * applied. Once the view exists, the saved level is pushed to the presenter and each button is
 * bound to a handler that passes a fixed level from 0 to 4 to the presenter's setBeauty.
 */
package chatroom.stickers;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import cn.jiubanapp.android.R;

import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.UIFragment;
import common.ui.ViewMessageHandler;

import java.util.List;

public class BeautyFragment extends UIFragment {

    @Override
    protected common.ui.Presenter createPresenter() {
        // The casts to BeautyPresenter throughout this class rely on newPresenter returning that
        // type.
        return newPresenter();
    }

    /**
     * The value is stored under "extra_from", the same key newPresenter reads.
     */
    public static BeautyFragment newInstance(int from) {
        BeautyFragment fragment = new BeautyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder messageBuilder) {
        // No extra message ids are added, so only whatever the builder already holds is returned.
        return messageBuilder.getMessages();
    }

    protected BeautyPresenter newPresenter() {
        // With no arguments, from stays -1, and setBeauty then saves levels without applying them
        // to either video manager.
        int from = -1;
        if (getArguments() != null) {
            from = getArguments().getInt("extra_from", -1);
        }
        return new BeautyPresenter(this, from);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BeautyPresenter) presenter).setBeauty(UserSettings.getVideoBeautyLevel());

        ((BeautyPresenter) presenter).bindClickListeners(toList(
                viewPair(R.id.beauty_none, (ViewMessageHandler) this::onNoneClicked),
                viewPair(R.id.beauty_1, (ViewMessageHandler) this::onLevel1Clicked),
                viewPair(R.id.beauty_2, (ViewMessageHandler) this::onLevel2Clicked),
                viewPair(R.id.beauty_3, (ViewMessageHandler) this::onLevel3Clicked),
                viewPair(R.id.beauty_4, (ViewMessageHandler) this::onLevel4Clicked)
        ));
    }

    /**
     * The "none" button maps to level 0, and the four others to levels 1 to 4.
     */
    private void onNoneClicked(View view) {
        ((BeautyPresenter) presenter).setBeauty(0);
    }

    private void onLevel1Clicked(View view) {
        ((BeautyPresenter) presenter).setBeauty(1);
    }

    private void onLevel2Clicked(View view) {
        ((BeautyPresenter) presenter).setBeauty(2);
    }

    private void onLevel3Clicked(View view) {
        ((BeautyPresenter) presenter).setBeauty(3);
    }

    private void onLevel4Clicked(View view) {
        ((BeautyPresenter) presenter).setBeauty(4);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_beauty;
    }
}
