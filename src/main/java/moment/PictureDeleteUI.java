/*
 * Pager over the selected moment images that lets the user delete them one at a time. The starting
 * page comes from the picture_index extra. The current page is tracked in currentIndex and shown
 * in the title as (current/total). A deletion removes the photo from the adapter, steps back one
 * page and sends message 40200005 with the removed path, which PictureMomentEditFragment handles.
 * The screen finishes when the selected-image list from MomentUtils is empty.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import moment.adapter.PhotoDeleteAdapter;
import moment.data.MomentUtils;

import profile.AlbumPictureViewPager;

/**
 * 编辑朋友圈图文，删除图片
 * <p>
 */
public class PictureDeleteUI extends BaseActivity {

    private PhotoDeleteAdapter adapter;
    private AlbumPictureViewPager viewPager;
    /**
     * Zero-based index of the shown page, which the title displays plus one.
     */
    private int currentIndex;

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, PictureDeleteUI.class);
        intent.putExtra("picture_index", index);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_edit_picture_delete);
    }

    @Override
    protected void onPreInitView() {
        Intent intent = getIntent();
        // Defaults to the first picture when no index is passed.
        currentIndex = intent.getIntExtra("picture_index", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getRoot().setBackgroundResource(R.drawable.gallery_viewer_title_bg);
        getHeader().getLeftIconButton().setImageResource(R.drawable.chat_room_back_icon);
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getRightIconButton().setImageResource(R.drawable.moment_picture_delete_selector);

        viewPager = (AlbumPictureViewPager) findViewById(R.id.gallery_viewer);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes so that delete acts on the visible photo.
                currentIndex = position;
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The path is read before removal so it can be sent with the message afterwards.
        String picourl = adapter.getPhotos().get(currentIndex);
        adapter.getPhotos().remove(currentIndex);
        // 如果图片已全部删除，则关闭页面
        if (MomentUtils.getSelectedImages().size() == 0) {
            finish();
        }
        adapter.notifyDataSetChanged();
        // Example: deleting index 2 moves to index 1. Deleting index 0 stays at 0, which now shows
        // the photo that was second.
        currentIndex = currentIndex > 0 ? currentIndex - 1 : 0;
        viewPager.setCurrentItem(currentIndex);
        updateTitle();
        // The removed path goes out with message 40200005, and PictureMomentEditFragment reacts by
        // re-reading the selected images.
        MessageProxy.sendMessage(40200005, picourl);
    }

    @Override
    protected void onInitData() {
        // 如果图片已全部删除，则关闭页面
        if (MomentUtils.getSelectedImages().size() == 0) {
            finish();
        }
        // The adapter is built over the list MomentUtils.getSelectedImages returns.
        adapter = new PhotoDeleteAdapter(PictureDeleteUI.this, MomentUtils.getSelectedImages());
        viewPager.setAdapter(adapter);
        // The starting page is set after the adapter so the index from the extra applies to the
        // loaded photos.
        viewPager.setCurrentItem(currentIndex);
        updateTitle();
    }

    /**
     * An empty adapter shows (0/0) rather than (1/0).
     */
    private void updateTitle() {
        if (adapter.getPhotos().size() != 0)
            getHeader().getTitleText().setText("(" + (currentIndex + 1) + "/" + adapter.getPhotos().size() + ")");
        else {
            getHeader().getTitleText().setText("(0/0)");
        }
    }

}
