/*
 * Runs the main search screen. The header's text, key and click events decide which child fragment
 * sits in the shared container: the all-results fragment, the friend fragment while typing, or the
 * history fragment laid over an empty box. A submitted keyword opens SearchResultUI. Other
 * presenters steer this one through MessageProxy codes bound in collectBindings: 40330005 sets
 * searchType, 40330007 runs a search, and 40330011 hides history. searchType is shared by the text
 * watcher, doSearch and showAllFragment. The all fragment is built with whatever value searchType
 * holds the first time it is shown.
 */
package search.presenter;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.MessageHandler;
import common.ui.Presenter;
import common.ui.MessageListBuilder;

import java.util.List;

import search.SearchAllFragment;
import search.SearchFriendFragment;
import search.SearchHistoryFragment;
import search.SearchResultUI;
import search.SearchUI;
import search.loader.SearchHelper;
import search.widget.SearchHeaderView;

/**
 * 搜索
 */

public class SearchPresenter extends Presenter<SearchUI> {

    /**
     * This flag keeps afterTextChanged from repeating the show transaction on every keystroke.
     * Further characters only send 40330009 with the keyword.
     */
    private boolean friendSearchActive = false;     // true - 正在显示精确搜索页面
    /**
     * Type 0 is the only value for which typing switches to the friend fragment and broadcasts the
     * keyword.
     */
    private int searchType = 0;
    /**
     * This is true only on the showHistory call that creates historyFragment, and there it selects
     * add over show.
     */
    private boolean historyShown = false;

    private boolean keyDownPending;                 // 返回键按下后置位，抬起时处理

    private SearchHeaderView header;

    private SearchAllFragment allFragment;
    private SearchFriendFragment friendFragment;
    private SearchHistoryFragment historyFragment;

    public SearchPresenter(SearchUI ui) {
        super(ui);
        initGUI(ui);
    }

