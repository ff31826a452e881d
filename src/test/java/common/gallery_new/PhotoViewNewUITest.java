/*
 * Opens the picker's picture viewer on a folder of two real JPEG files. The first picture is
 * selected and the second is not. The folder list and the selected list are set on the gallery
 * manager singleton beforehand, because the activity reads them from there using the indices in
 * its intent. The test pages the large pager to the unselected picture and checks that the pager
 * stays there. tearDown empties both lists so that later tests start with no folders or
 * selections.
 */
package common.gallery_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.jiubanapp.android.R;

import common.gallery_new.loader.GalleryManager;
import common.gallery_new.model.GalleryFolder;
import common.gallery_new.model.GalleryImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import login.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture viewer of the picker: a folder's pictures in a pager, the selected ones in a strip. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewNewUITest {

    @After
    public void tearDown() {
        // The manager is a singleton, so state left here would carry over to other tests.
        GalleryManager.getInstance().setFolders(new ArrayList<>());
        GalleryManager.getInstance().setImages(new ArrayList<>());
    }

    /**
     * Writes a real 40 by 30 JPEG into the cache folder so that the viewer has a file it can
     * decode.
     */
    private static GalleryImage picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new GalleryImage(name, "Camera", file.getPath(), 0, 0, 1);
    }

    @Test
    public void pagingFromASelectedPictureToAnUnselectedOneShowsIt() throws Exception {
        TestDevice.prepare(PhotoViewNewUI.class);
        GalleryFolder folder = new GalleryFolder("1", "Camera");
        GalleryImage first = picture("first.jpg");
        folder.addImage(first);
        folder.addImage(picture("second.jpg"));
        List<GalleryFolder> folders = new ArrayList<>();
        folders.add(folder);
        GalleryManager.getInstance().setFolders(folders);
        // The first picture is marked selected, given sort order 1 and placed in the selected
        // list. The second picture has none of these.
        first.setSelected(true);
        first.setSortOrder(1);
        List<GalleryImage> selected = new ArrayList<>();
        selected.add(first);
        GalleryManager.getInstance().setImages(selected);

        // The viewer opens on folder 0 at picture 0, which is the selected one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewNewUI.class)
                .putExtra("FolderIndex", 0).putExtra("ImageIndex", 0).putExtra("FilePath", first.getPath());
        PhotoViewNewUI ui = Robolectric.buildActivity(PhotoViewNewUI.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = ui.findViewById(R.id.picture_view_pager_large);
        // Moves to the second picture, the one that is not selected.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The pager must still show page 1 after the posted work has run.
        assertEquals(1, pager.getCurrentItem());
    }
}
