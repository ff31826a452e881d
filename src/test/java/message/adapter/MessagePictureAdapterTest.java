/*
 * Writes a five-byte file to the cache and gives MessagePictureAdapter a PictureProvider that
 * returns its path. It then long-presses a view tagged with picture data. Choosing the first item
 * of the resulting dialog saves the picture. Once the success toast shows, some file in the photos
 * folder must hold the same bytes.
 */
package message.adapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.util.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import login.TestDevice;

import message.ViewLargePictureUI;
import message.data.PictureAttachmentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The large picture pager: saving a picture from its long-press menu copies it to the photos folder. */
@RunWith(RobolectricTestRunner.class)
public class MessagePictureAdapterTest {
    @Test
    public void savingAPictureCopiesItToThePhotosFolder() throws Exception {
        TestDevice.prepare(ViewLargePictureUI.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "received.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);
        // The provider draws nothing and maps every picture to the one test file, so the save
        // reads that file whatever the tag holds.
        MessagePictureAdapter adapter = new MessagePictureAdapter(activity, new ArrayList<>(),
                new MessagePictureAdapter.PictureProvider() {
                    @Override
                    public void loadPicture(PictureAttachmentData pictureData, RecyclingImageView imageView, ImageOptions options) {
                    }

                    @Override
                    public String getPicturePath(PictureAttachmentData pictureData) {
                        return picture.getPath();
                    }
                });

        View photo = new View(activity);
        // The tag carries the PictureAttachmentData that the provider is asked about.
        photo.setTag(new PictureAttachmentData());
        adapter.onLongClick(photo);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The menu's first item is the one chosen to save the picture.
        shadowOf(dialog).clickOnItem(0);
        String saved = activity.getString(R.string.group_chat_save_photo_success);
        // Saving finishes on another thread, so the test waits for the success toast before
        // looking at the folder.
        TestDevice.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        boolean copied = false;
        // Only contents are compared: any file in the photos folder holding the five bytes passes,
        // whatever its name.
        for (File file : new File(StoragePaths.getPhotosPath()).listFiles()) {
            copied |= Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
        }
        assertTrue(copied);
    }
}
