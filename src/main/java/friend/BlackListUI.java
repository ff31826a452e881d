/*
 * Blacklist screen. It loads the special friend list from FriendManager2 on a background thread,
 * sorts it newest-added first and shows it through BlacklistAdapter, which also receives item
 * clicks and long clicks. Two registered message codes keep the screen current: one only redraws
 * the rows, the other reloads and re-sorts the whole list. The friends field is written both by
 * the background load and by handleMessage.
 */
package friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViewHelper;

import friend.adapter.BlacklistAdapter;
import friend.manager.FriendManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 黑名单界面
 */
public class BlackListUI extends BaseActivity {

    private ListView listView;
    private BlacklistAdapter adapter;
    private List<Friend> friends = new ArrayList<>();

    /**
     * Codes registered in onInitView; handleMessage acts on each one only when arg1 is 0.
     */
    private int[] messageCodes = {40060009, 40030002};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030002:
                if (msg.arg1 == 0) {
                    // Only redraws the adapter's current rows; the list itself is not reloaded.
                    adapter.notifyDataSetChanged();
                }
                break;
            case 40060009:
                if (msg.arg1 == 0) {
                    // On code 40060009 the list is reloaded and sorted again.
                    friends = FriendManager2.getSpecialFriendList();
                    Collections.sort(friends, comparator);
                    adapter.setItems(friends);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:break;
        }
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListUI.class);
        context.startActivity(intent);
    }

    /**
     * Orders friends by getAddFriendTime, descending. For add times 100 and 200, compare returns 1
     * for (100, 200), so the friend added at 200 comes first. Equal times compare as 0 and keep
     * their order, because Collections.sort is stable.
     */
    private static class AddTimeComparator implements Comparator {


        public int compare(Object arg0, Object arg1) {
            return compareAddTime((Friend) arg0, (Friend) arg1);
        }


        public int compareAddTime(Friend a, Friend b) {
            if (b.getAddFriendTime() > a.getAddFriendTime()) {
                return 1;
            } else if (b.getAddFriendTime() < a.getAddFriendTime()) {
                return -1;
            }
            return 0;
        }
    }

    private AddTimeComparator comparator = new AddTimeComparator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_blacklist);
    }

    @Override
    protected void onPreInitView() {

    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.blacklist);

        listView = (ListView) findViewById(R.id.list_blacklist);

        EmptyViewHelper.attachEmptyView(listView, EmptyViewHelper.createEmptyView(this, R.string.blacklist_tip_not_data));
        // Starts empty; the rows arrive from onInitData once the background load finishes.
        adapter = new BlacklistAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(adapter);
        listView.setOnItemClickListener(adapter);

        registerMessages(messageCodes);

    }

    @Override
    protected void onInitData() {
        Dispatcher.runOnCommonThread(new Runnable() {
            public void run() {
                // The load and sort run off the UI thread; the adapter's list is only cleared,
                // refilled and redrawn back on the UI thread.
                friends = FriendManager2.getSpecialFriendList();
                comparator = new AddTimeComparator();
                Collections.sort(friends, comparator);
                Dispatcher.runOnUiThread(new Runnable() {

                    public void run() {
                        adapter.getItems().clear();
                        adapter.getItems().addAll(friends);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
