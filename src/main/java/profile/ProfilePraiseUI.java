/*
 * Shows the signed-in user's praise page: a collapsing app bar holding the total count from the
 * intent, today's figures and a rank entry, with tabbed fragments below. Tab titles come from a
 * string-array resource and become pages through PraisePagerAdapter wrapped in
 * YWFragmentPagerAdapter. onInitData requests the praise list only when PraiseListCache is empty,
 * and it always requests rank data. The rank data arrives in onCompleted and is written to the
 * views on the UI thread.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.UserRequest;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.UserListApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import common.adapters.YWFragmentPagerAdapter;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import profile.helper.PraiseListCache;
import profile.label2.ColorGroup;

public class ProfilePraiseUI extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,View.OnClickListener,CompletionCallback<ColorGroup> {

    /**
     * The total is passed as a string and shown as given; if the extra is missing, onInitData
     * falls back to "0".
     */
    public static void start(Context from,String totalPraiseCnt){
        Intent intent = new Intent(from,ProfilePraiseUI.class);
        intent.putExtra("extra_total_praise_cnt",totalPraiseCnt);
        from.startActivity(intent);
    }

    private YwTabLayout tabLayout;
    private ViewPager viewPager;

    private List<String> tabTitles;
    private String totalPraiseCount;

    private AppBarLayout appBar;

    private LinearLayout rankLayout;
    private TextView achieveZanSum;
    private TextView todayZanView;
    private TextView todayTankView;



    /**
     * No message ids are registered by this screen, so nothing is handled here.
     */
    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_profile_praise);
    }

    @Override
    protected void onInitView() {
        initHeader();
        tabLayout = findViewById(R.id.profile_praise_tablelayout);
        viewPager = findViewById(R.id.profile_praise_viewpager);

        appBar = findViewById(R.id.abl_profile_no_roll);
        rankLayout = findViewById(R.id.ll_zan_rank);
        achieveZanSum = findViewById(R.id.tv_achieve_zan_sum);

        todayZanView = findViewById(R.id.tv_today_zan);
        todayTankView = findViewById(R.id.tv_today_tank);

        //绑定监听器
        appBar.addOnOffsetChangedListener(this);
        rankLayout.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        setupPager();

        totalPraiseCount = getIntent().getStringExtra("extra_total_praise_cnt");
        if(totalPraiseCount == null){
            totalPraiseCount = "0";
        }

        achieveZanSum.setText(totalPraiseCount);

        // The list query is skipped when the cache already holds items.
        if(!PraiseListCache.hasItems()){
            UserRequest.queryCardPraiseList(MasterManager.getMasterId());
        }

        UserListApi.requestPraiseRank(this);
    }

    private void initHeader(){
        initHeader(HeaderMode.ICON,HeaderMode.TEXT,HeaderMode.NONE);
        getHeader().getLeftIconButton().setImageResource(R.drawable.header_white_back_icon);
        getHeader().getRoot().setBackgroundColor(getResources().getColor(R.color.zan_background));
        getHeader().getTitleText().setText(R.string.zan);
        getHeader().getTitleText().setTextColor(getResources().getColor(R.color.white));

        // The title starts hidden; onOffsetChanged shows it once the app bar moves off offset 0.
        getHeader().getTitleText().setVisibility(View.GONE);
    }

    private void setupPager(){
        // Load tab titles from array resources
        tabTitles = loadTabTitles();

        PraisePagerAdapter tabPagerAdapter = new PraisePagerAdapter(tabTitles);

        YWFragmentPagerAdapter adapter = new YWFragmentPagerAdapter(getSupportFragmentManager(), tabPagerAdapter);

        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    private List<String> loadTabTitles(){
        // Load tab titles from array resources
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.profile_user_card_praise)));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // AppBarLayout reports offset 0 when fully expanded, so the title is hidden there and
        // shown at any other offset.
        if(i == 0){
            getHeader().getTitleText().setVisibility(View.GONE);
        }else {
            getHeader().getTitleText().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_zan_rank:
                // Tapping the rank row opens EulogyRankUI.
                EulogyRankUI.start(this);
                break;
        }
    }

    @Override
    public void onCompleted(final ApiResult2<ColorGroup> result) {
        // The view updates are run through Dispatcher.runOnUiThread because this callback comes
        // from UserListApi and the views must be touched on the UI thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(result.isSuccess()){
                    ColorGroup colorGroup = result.getData();
                    if(colorGroup!=null){
                        // getGroupSize fills today's count; getGroupId is written only when it is
                        // nonzero, so a 0 leaves the layout's own text in place.
                        todayZanView.setText(String.valueOf(colorGroup.getGroupSize()));
                        if(colorGroup.getGroupId() != 0){
                            todayTankView.setText(String.valueOf(colorGroup.getGroupId()));
                        }
                    }
                }
            }
        });
    }
}
