/*
 * Drives the room chat without the room screen. A bare BaseActivity subclass hosts DaoDaoUI,
 * DaodaoMessageManager enters room 8301 and sends a BadgeData, the recording link captures the
 * request, and ChatRoomResponse is fed the server's replies. The sent message's state goes from 1
 * after sending to 2 once the server answers. The chat queue and the laid-out list are then read
 * for both lines.
 */
package chatroom.daodao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.cpp.response.ChatRoomResponse;

import chatroom.RoomTestWorker;
import chatroom.daodao.callback.DaodaoMessageManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;

import common.ui.BaseActivity;
import common.util.UserHonorCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import login.RecordingServerLink;
import message.data.AltData;
import message.data.BadgeData;
import message.data.TextData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The room's chat (daodao): a text the user sends, built as DaoDaoUI.onTextSend builds it, goes
 * into the chat queue and reaches the server link, the server's answer marks it sent, a member's
 * message from the server joins the queue, and the room's chat page (DaoDaoUI) shows both.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    /** A page to hold the room's chat page, as the room screen holds it. */
    public static class Host extends BaseActivity {
        /**
         * Returns false for every message, so the host handles none itself.
         */
        @Override
        protected boolean handleMessage(Message msg) {
            return false;
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only TextViews with text are recorded. An empty TextView is neither recorded nor walked
        // into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void tearDown() {
        RoomTestWorker.finish();
    }

    @Test
    public void aSentTextReachesTheServerAndBothTextsShowOnTheChatPage() throws Exception {
        RoomTestWorker.prepare(Host.class);
        RecordingServerLink link = RecordingServerLink.install();
        MasterManager.getMaster().setUserId(RoomTestWorker.USER_ID);
        // The honors of the two users, as the app keeps them once the server told them; the chat
        // page asks for them, and with no server each ask would hold the app's single worker.
        for (int userId : new int[]{RoomTestWorker.USER_ID, 8302}) {
            UserHonor honor = new UserHonor();
            honor.setUserId(userId);
            UserHonorCache.updateHonorCache(honor);
        }
        // As ChatRoomManager.initRoomData does on joining room 8301; then the room's chat page.
        DaodaoMessageManager.enterRoom(8301);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DaoDaoUI page = new DaoDaoUI();
        // commitNow attaches the page at once, so its view exists before any message arrives.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        BadgeData mine = new BadgeData();
        mine.setMsgType(0);
        mine.addData(new TextData("good evening"));
        // The AltData goes along with the text. The sent content is checked only for mt and c.
        mine.addData(new AltData());
        DaodaoMessageManager.sendMessage(mine);
        JSONObject sent = new JSONObject(link.await("sendDaoDaoSMS"));
        JSONObject content = new JSONObject(sent.getString("_smsContent"));
        assertEquals(0, content.getInt("mt"));
        assertEquals("good evening", content.getString("c"));
        // The request's _seqID is the message's own seq id, which the server answer quotes back
        // below.
        assertEquals(mine.getSeqId(), sent.getInt("_seqID"));
        // State is 1 straight after sending.
        assertEquals(1, mine.getState());

        // The answer is matched by _seqID, and the state changes at once without idling the
        // looper.
        ChatRoomResponse.onSelfSendDaoDaoSMS(0, "{\"_seqID\":" + mine.getSeqId() + ",\"_sendDate\":1700000000}");
        assertEquals(2, mine.getState());

        // Room 8301 is the room entered above. The content is a JSON string, so it is escaped
        // twice.
        ChatRoomResponse.onMemberDaoDaoSMS(0, "{\"_userID\":8302,\"_userName\":\"Lin\",\"_sendDate\":1700000005,"
                + "\"_roomID\":8301,\"_smsContent\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"hi there\\\"}\"}");
        // Moves the clock on a second so that delayed work queuing the member's message runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> chat = new ArrayList<>();
        for (BadgeData line : DaodaoMessageManager.getCurrentQueue()) {
            // Reads each queued line as its user id and text, in queue order: the user's own line
            // first, then 8302's.
            chat.add(line.getUserId() + " " + line.getDataOf(TextData.class).getText());
        }
        assertEquals(List.of(RoomTestWorker.USER_ID + " good evening", "8302 hi there"), chat);

        // Measured and laid out at 1080 by 1920 so the RecyclerView creates and binds its rows
        // before they are read.
        RecyclerView list = page.getView().findViewById(R.id.daodao_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        collectTexts(list, shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("good evening", "hi there")));
    }
}
