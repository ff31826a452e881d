/*
 * Lists the friends tied to a moment's visibility setting: start packs the friend ids and a type
 * into the Intent, onPreInitView reads them back, onInitData titles the header from the type, and
 * onInitView binds the ids to a PowerUserAdapter whose item clicks open that friend's home page.
 */
package moment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendHomeUI;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.PowerUserAdapter;

public class MomentPowerUserUI extends BaseActivity implements PowerUserAdapter.ItemClickListener {

    private PowerUserAdapter friendAdapter;
    private ArrayList<Integer> friendIds = new ArrayList<>();
    private RecyclerView friendList;

    private int headerType;

    /**
     * friends must really be an ArrayList because it is cast before being put in the Intent; any
     * other List type throws ClassCastException.
     */
    public static void start(Context context, List<Integer> friends, int type) {
        Intent intent = new Intent();
        intent.setClass(context, MomentPowerUserUI.class);
        intent.putIntegerArrayListExtra("args_power_friends", (ArrayList<Integer>) friends);
        intent.putExtra("args_power_type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_comment_power_user);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        friendIds = getIntent().getIntegerArrayListExtra("args_power_friends");
        // The type defaults to 3 when absent; 3 selects the visible-friends title and any other
        // value selects the not-visible title.
        headerType = getIntent().getIntExtra("args_power_type", 3);
        // The id list must be present in the Intent, since toString is called on it here.
        AppLogger.d(friendIds.toString());
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(headerType == 3 ? "该动态可见好友" : "该动态不可见好友");
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        friendList = findViewById(R.id.list_friend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        friendList.setLayoutManager(layoutManager);
        // The adapter gets the same list that onItemClick indexes, so a click's position maps
        // directly to a friend id.
        friendAdapter = new PowerUserAdapter(this, friendIds);
        friendList.setAdapter(friendAdapter);
        friendAdapter.setClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        //跳转个人信息
        FriendHomeUI.start(getContext(), friendIds.get(position), 6, 2, MomentPowerUserUI.class.getSimpleName());
    }

    @Override
    protected boolean handleMessage(Message msg) {

        // No messages are handled by this screen, so every message returns false.
        return false;
    }
}
