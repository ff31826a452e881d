/*
 * Drops ten gift or red-envelope icons from random points above the given container down past the
 * bottom of the screen, and turns a tap on any of them into a grab request or a pair of messages.
 * startDrop must run first, because it stores the container that addGiftView adds views to and the
 * spread fields that onClick reads. addGiftView fills giftViews and startYs together, one entry
 * per index. The animation loop then reads both lists by the same index, so the two lists are
 * always cleared and filled together.
 */
package gift.widget;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.daodao.callback.DaodaoMessageManager;

import gift.image.GiftImageLoader;
import gift.manager.GiftCache;
import gift.redenvelop.util.RedEnvelopUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import message.data.GiftSpreadData;

/**
 * 礼物掉落动画
 */
public class FallingGiftAnimator implements View.OnClickListener {

    private RelativeLayout container;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Icons alternate by index parity: even indexes get the first drawable and odd indexes get the
     * second.
     */
    private int[] redEnvelopeIcons = {R.drawable.red_envelop_receiving, R.drawable.red_packet_enable};

    /**
     * Parallel to startYs, so entry i of startYs is the starting Y of entry i here.
     */
    private List<RecyclingImageView> giftViews = new ArrayList<>();
    private List<Float> startYs = new ArrayList<>();

    private Random random = new Random();
    private long roomId;
    private int distributeType;
    private String distributeKey;

    /**
     * 开始掉落动画
     */
    public void startDrop(GiftSpreadData spreadData, RelativeLayout container) {

        this.container = container;

        this.roomId = spreadData.getSpreadId();
        giftViews.clear();
        startYs.clear();

        distributeType = spreadData.getSpreadType();
        // The giver name is kept as the payload of the two messages that onClick sends when the
        // spread type is 4.
        distributeKey = spreadData.getGiverName();
        for (int i = 0; i < 10; i++) {
            addGiftView(spreadData.getGiverId(), spreadData.getSpreadId(), i);
        }
        for (int i = 0; i < 10; i++) {
            // The end value is the screen height plus 40dp, so each icon falls fully out of sight
            // below the bottom edge.
            ObjectAnimator ani = ObjectAnimator.ofFloat(giftViews.get(i), "translationY", startYs.get(i), ScreenHelper.getHeight(AppUtils.getContext()) + ViewHelper.dp2px(AppUtils.getContext(), 40));
            // Gives a duration from 5000 to 6999 ms; for example, nextInt returning 750 gives 5750
            // ms, so icons fall at different speeds.
            ani.setDuration(2000 + random.nextInt(2000) + 3000);
            ani.start();
        }

    }

    private void addGiftView(final int giftId, long spreadId, final int index) {

        final RecyclingImageView giftView = new RecyclingImageView(AppUtils.getContext());

        // Red envelopes are drawn at 63dp square and other gifts at 33dp.
        if (RedEnvelopUtils.isRedEnvelopSent(giftId)) {
            layoutParams = new RelativeLayout.LayoutParams(ViewHelper.dp2px(AppUtils.getContext(), 63), ViewHelper.dp2px(AppUtils.getContext(), 63));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(ViewHelper.dp2px(AppUtils.getContext(), 33), ViewHelper.dp2px(AppUtils.getContext(), 33));
        }

        container.addView(giftView, layoutParams);
        // nextInt(440) returns 0 to 439, so Y runs from -90 to -529 px and every icon starts above
        // the top edge.
        giftView.setY(-(90 + random.nextInt(440)));
        // X is 10 plus nextInt(width - 50dp - 10), which places it from 10 to just under width -
        // 50dp. For example, a width of 1080 px with 50dp = 150 px gives nextInt(920), so X runs
        // from 10 to 929. nextInt throws if that bound is not positive.
        giftView.setX(random.nextInt(ScreenHelper.getWidth(AppUtils.getContext()) - ViewHelper.dp2px(AppUtils.getContext(), 50) - 10) + 10);

        // The spread id is stored as a tag so onClick can recover it from whichever view was
        // tapped.
        giftView.setTag(R.id.tag_room_distribute_gift, spreadId);
        giftView.setOnClickListener(this);

        giftViews.add(giftView);
        // Read after setY, so the stored value is the negative start offset that the animator
        // begins from.
        startYs.add(giftView.getY());

        // The icon is set in a posted task that runs after the view has been added.
        container.post(new Runnable() {
            @Override
            public void run() {
                if (RedEnvelopUtils.isRedEnvelopSent(giftId)) {
                    giftView.setImageResource(redEnvelopeIcons[index % 2]);
                } else if (GiftCache.getGift(giftId) != null) {
                    GiftImageLoader.loadGiftIcon(giftId, giftView);
                } else {
                    // For a gift missing from the cache, a random id from 1001 to 1003 is loaded
                    // instead.
                    GiftImageLoader.loadGiftIcon(random.nextInt(3) + 1001, giftView);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        DaodaoMessageManager.setTargetUserId((long) v.getTag(R.id.tag_room_distribute_gift));

        // Type 4 sends two messages that carry the giver name. Every other type requests grab info
        // for the tapped spread id.
        if (distributeType != 4) {
            GiftRequest.getGrabGiftInfo((long) v.getTag(R.id.tag_room_distribute_gift), 0);
        } else {
            MessageProxy.sendMessage(40120322, distributeKey);
            MessageProxy.sendMessage(40120323, distributeKey);
        }

    }
}
