/*
 * Wires a DanmakuView into DanmakuPlugin and checks that isDrawable becomes true after resume and
 * false after pause. The view is never attached to a window, so its surface callback is invoked
 * directly before resume.
 */
package cn.velmeria.danmaku;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import common.widget.danmaku.DanmakuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A room's danmaku: drawn while its screen is resumed, not while it is paused. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuPluginTest {
    @Test
    public void danmakuIsDrawnAfterTheScreenResumesAndNotAfterItPauses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DanmakuView danmakuView = new DanmakuView(activity, null);
        DanmakuPlugin.initView(activity, danmakuView);
        // The plugin is initialised first and the surface created second, both before resume is
        // called.
        danmakuView.surfaceCreated(danmakuView.getHolder());
        try {
            DanmakuPlugin.resume(danmakuView);
            assertTrue(danmakuView.isDrawable());

            DanmakuPlugin.pause(danmakuView);
            assertFalse(danmakuView.isDrawable());
        } finally {
            // destory runs in finally so the view is released even when an assertion fails.
            DanmakuPlugin.destory(danmakuView);
        }
    }
}