    private void initGUI(SearchUI ui) {
        header = (SearchHeaderView) findView(R.id.search_header);

        header.setButtonsVisible(false, R.string.search_edit_text_hint, true);
        header.setCancelClickListener(v -> ui.finish());
        header.setOnSearchListener(this::doSearch);
        header.setEditClickListener(this::onEditClick);
        header.setTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed, so a whitespace-only box counts as empty and returns the
                // container to the all fragment.
                String keyword = editable.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showAllFragment();
                } else {
                    hideHistory();
                    // For any searchType other than 0, typing only hides history; no fragment
                    // switch happens and no message is sent.
                    if (searchType == 0) {
                        if (!friendSearchActive) {
                            showFriendFragment(keyword);
                        }
                        MessageProxy.sendMessage(40330009, keyword);
                    }
                }
            }
        });
        // Back is handled as a down/up pair. ACTION_DOWN arms keyDownPending and only the
        // following ACTION_UP acts, so an UP without a DOWN seen here is ignored.
        header.setOnMyKeyPreIme(new SearchHeaderView.OnKeyPreImeListener() {
            @Override
            public void onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AppLogger.d("SearchUI", "setOnMyKeyPreIme ACTION_DOWN " + keyDownPending);
                        keyDownPending = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        AppLogger.d("SearchUI", "setOnMyKeyPreIme ACTION_UP " + keyDownPending);
                        if (keyDownPending) {
                            keyDownPending = false;
                            // Back is handled in priority order. A visible history panel is closed
                            // together with the keyboard. Otherwise a keyboard height above zero
                            // means only the keyboard closes. Otherwise the screen finishes.
                            // Example: keyboard open and no history, so the first back hides the
                            // keyboard and the second finishes.
                            int height = ViewHelper.getKeyBoardHeight(getContext());
                            if (historyFragment != null && historyFragment.isVisible()) {
                                ActivityHelper.hideSoftInput((Activity) getContainer(), header.getEditText());
                                hideHistory();
                            } else if (height > 0) {
                                ActivityHelper.hideSoftInput((Activity) getContainer(), header.getEditText());
                            } else {
                                ui.finish();
                            }
                        }
                    }
                }
            }
        });
    }

    private void onEditClick(View aView) {
        showHistory();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.add(40330005, this::onSearchTypeChanged)
                      .add(40330007, this::onSearchMessage)
                      .add(40330011, this::onHideHistoryMessage)
                      .getMessages();
    }

    private void onSearchTypeChanged(Message msg) {
        // arg1 carries the new type. It only affects later typing and doSearch; the fragment
        // already shown is not switched.
        searchType = msg.arg1;
    }

    private void onSearchMessage(Message msg) {
        // obj must be a String; doSearch returns early when it is null or empty.
        String keyword = (String) msg.obj;
        doSearch(keyword);
    }

    private void onHideHistoryMessage(Message msg) {
        hideHistory();
    }

    /**
     * Unlike the message path, this setter also resets the container to the all fragment, creating
     * it with this type on the first call.
     */
    public void setSearchType(int type) {
        searchType = type;
        showAllFragment();
    }

    private void showHistory() {
        // History appears only while the trimmed text is empty. With no stored records, any
        // showing panel is hidden instead.
        String keyword = header.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            return;
        }
        if (SearchHelper.getHistory().size() <= 0) {
            hideHistory();
            return;
        }
        if (historyFragment == null) {
            historyShown = true;
            historyFragment = SearchHistoryFragment.newInstance();
        } else {
            historyShown = false;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is added only on the call that created it and only if nothing is registered
        // under the class-name tag. This keeps it from being added twice; every other time the
        // existing instance is shown.
        if (historyShown && !historyFragment.isAdded() && getFragmentManager().findFragmentByTag(SearchHistoryFragment.class.getSimpleName()) == null) {
            transaction.add(cn.velmeria.lmkit.R.id.container, historyFragment, SearchHistoryFragment.class.getSimpleName());
        } else {
            transaction.show(historyFragment);
        }
        // The commit is skipped while the activity finishes. commitNow applies the change at once,
        // so later isVisible checks see the new state.
        if (!getContainer().isFinishing()) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    private void hideHistory() {
        // It hides only a fragment that is added and visible, so repeated calls do nothing.
        if (historyFragment != null && historyFragment.isAdded() && historyFragment.isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(historyFragment);
            if (!getContainer().isFinishing()) {
                transaction.commitNowAllowingStateLoss();
            }
        }
    }

    private void showAllFragment() {
        // The all and friend fragments are mutually exclusive: each show method hides the other
        // and sets friendSearchActive to match.
        friendSearchActive = false;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (allFragment == null) {
            allFragment = SearchAllFragment.newInstance(searchType);
            transaction.add(cn.velmeria.lmkit.R.id.container, allFragment);
        }
        if (friendFragment != null) {
            transaction.hide(friendFragment);
        }
        transaction.show(allFragment);
        // These container switches commit asynchronously, unlike the history transactions, which
        // use commitNow.
        transaction.commitAllowingStateLoss();
    }

    private void showFriendFragment(String keyword) {
        friendSearchActive = true;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (friendFragment == null) {
            // The keyword is passed only when the fragment is created; later keywords reach it
            // through message 40330009.
            friendFragment = SearchFriendFragment.newInstance(keyword);
            transaction.add(cn.velmeria.lmkit.R.id.container, friendFragment);
        }
        if (allFragment != null) {
            transaction.hide(allFragment);
        }
        transaction.show(friendFragment);
        transaction.commitAllowingStateLoss();
    }

    private void doSearch(String keyword) {
        hideHistory();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The record is saved with a fixed 4 before the type is mapped. The mapping is 0→1, 1→2,
        // 2→3, 3 keeps 4, and any other value becomes 1. Example: searchType 2 opens
        // SearchResultUI with type 3.
        int type = 4;
        //保存搜索记录
        SearchHelper.saveRecord(4, keyword);
        switch (searchType) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                break;
            default:
                type = 1;
                break;
        }
        SearchResultUI.start(getContext(), keyword, type);
    }
}
