/*
 * Reads the user id, room id and gift source from the intent and builds a three-tab ViewPager
 * through SendGiftPagerAdapter, keeping every page alive. onSend finds the fragment on the visible
 * page and calls its sendSelected. When message 40150001 arrives, the coin balance is refreshed
 * and the screen closes if arg1 is 0. Tabs and pages are kept in step both ways.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import cn.jiubanapp.android.R;
import common.ui.BaseActivity;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;
import gift.model.GiftConstants;
import gift.widget.GiftSendView;

/**
 * 送礼物: gifts, flowers and pets for one user, optionally inside a room. The pages are
 * SendGiftFragment (stock 1 gifts, stock 3 flowers) and SendPetFragment; the send bar gives what
 * the current page has selected.
 */
public class SendGiftUI extends BaseActivity implements GiftSendView.OnGiftSendListener, ViewPager.OnPageChangeListener {
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_ROOM_ID = "extra_room_id";
    private static final String EXTRA_SOURCE = "extra_gift_source";

    private int userId;
    private long roomId;
    private GiftConstants.GiftSource source;
    private ViewPager viewPager;
    private SendGiftPagerAdapter pagerAdapter;
    private BaseFragmentPageAdapter pageAdapter;
    private GiftSendView sendView;

    public static void startWithUser(Context context, int userId, GiftConstants.GiftSource source) {
        // A room id of 0 is what SendPetFragment.sendSelected then receives outside rooms.
        startWithRoom(context, userId, 0, source);
    }

    public static void startWithRoom(Context context, int userId, long roomId, GiftConstants.GiftSource source) {
        Intent intent = new Intent(context, SendGiftUI.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_SOURCE, source);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity fails.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_send_gift);
    }

    @Override
    protected void onInitView() {
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        roomId = getIntent().getLongExtra(EXTRA_ROOM_ID, 0);
        source = (GiftConstants.GiftSource) getIntent().getSerializableExtra(EXTRA_SOURCE);
        // A null source from either start method falls back to FROM_CHAT_GIFT.
        if (source == null) {
            source = GiftConstants.GiftSource.FROM_CHAT_GIFT;
        }
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.gift);

        pagerAdapter = new SendGiftPagerAdapter(Arrays.asList(getString(R.string.gift), getString(R.string.shop_gold_coin), getString(R.string.gift_from_pet)));
        pagerAdapter.setUserId(userId);
        pagerAdapter.setListener(source);
        pagerAdapter.setPetId(roomId);
        viewPager = findViewById(R.id.send_gift_pager);
        pageAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), pagerAdapter);
        viewPager.setAdapter(pageAdapter);
        // Keeping every page alive means a page's view, and the selection held in its adapter,
        // survive a swipe to another tab.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(this);
        initHeaderTab(viewPager);

        sendView = findViewById(R.id.send_gift_send_view);
        sendView.setGiftSendListener(this);
        // Shows the balance on open; handleMessage refreshes it after each send.
        sendView.updateMyCoin();
        // Registered so that handleMessage receives the give-gift result.
        registerMessages(40150001);
    }

    /** Sends what the visible page has selected. */
    @Override
    public void onSend() {
        // For a pager of fragments this returns the page already shown.
        Object page = pageAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        // A page that is neither fragment type makes the send do nothing; the pet page also needs
        // the room id.
        if (page instanceof SendGiftFragment) {
            ((SendGiftFragment) page).sendSelected();
        } else if (page instanceof SendPetFragment) {
            ((SendPetFragment) page).sendSelected(roomId);
        }
    }

    @Override
    public void onPageSelected(int position) {
        getHeader().setTabSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onHeaderTabClick(int which) {
        // setCurrentItem fires onPageSelected, which then marks the tab.
        viewPager.setCurrentItem(which);
    }

    /** 40150001: a gift was given; GiftResponseHandler already showed the toast. */
    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40150001) {
            sendView.updateMyCoin();
            // With any arg1 other than 0 the screen stays open; the message is consumed either
            // way.
            if (msg.arg1 == 0) {
                finish();
            }
            return true;
        }
        return false;
    }
}
