/*
 * Shows the user's accompany list, sorted by accompany count with the highest first, under a rank
 * header row, with a black list button in the header. onInitData fills the adapter from
 * WithuManager's cached list and, when online, requests a fresh one. The reply arrives in
 * handleMessage, which re-sorts the list and replaces the adapter's items. A black list reply with
 * arg1 of 0 adds the user to WithuManager's black list and drops them from the visible list. A
 * repeating handler tick keeps a small heart animating, and a non-empty reply sets the old-data
 * flag that WithuWelcomeUI reads.
 */
package cn.velmeria.withu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.withu.manager.WithuGuideDialog;
import cn.velmeria.withu.manager.WithuManager;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuInfo;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WithuUI extends BaseActivity {
    /**
     * Replaced on each list response by the list WithuManager returns, which is then sorted in
     * place.
     */
    private List<WithuInfo> userList = new ArrayList<>();
    private WithuAdapter mAdapter;
    private ListView mListView;
    private ImageButton mBlackListView;
    private View mAccompanyNoDataTip;
    private View mAccompanyRank;
    ImageView mBeatingHeart;
    Animation mBeatingHeartAnimation;

    // list response, heart beat tick, and the two black list responses
    private int[] messages = new int[]{
            40030018,
            40030026,
            40030028,
            40030029,
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WithuUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Every case returns false; both black list replies treat arg1 of 0 as success and carry
        // the user value in arg2.
        switch (msg.what) {
            case 40030018:
                dismissWaitingDialog();
                // An empty reply shows the no-data tip; a non-empty one stores the old-data flag,
                // which WithuWelcomeUI later reads into mHasData to choose its welcome layout.
                if (WithuManager.getWithuForwardList().size() == 0) {
                    mAccompanyNoDataTip.setVisibility(View.VISIBLE);
                } else {
                    UserSettings.setProfileAccompanyHasOldData(true);
                }
                userList = WithuManager.getWithuForwardList();
                // Descending by accompany count: for counts 5 and 9, compare(5-entry, 9-entry)
                // returns 9 - 5 = 4, so the 9 entry is placed first.
                Collections.sort(userList, new Comparator<WithuInfo>() {
                    @Override
                    public int compare(WithuInfo lhs, WithuInfo rhs) {
                        return rhs.getAccompany() - lhs.getAccompany();
                    }
                });
                // The adapter's own item list is cleared and refilled rather than replacing the
                // adapter, so the click listeners set in onInitData stay attached.
                mAdapter.getItems().clear();
                mAdapter.getItems().addAll(userList);
                mAdapter.notifyDataSetChanged();
                break;
            case 40030026:
                playHeartBeating();
                break;
            case 40030028:
                // Success here updates the list quietly, without the toast that the other black
                // list reply shows.
                if (msg.arg1 == 0) {
                    WithuManager.addToBlackList(msg.arg2);
                    // The row is found through WithuInfo equality, so it is removed only if a
                    // WithuInfo built from arg2 equals the listed entry.
                    mAdapter.getItems().remove(new WithuInfo(msg.arg2));
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 40030029:
                if (msg.arg1 == 0) {
                    WithuManager.addToBlackList(msg.arg2);
                    mAdapter.getItems().remove(new WithuInfo(msg.arg2));
                    mAdapter.notifyDataSetChanged();
                    // Toasts only while visible, so a reply that arrives in the background changes
                    // the list without a toast.
                    if (isVisible()) {
                        showToast(R.string.common_add_success);
                    }
                } else {
                    if (isVisible()) {
                        showToast(R.string.common_add_failed);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_accompany);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.profile_accompany_title_new);

        mAccompanyNoDataTip = findViewById(R.id.accompany_no_data_tip);
        mListView = (ListView) findViewById(R.id.accompany_list);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
        mAccompanyRank = LayoutInflater.from(this).inflate(R.layout.item_accompany_rank, null);
        // Because the rank row is a list header, the item positions that ListView reports to the
        // adapter's click listeners count it as position 0.
        mListView.addHeaderView(mAccompanyRank);
        mAccompanyRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithuRankUI.startActivity(WithuUI.this);
            }
        });
        mBeatingHeart = (ImageView) findViewById(R.id.accompany_beating_heart);
        // The shared header's right icon button is reused as the entry point to BlackListUI.
        mBlackListView = (ImageButton) findViewById(R.id.common_header_right_icon_btn);
        mBlackListView.setVisibility(View.VISIBLE);
        mBlackListView.setImageResource(R.drawable.icon_accompany_blacklist);
        mBlackListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WithuUI.this, BlackListUI.class));
            }
        });

        registerMessages(messages);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // Sorting a copy shows the cached rows at once without reordering the list held by
        // WithuManager.
        List<WithuInfo> list = new ArrayList<>(WithuManager.getWithuForwardList());
        Collections.sort(list, new Comparator<WithuInfo>() {
            @Override
            public int compare(WithuInfo lhs, WithuInfo rhs) {
                return rhs.getAccompany() - lhs.getAccompany();
            }
        });
        mAdapter = new WithuAdapter(getContext(), list, getHandler());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);

        // Online, a waiting dialog covers the list until the list response dismisses it; offline,
        // the cached rows are cleared and the no-data tip is shown instead.
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.common_loading_data);
            WithuRequest.getAccompanyFrequencyList();
        } else {
            mAdapter.getItems().clear();
            mAdapter.notifyDataSetChanged();
            mAccompanyNoDataTip.setVisibility(View.VISIBLE);
        }

        // The guide flag is cleared before the dialog is shown, so the guide appears once.
        if (UserSettings.isShowWithuAtGuide()) {
            UserSettings.setShowWithuAtGuide(false);
            new WithuGuideDialog(this).show();
        }
        // Starts the heart loop; each tick handled in handleMessage calls playHeartBeating again.
        playHeartBeating();
    }

    private void playHeartBeating() {
        // Removing any pending tick before posting keeps at most one in the queue, so calls from
        // both onInitData and the tick handler never speed up the beat. The tick arrives 1500 ms
        // later and restarts the animation, giving one beat every 1.5 s.
        if (getHandler().hasMessages(40030026)) {
            getHandler().removeMessages(40030026);
        }
        getHandler().sendEmptyMessageDelayed(40030026, 1500);
        mBeatingHeartAnimation = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_heart_beating_little);
        mBeatingHeart.startAnimation(mBeatingHeartAnimation);
    }

}
