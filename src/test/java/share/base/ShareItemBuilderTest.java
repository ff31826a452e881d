/*
 * Builds share sheets on a running LoginUI and compares the titles of their items, in order, with
 * string resources. For the daily sign-in sheet it also checks the third item's channel, width,
 * height, scale and max count against a drawable, dp and sp conversions and fixed values. It then
 * selects that item and expects the failure toast. The moment sheet's test checks only titles.
 */
package share.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.LoginUI;
import login.TestDevice;

import moment.model.MomentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import share.DailySignShare;
import share.MomentShare2;
import share.item.ExtendedShareItem;
import share.item.ShareItem;

/**
 * The share sheets' items, as ShareItemBuilder builds them: the daily sign-in sheet's channels in
 * order with the sheet's sizes and colour, and a QQ share (the QQ stand-in never shares) reported
 * as failed; the moment sheet's channels.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareItemBuilderTest {
    @Test
    public void theDailySignSheetOffersItsChannelsAndReportsAFailedQqShare() {
        TestDevice.prepare(LoginUI.class);
        // LoginUI only serves as a real activity that hosts the shares and resolves strings and
        // sizes.
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        DailySignShare share = new DailySignShare(ui, "file:///sdcard/daily.jpg");
        // share.items is read only after initShare.
        share.initShare();

        List<String> names = new ArrayList<>();
        for (ShareItem item : share.items) {
            names.add(item.getTitle());
        }
        assertEquals(Arrays.asList(ui.getString(R.string.share_wechat_friends),
                ui.getString(R.string.share_wechat_timeline), ui.getString(R.string.share_qq_friends),
                ui.getString(R.string.share_qq_zone), ui.getString(R.string.home_moment),
                ui.getString(R.string.common_save)), names);
        // Index 2 is the QQ friends entry in the order asserted above.
        ExtendedShareItem qqFriends = (ExtendedShareItem) share.items.get(2);
        assertEquals(R.drawable.share_qq_friends_ic_normal, qqFriends.getChannel());
        // Sizes are compared through the same dp2px and sp2px conversions, so the checks hold at
        // any screen density.
        assertEquals(ViewHelper.dp2px(ui, 35.0F), qqFriends.getWidth());
        assertEquals(ViewHelper.sp2px(ui, 11.0F), qqFriends.getHeight());
        // A delta of 0 demands exactly 62.5.
        assertEquals(62.5F, qqFriends.getScale(), 0F);
        assertEquals(Color.LTGRAY, qqFriends.getMaxCount());

        share.onItemSelected(qqFriends);
        // Runs what selecting the item queued on the main looper, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ui.getString(R.string.share_toast_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMomentSheetOffersTheWechatQqAndWeiboChannels() {
        TestDevice.prepare(LoginUI.class);
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        // A blank MomentInfo is enough to build the sheet's channel list.
        MomentShare2 share = new MomentShare2(ui, new MomentInfo());
        share.initShare();

        List<String> names = new ArrayList<>();
        for (ShareItem item : share.items) {
            names.add(item.getTitle());
        }
        assertEquals(Arrays.asList(ui.getString(R.string.share_torvedor_friend),
                ui.getString(R.string.share_wechat_friends), ui.getString(R.string.share_wechat_timeline),
                ui.getString(R.string.share_qq_friends), ui.getString(R.string.share_qq_zone),
                ui.getString(R.string.share_weibo)), names);
    }
}
