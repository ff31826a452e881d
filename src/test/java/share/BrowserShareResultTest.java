/*
 * Opens the in-app browser through startBrowser and calls share on the JavaScript bridge
 * registered as TorvedorJsBridge, as a page would. It then finds the share sheet by fragment tag
 * and clicks its first item. Weibo success is reported on that item's payload. The sheet's adapter
 * field is private, so reflection reads its items. The page must then be sent a call to
 * window.getShareResultCallBack with the session id and 0.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BrowserUI;
import common.ui.webjs.JsBridge;

import java.lang.reflect.Field;
import java.util.List;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import share.item.ShareItem;

/**
 * A web page's share: the page asks the app to share, the user picks Weibo in the share sheet,
 * and the result that Weibo reports is handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserShareResultTest {
    @Test
    public void thePageHearsTheShareResult() throws Exception {
        TestDevice.prepare(BrowserUI.class);
        Activity from = Robolectric.setupActivity(Activity.class);
        // startBrowser only records an intent on the plain activity. The test takes that intent
        // and builds BrowserUI with it, so the browser gets exactly the extras startBrowser put
        // in.
        BrowserUI.startBrowser(from, "https://act.invalid/page", false, false, 312, 77, "sid9", false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        BrowserUI page = Robolectric.buildActivity(BrowserUI.class, intent).setup().get();
        WebView web = page.findViewById(R.id.browser);

        ((JsBridge) shadowOf(web).getJavascriptInterface("TorvedorJsBridge"))
                .share("{\"title\":\"t\",\"content\":\"c\",\"url\":\"https://act.invalid/s\",\"types\":[9]}");
        // Runs the sheet's showing, queued on the main looper, so the fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DefaultShareDialog sheet = (DefaultShareDialog) page.getSupportFragmentManager().findFragmentByTag("BaseSharePresenter");
        // primaryAdapter is a private field of the dialog; setAccessible lets the test read the
        // items it holds.
        Field row = DefaultShareDialog.class.getDeclaredField("primaryAdapter");
        row.setAccessible(true);
        List<ShareItem> items = ((ShareRecycleViewAdapter) row.get(sheet)).getItems();
        ShareItem weibo = items.get(0);
        assertEquals(page.getString(R.string.share_weibo), weibo.getTitle());

        // The item is clicked first, and only then is its payload cast to ShareCopyChannel and
        // told the Weibo share succeeded.
        sheet.onItemClick(0, weibo);
        ((ShareCopyChannel) weibo.getPayload()).onWbShareSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        // The exact script the page was evaluated with last: the current session id quoted, then
        // 0.
        assertEquals("window.getShareResultCallBack(\"" + MasterManager.getSessionId() + "\", 0)",
                shadowOf(web).getLastEvaluatedJavascript());
    }
}
