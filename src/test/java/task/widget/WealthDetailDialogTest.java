/*
 * Checks that the wealth detail dialog opens and shows its title when ConfigTableManager holds no
 * WealthLevelConfig entry. The entry is taken out of the private static map tablesByClass through
 * reflection. It is put back in the finally block, so later tests still see the loaded table.
 */
package task.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;

import java.lang.reflect.Field;
import java.util.Map;

import login.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wealth detail opens while the wealth level table is not loaded yet. */
@RunWith(RobolectricTestRunner.class)
public class WealthDetailDialogTest {
    @Test
    public void itOpensWithoutTheLevelTable() throws Exception {
        TestDevice.prepare(FragmentActivity.class);
        Field field = ConfigTableManager.class.getDeclaredField("tablesByClass");
        field.setAccessible(true);
        Map<Class, Object> tables = (Map<Class, Object>) field.get(null);
        // remove returns null when no table had been loaded, which is why the finally block puts
        // back only an entry that was really there.
        Object loaded = tables.remove(WealthLevelConfig.class);
        try {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            WealthDetailDialog dialog = new WealthDetailDialog(activity);
            dialog.show();

            // The title text must match the wealth title string even though no level data is
            // available.
            assertEquals(activity.getString(R.string.renlalia_wealth_title),
                    ((TextView) dialog.findViewById(torvedor.base.R.id.title)).getText().toString());
        } finally {
            if (loaded != null) {
                tables.put(WealthLevelConfig.class, loaded);
            }
        }
    }
}
