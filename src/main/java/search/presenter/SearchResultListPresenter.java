/*
 * Shows the results of one search type. setSearchParams picks a fragment class, title and hint
 * from the params id, swaps the fragment into the container, and fills the header. Later header
 * searches reuse the same SearchParams with the new keyword and broadcast it as 40330006. Message
 * 40330010 carrying a Boolean toggles the title bar. A header search does nothing until
 * setSearchParams has stored non-null params.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.MessageHandler;
import common.ui.Presenter;
import common.ui.UIFragment;
import common.ui.MessageListBuilder;

import java.util.List;

import search.FriendResultListFragment;
import search.GroupResultListFragment;
import search.MomentResultListFragment;
import search.RoomResultTabFragment;
import search.SearchResultListUI;
import search.UserResultListFragment;
import search.model.SearchParams;
import search.widget.SearchHeaderView;

/**
 * 搜索结果列表，单类型列表展示
 */

public class SearchResultListPresenter extends Presenter<SearchResultListUI> {
    private TextView titleView;
    private View titleRoot;//顶部title背景
    private SearchHeaderView header;

    /**
     * This stays null until setSearchParams. onSearchText sets the new keyword on this same object
     * before sending it.
     */
    private SearchParams searchParams;

    public SearchResultListPresenter(SearchResultListUI ui) {
        super(ui);
        initGUI(ui);
    }

    private void initGUI(SearchResultListUI ui) {
        header = (SearchHeaderView) findView(R.id.search_header);
        titleView = (TextView) findView(R.id.search_type_title);
        titleRoot = findView(R.id.search_type_title_root);

        header.setBackClickListener(v -> ui.finish());
        header.setOnSearchListener(this::onSearchText);
    }

    private void onSearchText(String keyword) {
        // Nothing is sent for an empty keyword or while no params are set.
        if (searchParams != null && !TextUtils.isEmpty(keyword)) {
            searchParams.setKeyword(keyword);
            MessageProxy.sendMessage(40330006, searchParams);
        }
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40330010, new MessageHandler() {
            @Override
            public void handle(Message arg) {
                updateTitleVisibility(arg);
            }

            public void updateTitleVisibility(Message msg) {
                // obj must be a Boolean: true hides the title background row and false shows it.
                boolean hideTitle = (Boolean) msg.obj;
                if (hideTitle) {
                    titleRoot.setVisibility(View.GONE);
                } else {
                    titleRoot.setVisibility(View.VISIBLE);
                }
            }
        }).getMessages();
    }

    public void setSearchParams(SearchParams params) {
        searchParams = params;
        if (searchParams != null) {
            // Filtered params show their label in the header; unfiltered ones show the keyword.
            if (searchParams.getFiltered()) {
                header.setText(searchParams.getLabel());
            } else {
                header.setText(searchParams.getKeyword());
            }

            UIFragment fragment;
            // These defaults are what case 7 relies on, since it sets only the hint. Type 7
            // therefore gets the moment title and the moment hint.
            int titleRaw = R.string.search_title_moment;
            int headerHintRes = R.string.search_title_user;
            int type = searchParams.getId();
            // The id maps as follows: 2 and 5 give rooms, 3 and 6 give groups, -1 gives friends,
            // and 7 gives moments. 1, 4 and any other id give users, with the user title and the
            // default user hint.
            switch (type) {
                case 2:
                case 5:
                    titleRaw = R.string.search_title_room;
                    headerHintRes = R.string.search_title_room;
                    fragment = RoomResultTabFragment.newInstance(searchParams);
                    break;
                case 3:
                case 6:
                    titleRaw = R.string.search_title_group;
                    headerHintRes = R.string.search_title_group;
                    fragment = GroupResultListFragment.newInstance(searchParams);
                    break;

                case -1:
                    titleRaw = R.string.search_title_friend;
                    headerHintRes = R.string.search_title_friend_hint;
                    fragment = FriendResultListFragment.newInstance(searchParams);
                    break;

                case 7:
                    headerHintRes = R.string.search_title_moment;
                    fragment = MomentResultListFragment.newInstance(searchParams);
                    break;
                case 1:
                case 4:
                default:
                    titleRaw = R.string.search_title_user;
                    fragment = UserResultListFragment.newInstance(searchParams);
                    break;
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace removes any fragment already in the container, so a second call swaps the
            // list instead of stacking a new one.
            transaction.replace(cn.velmeria.lmkit.R.id.container, fragment);
            transaction.commitAllowingStateLoss();

            titleView.setText(titleRaw);
            String titleHintRaw = AppUtils.getContext().getString(headerHintRes);
            // The hint comes from formatting the per-type string into
            // search_result_list_edit_text_hint. For id 3, the group title string is the argument.
            String hint = AppUtils.getContext().getString(R.string.search_result_list_edit_text_hint, titleHintRaw);
            header.applyHeaderState(true, hint, false);
        }
    }
}
