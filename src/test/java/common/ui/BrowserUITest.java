/*
 * Checks BrowserUI.startBrowser end to end: the Intent it starts from a plain activity is fed to a
 * new BrowserUI. That page's WebView must load the trimmed url with the version, client type, user
 * id and session appended as query parameters. A second case shows that a goto_userData link with
 * an empty userID starts no activity.
 */
package common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.jiubanapp.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page opened as the app opens them (startBrowser) loads with the user's session and closes. */
@RunWith(RobolectricTestRunner.class)
public class BrowserUITest {
    @Test
    public void opensThePageWithTheSessionAndCloses() {
        Activity from = Robolectric.setupActivity(Activity.class);
        // The url has spaces on both sides, and they must be gone in the loaded url. The values
        // 312, 77 and "sid9" reappear below as ywver, ywuid and ywsid, with ywctype=1 added.
        BrowserUI.startBrowser(from, " https://help.invalid/faq ", false, false, 312, 77, "sid9", false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        BrowserUI page = Robolectric.buildActivity(BrowserUI.class, intent).setup().get();

        WebView web = page.findViewById(R.id.browser);
        assertEquals("https://help.invalid/faq?ywver=312&ywctype=1&ywuid=77&ywsid=sid9",
                shadowOf(web).getLastLoadedUrl());
        // With these arguments the browser control bar stays GONE.
        assertEquals(View.GONE, page.findViewById(R.id.control_browser).getVisibility());
        assertFalse(page.isFinishing());

        // The close button is the only step between the two isFinishing checks, so it alone ends
        // the page.
        page.findViewById(R.id.brower_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aUserPageLinkWithAnEmptyUserIdOpensNothing() {
        Activity from = Robolectric.setupActivity(Activity.class);
        BrowserUI.startBrowser(from, "torvedor://goto_userData?userID=&from=msg", false, false, 312, 77, "sid9", false);
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
