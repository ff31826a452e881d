/*
 * Checks through Robolectric's window manager shadow which views FloatMonkService adds. Creating
 * the service is expected to show one DraggableFloatView, and destroying it to remove that view.
 * Calling FloatWindowHelper.show again while the window is up must not add a second view.
 */
package common.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import common.floatview.drag.DraggableFloatView;
import common.floatview.service.FloatMonkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The float service shows its draggable window while it runs and takes it down when it stops. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    @Test
    public void serviceShowsTheFloatWindowUntilItStops() {
        // Only create is called, not start, so the window is expected to appear from creation
        // alone.
        ServiceController<FloatMonkService> service = Robolectric.buildService(FloatMonkService.class).create();
        WindowManager windows = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view currently added to this window manager.
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof DraggableFloatView);

        service.destroy();
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
    }

    @Test
    public void showingTheWindowAgainKeepsItShown() {
        ServiceController<FloatMonkService> service = Robolectric.buildService(FloatMonkService.class).create();
        // A second show on a service that already shows the window; the count must stay at one.
        FloatWindowHelper.show(service.get());
        WindowManager windows = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof DraggableFloatView);
        // Destroyed at the end so the window does not stay added after the test.
        service.destroy();
    }
}
