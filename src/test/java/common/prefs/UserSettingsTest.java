/*
 * Checks round trips through UserSettings' static getters and setters, so each value one call
 * stores is read back through its partner getter. The scene music calls are keyed by chat id, and
 * the on/off state is also keyed by the signed-in master's id. The welcome flag and the room list
 * guide flag take no key at all.
 */
package common.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account's settings file: what one screen stores is what the code that reads it later sees
 * (the chat screen's scene music as a sent message reports it, the chat scene welcome, the room
 * list guide that the room list clears once shown).
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    @Test
    public void whatTheScreensStoreIsWhatTheirReadersSee() {
        // The music state calls take this id as their first argument, so the reads below hit the
        // same entry that the setter writes.
        int master = MasterManager.getMasterId();
        // message.ChatUI shows the scene music icon and turns the music off; MessageRequest.sendMsg
        // reads both to tell the peer whether the chat's music plays.
        assertFalse(UserSettings.isChatSceneMusicHave(42));
        // Before this call chat 42 reports no scene music; after it, the music state for the
        // master reads as on by default.
        UserSettings.setSceneMusicVisible(42, true);
        assertTrue(UserSettings.isChatSceneMusicHave(42));
        assertTrue(UserSettings.isChatSceneMusicStateFlag(master, 42));
        // Turning the music off for chat 42 leaves chat 43 at its default of on, which the last
        // check shows: the state is kept per chat.
        UserSettings.setSceneMusicEnabled(master, 42, false);
        assertFalse(UserSettings.isChatSceneMusicStateFlag(master, 42));
        assertFalse(UserSettings.isSceneMusicEnabled(master, 42));
        assertTrue(UserSettings.isSceneMusicEnabled(master, 43));

        UserSettings.setSceneWelcomeShown(true);
        assertTrue(UserSettings.hasShownChatSceneWelcome());

        // chatroom.roomlist.RoomListBaseUI clears the guide once shown; the room list adapter asks.
        assertTrue(UserSettings.shouldShowRoomListGuide());
        // The guide flag starts true, so this false is what flips the answer the room list adapter
        // gets.
        UserSettings.setFirstShowRoomListGuide(false);
        assertFalse(UserSettings.shouldShowRoomListGuide());
    }
}
