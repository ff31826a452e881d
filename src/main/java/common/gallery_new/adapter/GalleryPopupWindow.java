/*
 * Shows a full-screen popup that lists image folders and reports a tapped folder to a listener,
 * sliding and fading its content in and out. The constructor inflates the layout, configures the
 * window, builds a GalleryFolderAdapter over the folder list and then wires item clicks. Clicks
 * index that list by position, so it must stay in step with what the adapter shows. Dismissal
 * plays the exit animation first and closes the window only when the animation ends.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import common.gallery_new.model.GalleryFolder;

import java.util.List;

public class GalleryPopupWindow extends PopupWindow {
    private ListView listView;
    private GalleryFolderAdapter folderAdapter;
    private View contentView;
    private OnFolderSelectedListener selectListener;
    /**
     * Indexed by click position, so it must hold the folders in the order the list shows them.
     */
    private List<GalleryFolder> folders;
    private Context context;


    public GalleryFolderAdapter getFolderAdapter() {
        return this.folderAdapter;
    }


    public void setOnFolderSelectedListener(GalleryPopupWindow.OnFolderSelectedListener listener) {
        this.selectListener = listener;
    }

    public GalleryPopupWindow(Context context, List<GalleryFolder> folders) {
        // Inflated without a parent; the window's own width and height settings below size it.
        contentView = LayoutInflater.from(context).inflate(R.layout.ui_gallery, null);
        this.folders = folders;
        this.context = context;
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable lets the window take key events and receive touches
        // outside its content.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background keeps whatever lies behind the popup visible around the list.
        this.setBackgroundDrawable(drawable);

        // The list must exist before initListeners runs, because that method sets the list's click
        // listener.
        initListView();
        initListeners();
    }

    private void initListView() {
        listView = (ListView) contentView.findViewById(R.id.gallery_container);
        folderAdapter = new GalleryFolderAdapter(context, folders);
        listView.setAdapter(folderAdapter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap with no listener set does nothing, and the window is not dismissed here.
                if (selectListener != null) {
                    selectListener.onSelected(folders.get(position), position);
                }

            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Only this four-argument overload starts the show animation; the other show methods
        // display the content without it.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        getContentView().startAnimation(createShowAnimation(context, -1));
    }

    @Override
    public void dismiss() {
        // The window stays open during the 200 ms exit animation, and super.dismiss runs when the
        // animation ends.
        Animation animation = createDismissAnimation(context, -1);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                GalleryPopupWindow.super.dismiss();
            }
        });
        getContentView().startAnimation(animation);
    }

    public Animation createShowAnimation(Context context, int offsetY) {
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);
        // With offsetY -1 relative to itself, the content starts one full height above its place
        // and slides down to 0 while fading from 0 to 1, both over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, offsetY, Animation.RELATIVE_TO_SELF, 0.0F);
        translateAnimation.setDuration(200);
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);
        return set;
    }

    public Animation createDismissAnimation(Context context, int offsetY) {
        AnimationSet set = new AnimationSet(context, null);
        // Fill-after keeps the content moved and transparent once the exit animation ends, so it
        // does not snap back before the window closes.
        set.setFillAfter(true);
        // Moves from 0 to offsetY heights, so -1 slides the content up by its own height as it
        // fades out.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, offsetY);
        translateAnimation.setDuration(200);
        set.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);
        return set;
    }

    public interface OnFolderSelectedListener {
        void onSelected(GalleryFolder folder, int positon);
    }
}
