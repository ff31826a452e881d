package chatroom;

import android.app.Activity;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.audio.mode.AudioModeConfig;

import login.RecordingServerLink;
import login.TestDevice;

/**
 * What the room jobs need: the device and the user's databases as TestDevice sets them up, and the
 * audio settings.
 */
public class RoomTestWorker {
    public static final int USER_ID = 7300;

    public static void prepare(Class<? extends Activity> topActivity) {
        TestDevice.prepare(topActivity);
        TestDevice.signIn(USER_ID);
        AudioModeConfig.createAdapter(-1);
    }

    /** Signs the test's user out again and takes the server link away, for the tests after. */
    public static void finish() {
        RecordingServerLink.uninstall();
        MasterManager.resetMaster();
    }
}
