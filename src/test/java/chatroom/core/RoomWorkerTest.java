/*
 * Starts the real worker with OfficialStart, records the server link, and plays the server's
 * replies by calling OnRecvData on the callback PpcpInterface opened. A local HttpServer from
 * TestDevice serves the HTTP lists the room features load, and the host settings are pointed at
 * its port once the worker has started. TestDevice.waitFor polls for results that other threads
 * produce. Each test ends by exiting the room or resetting playback, and tearDown stops the server
 * and signs the user out.
 */
package chatroom.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import booter.OfficialStart;

import chatroom.RoomTestWorker;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.expression.model2.ExpressionModel;
import chatroom.movie.model.MovieItem;
import chatroom.movie.util.MoviePlaylistManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.obdefen.manger.PpcpInterface;
import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import home.FrameworkUI;

import java.util.ArrayList;

import login.RecordingServerLink;
import login.TestDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Room jobs behind the started worker, with the server's answers handed to the CallbackInterface
 * the worker opened: the idle client lets a room be joined from the home screen, and another
 * member's expression is shown in it; a movie's play request goes out and its answer plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWorkerTest {
    /**
     * tearDown stops it without a check, so each test assigns it as its first step.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        // Undoes the online flag that the tests set.
        MasterManager.setUserOnline(false);
        RoomTestWorker.finish();
    }

    @Test
    public void aRoomJoinedFromHomeShowsAnotherMembersExpression() throws Exception {
        // Answers the expression list request with one expression, id 101 named Wave.
        server = TestDevice.serve("/blog_client_pack.php", "{\"code\":0,\"list_info\":[{\"expression_id\":101,"
                + "\"expression_name\":\"Wave\",\"expression_type\":0,\"valid_time\":3,\"weight\":1}]}", new ArrayList<>());
        RecordingServerLink link = startWorker();
        // Points the expression list's host at the local server's port.
        ApiUrls.getHostConfig().setPpwsHost("localhost:" + server.getAddress().getPort());
        MasterManager.setUserOnline(true);
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class).setup().get();
        RoomInfo2 room = new RoomInfo2();
        room.setRoomId(8201);
        room.setOwnerId(8201);
        room.setOpen(true);
        // An open room owned by 8201, joined with type 3, must send joinChatRoom.
        RoomJoinManager.checkAndJoinRoom(home, new JoinRoom(room, 3));
        link.await("joinChatRoom");
        // Seats: owner 8201 on seat 1 and member 8302 on seat 2. 8302 is the member whose
        // expression is checked below.
        answer("onSelfJoinChatRoom", "{\"_roomId\":8201,\"_forbidTimeout\":0,\"_chatRoomName\":\"Evening songs\","
                + "\"_ownerUserId\":8201,\"_memberNum\":3,\"_roomType\":0,\"_seatsNum\":8,\"_przcnt\":12,\"_mapSeatMemberInfo\":["
                + "{\"_userId\":8201,\"_userName\":\"Owner\",\"_joinDT\":0,\"_status\":1,\"_userSeat\":1,\"_forbidSpeak\":0},"
                + "{\"_userId\":8302,\"_userName\":\"Lin\",\"_joinDT\":0,\"_status\":1,\"_userSeat\":2,\"_forbidSpeak\":0}]}");
        // opens drains the home screen's started activities until one is the room screen, so the
        // wait ends once the room screen has been started.
        TestDevice.waitFor(() -> opens(home, RoomFrameworkUI.class));

        // The room's expression list is loaded on the join; the member's expression is shown on
        // the member's session.
        TestDevice.waitFor(() -> ChatRoomManagers.getExpressionManager().getItemsById().get(101) != null);
        answer("onMemberDynamicExpression", "{\"_expressionID\":101,\"_userID\":8302}");
        TestDevice.waitFor(() -> ChatRoomManagers.getExpressionManager().hasSession(8302));
        ExpressionModel shown = (ExpressionModel) ChatRoomManagers.getExpressionManager().getSession(8302).getSessionItem();
        assertEquals("Wave", shown.getLabel());
        // Exits the room at the end of the test.
        answer("onSelfExitChatRoom", "{}");
    }

    @Test
    public void aMoviesPlayRequestGoesOutAndItsAnswerPlaysIt() throws Exception {
        // One movie with duration 95000, its url and its md5. The play request must carry all
        // three.
        server = TestDevice.serve("/blog_file_pack.php", "{\"code\":0,\"list\":[{\"duration\":95000,"
                + "\"video_url\":\"http://video.example/m1.mp4\",\"video_md5\":\"m1\"}]}", new ArrayList<>());
        RecordingServerLink link = startWorker();
        ApiUrls.getHostConfig().setPpwsfsHost("localhost:" + server.getAddress().getPort());
        MoviePlaylistManager movies = MoviePlaylistManager.getInstance();
        // The list fills asynchronously from the host set above, hence the wait that follows.
        movies.loadServerMovies(true);
        TestDevice.waitFor(() -> !movies.getServerMovies().isEmpty());
        MovieItem movie = movies.getServerMovies().get(0);

        movies.playMovie(movie);
        JSONObject sent = new JSONObject(link.await("playShortVideo"));
        // The play request carries op type 2, the movie's url, its md5 as _identifier, and the
        // duration the server listed.
        assertEquals(2, sent.getInt("_opType"));
        assertEquals("http://video.example/m1.mp4", sent.getString("_url"));
        assertEquals("m1", sent.getString("_identifier"));
        assertEquals(95000, sent.getInt("_duration"));
        // The answer echoes op type 2 with the same url and identifier. Once it is handled, the
        // movie reports isVideo.
        answer("onSelfPlayShortVideo", "{\"_opType\":2,\"_url\":\"http://video.example/m1.mp4\",\"_identifier\":\"m1\"}");
        TestDevice.waitFor(movie::isVideo);
        // Resets playback on the shared MoviePlaylistManager instance.
        movies.resetPlayback(true);
    }

    /** The started worker, its server link recording, and the room tests' user signed in. */
    private static RecordingServerLink startWorker() throws InterruptedException {
        // OfficialStart.run comes first. The link is installed last and returned so that calls can
        // be awaited.
        OfficialStart.run();
        RoomTestWorker.prepare(FrameworkUI.class);
        return RecordingServerLink.install();
    }

    /** Whether the screen has started the other screen, among what it started so far. */
    private static boolean opens(Activity screen, Class<? extends Activity> other) {
        // getNextStartedActivity removes each intent it returns, so intents checked here are gone
        // for later calls. Intents with no component are skipped.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(other.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers a reply with result 0 straight to the opened callback, as if it had come over the
     * link.
     */
    private static void answer(String method, String json) {
        PpcpInterface.getOpenedCallback().OnRecvData(0, method, json);
    }
}
