/*
 * Hosts the room list for one list type. The header gets a visible back button that finishes the
 * screen and a visible title. showRoomType places a RoomPtrListUI for the given type in
 * search_type_container, and the two types SearchRoomPresenter opens, 9 and 14, get their own
 * titles.
 */
package search.presenter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import chatroom.roomlist.RoomPtrListUI;

import cn.jiubanapp.android.R;

import common.ui.Presenter;

import search.SearchTypeRoomUI;

/**
 * 按类型展示房间列表
 */

public class SearchTypeRoomPresenter extends Presenter<SearchTypeRoomUI> {
    private final SearchTypeRoomUI fragment;
    private TextView titleView;

    public SearchTypeRoomPresenter(SearchTypeRoomUI fragment) {
        super(fragment);
        this.fragment = fragment;
        initGUI();
    }

    private void initGUI() {
        findView(R.id.common_header_left_icon_btn).setVisibility(View.VISIBLE);
        findView(R.id.common_header_left_icon_btn).setOnClickListener(view -> finishOnBack(fragment, view));
        titleView = (TextView) findView(R.id.common_header_text_title);
        titleView.setVisibility(View.VISIBLE);
    }

    private static void finishOnBack(SearchTypeRoomUI fragment, View view) {
        fragment.finish();
    }

    public void showRoomType(int roomType) {
        // Any other type leaves the title text unset but still loads the list.
        switch (roomType) {
            case 9:
                titleView.setText(R.string.search_room_newest);
                break;
            case 14:
                titleView.setText(R.string.search_room_flower);
                break;
        }
        FragmentManager fm = fragment.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps out any list already shown, so calling showRoomType again does not stack
        // lists.
        transaction.replace(R.id.search_type_container, RoomPtrListUI.newInstance(roomType));
        transaction.commitAllowingStateLoss();
    }
}
