/*
 * Starts the masked-ball game screen against a local server that answers the activity request with
 * an activity for scene 2 whose remaining time is 0. The server holds its answer on a latch until
 * the screen exists and its activity picture has been forced visible. The only way the picture can
 * become GONE afterwards is the screen acting on the answer. Match state and the master user are
 * static, so tearDown resets them along with stopping the server.
 */
package common.operation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import api.cpp.response.MatchGameResponse;

import call.matchgame.MatchGameUI;
import call.matchgame.controller.MatchGameManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The operation activity of the masked ball: the game screen asks for the current activity, and
 * the answer's activity for the game's scene (2) is timed on the screen: its picture goes when
 * the activity's time is up.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationActivityTest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the joined game and the master user so that later tests start without them.
        MatchGameManager.resetMatchState();
        MasterManager.resetMaster();
    }

    @Test
    public void theGameScreenTimesTheActivityOfItsScene() throws Exception {
        // Released only after the picture has been made visible, so the answer cannot arrive
        // before that.
        CountDownLatch answered = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/blog_client_pack.php", exchange -> {
            try {
                answered.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The activity lists scene 2, the scene the game joins, with an end_left_time of 0, so
            // its time is already up.
            byte[] body = ("{\"code\":0,\"activity_info\":{\"active_id\":8,\"active_name\":\"ball\",\"begin_dt\":\"\","
                    + "\"end_dt\":\"\",\"active_url\":\"http://act.invalid/8\",\"insert_dt\":\"\",\"begin_left_time\":0,"
                    + "\"end_left_time\":0,\"scene_info\":[{\"active_id\":8,\"scene_id\":2,\"scene_name\":\"ball\","
                    + "\"insert_dt\":\"\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ApiUrls.getHostConfig().setPpwsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(MatchGameUI.class);
        // The game screen needs a signed-in user id before it starts.
        MasterManager.getMaster().setUserId(1000);
        // Joining with _sceneID 2 makes the screen's scene match the activity's scene.
        MatchGameResponse.onJoinMaskedBall(0, "{\"_sceneID\":2,\"_roomID\":55,\"_seat\":3,\"_roleID\":13,\"_list\":[]}");

        MatchGameUI.start(RuntimeEnvironment.getApplication());
        // start() only launches an intent, so the activity is built from the intent it recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MatchGameUI screen = Robolectric.buildActivity(MatchGameUI.class, started).setup().get();
        View picture = screen.findViewById(R.id.match_game_operating_activities_imgs);
        // Forced visible so that a later GONE can only come from the answer being applied.
        picture.setVisibility(View.VISIBLE);
        answered.countDown();

        // The answer arrives on another thread, so the test polls until the picture is hidden.
        TestDevice.waitFor(() -> picture.getVisibility() == View.GONE);
    }
}
