/*
 * Fragment for the shared-music list: it inflates music_share_fragment, binds no messages itself,
 * and leaves all behavior to a MusicSharePresenter created through an overridable factory.
 */
package chatroom.music;

import android.support.v4.util.Pair;

import cn.jiubanapp.android.R;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.List;

public class MusicShareFragment extends UIFragment {

    @Override
    protected Presenter createPresenter() {
        return createSharePresenter();
    }

    public static MusicShareFragment newInstance(){
        return new MusicShareFragment();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }


    /**
     * Subclasses can override this to supply a different presenter.
     */
    protected MusicSharePresenter createSharePresenter() {
        return new MusicSharePresenter(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.music_share_fragment;
    }
}
