/*
 * Runs the moment editor against local HTTP servers reached through the moments and moment-file
 * host settings. Each test starts its servers and sets the hosts before preparing the device and
 * building the editor activity. It fills the editor and taps the header's right text to publish.
 * It then waits for the user's moment list to fill, since the answer is handled away from the test
 * thread. The process-wide picked pictures and moment list are cleared after every test.
 */
package moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import cn.jiubanapp.android.R;

import com.sun.net.httpserver.HttpServer;

import common.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.model.MomentInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Moments published from the editor: once the moments server (pointed at this machine through the
 * host setting) accepts a text moment, the user's moment takes the server's thread id and leaves
 * the uploading state; the pictures picked for a picture moment are uploaded and counted in the
 * moment sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentEditUITest {
    /**
     * Moments server; every test creates it, so tearDown stops it without a check.
     */
    private HttpServer server;

    /**
     * Picture upload server, created only by the picture test, hence the null check in tearDown.
     */
    private HttpServer fileServer;

    @After
    public void tearDown() {
        server.stop(0);
        if (fileServer != null) {
            fileServer.stop(0);
        }
        // The picked pictures and the user's moments are process-wide.
        MomentUtils.getSelectedImages().clear();
        MomentManager.getMyMoments().clear();
    }

    @Test
    public void anAcceptedTextMomentTakesTheServersIdAndState() throws Exception {
        server = TestDevice.serve("/core/send_moment", "{\"code\":0,\"thread_id\":\"t77\","
                + "\"commit_dt\":\"1700000100\"}", new ArrayList<>());
        // The host is pointed at the local server before the device is prepared and the activity
        // is built.
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        TestDevice.prepare(MomentEditUI.class);
        TestDevice.signIn(1001);

        MomentEditUI ui = Robolectric.buildActivity(MomentEditUI.class).setup().get();
        // Lets the editor's posted setup work run before text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ui.findViewById(R.id.moment_edit_content)).setText("first words");
        // Tapping the header's right text publishes the moment.
        ui.getHeader().getRightTextView().performClick();
        TestDevice.waitFor(() -> !MomentManager.getMyMoments().isEmpty());

        MomentInfo moment = MomentManager.getMyMoments().get(0);
        assertEquals("first words", moment.getContent());
        assertEquals("t77", moment.getMomentId());
        // State 0 is expected once the answer is handled, meaning the moment has left the
        // uploading state.
        assertEquals(0, moment.getState());
    }

    @Test
    public void aTwoPictureMomentUploadsBothPictures() throws Exception {
        List<String> sent = new ArrayList<>();
        server = TestDevice.serve("/core/send_moment", "{\"code\":0,\"thread_id\":\"t78\","
                + "\"commit_dt\":\"1700000200\"}", sent);
        ApiUrls.getHostConfig().setMtsHost("localhost:" + server.getAddress().getPort());
        List<String> uploads = new ArrayList<>();
        // Each request body for the upload path is added to this list, so its size counts the
        // uploads.
        fileServer = TestDevice.serve("/blog_file_pack.php", "{\"code\":0,\"attach_name\":\"up\"}", uploads);
        ApiUrls.getHostConfig().setMomentfsHost("localhost:" + fileServer.getAddress().getPort());
        TestDevice.prepare(MomentEditUI.class);
        TestDevice.signIn(1001);
        // The selection is process-wide, so it is cleared before picking in case another test left
        // entries.
        MomentUtils.getSelectedImages().clear();
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // Writes a real 40 by 30 JPEG so each picked path names an existing image file.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            picked.add(picture.getPath());
        }

        MomentEditUI ui = Robolectric.buildActivity(MomentEditUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ui.findViewById(R.id.moment_edit_picture_container);
        // The first grid cell holds the add button, and its click starts the picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_moment_edit_picture_add).performClick();
        // Takes the intent the editor started for a result, so the reply below goes back under its
        // request.
        Intent picker = shadowOf(ui).getNextStartedActivityForResult().intent;
        // Answers as the photo picker does, with the two file paths under PhotoPickerUI_Path_List.
        shadowOf(ui).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("PhotoPickerUI_Path_List", picked));
        // The two pictures and the add cell.
        TestDevice.waitFor(() -> grid.getAdapter().getCount() == 3);

        ui.getHeader().getRightTextView().performClick();
        // The moment lands once the answer is handled, so no late answer reaches the next test.
        TestDevice.waitFor(() -> !MomentManager.getMyMoments().isEmpty());
        // Two upload requests, one per picture.
        assertEquals(2, uploads.size());
        // The first body sent to the moments server must count two attachments.
        assertTrue(sent.get(0).contains("\"attach_num\":2"));
    }
}
