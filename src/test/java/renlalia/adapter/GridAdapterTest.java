/*
 * Builds one grid cell for a user whose birthday is an empty string and checks that its age text
 * reads 1. The dispatcher, SoLoader test mode and Fresco are set up first, in that order, before
 * the adapter inflates a cell.
 */
package renlalia.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renlalia.model.Renlalia;

/** The grid of people: each cell shows the user's age. */
@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {
    @Test
    public void aUserWithoutABirthdayIsShownAsOneYearOld() {
        Context app = RuntimeEnvironment.getApplication();
        Dispatcher.init(Looper.getMainLooper().getThread());
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        Renlalia user = new Renlalia();
        user.setUserId(1000);
        user.setBirthday("");
        List<Renlalia> users = new ArrayList<>();
        users.add(user);

        // Passing null as the convertView makes the adapter inflate a new cell. The FrameLayout
        // only serves as the parent for inflation, and the third constructor argument is 0.
        View cell = new GridAdapter(app, users, 0).getView(0, null, new FrameLayout(app));
        assertEquals("1", ((TextView) cell.findViewById(R.id.renlalia_age)).getText().toString());
    }
}
