package chatroom.musicroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.RoomTestWorker;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After the server lets the user into a music room, the music room screen opens and shows the room. */
@RunWith(RobolectricTestRunner.class)
public class MusicRoomScreenTest {
    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void theMusicRoomScreenShowsTheJoinedRoom() throws Exception {
        RoomTestWorker.prepare(MusicRoomFrameworkUI.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        RoomTestWorker.joinRoom(link, 1);

        MusicRoomFrameworkUI screen = Robolectric.buildActivity(MusicRoomFrameworkUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Evening songs"));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
