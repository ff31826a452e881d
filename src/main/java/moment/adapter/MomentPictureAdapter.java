/*
 * Pages through the attachments of one moment, building each page on demand and loading its image
 * through MomentImageLoader with options from one shared builder, whose load-end callback hides
 * that page's progress bar. Taps on any page post the same empty message through MessageProxy. A
 * long press on the image opens a save or accuse menu, but only once the large image is cached.
 * setPrimaryItem moves the shared-element transition name onto the page being shown, and through a
 * pre-draw listener it starts the activity's postponed enter transition once.
 */
package moment.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.OnViewTapListener;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import common.prefs.AppSettings;

import java.lang.ref.WeakReference;
import java.util.List;

import moment.data.MomentUtils;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.MomentInfo;

/**
 * Acts as its own long-click and view-tap listener for every page, so both callbacks get the
 * attachment from the pressed view's tag.
 */
public class MomentPictureAdapter extends PagerAdapter implements View.OnLongClickListener, OnViewTapListener{

    private Context context;
    private List<AttachInfo> items;
    private MomentInfo info;
    /**
     * Shared by all pages; instantiateItem replaces its load-end callback right before each build,
     * so the callback belongs to the page being created.
     */
    private ImageOptions.Builder optionsBuilder;

    public MomentPictureAdapter(Context context, MomentInfo info, String transitionName){
        this.context = context;
        this.items = info.getAttachList().getAttachments();
        this.info = info;
        this.transitionName = transitionName;

        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        optionsBuilder.resizeTo(960,540);
        optionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
        optionsBuilder.setAutoPlayAnimations(true);
    }

    public AttachInfo getItem(int position) {
        return items.get(position);
    }

    public List<AttachInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which instantiateItem both adds to the container and
        // returns as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attach type 8 is shown in a zoomable photo view, everything else in a subsampling view
        if (items.get(position).getAttachType() == 8) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_moment_picture, container, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageProxy.sendEmptyMessage(40200006);
                }
            });
            // The root view's tag is the page index, while the inner image view's tag is the
            // AttachInfo that onLongClick reads.
            view.setTag(position);

            final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.picture);
            final View loadingBar = view.findViewById(R.id.loading_progressbar);

            photoView.setOnViewTapListener(this);

            container.addView(view);

            photoView.setTag(items.get(position));
            photoView.setOnLongClickListener(this);

            // The callback is posted to the UI thread before it touches views; photoView.update
            // receives the decoded width and height of the loaded image.
            optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
                @Override
                public void onLoadEnd(final int opId, final int imageWidth, final int imageHeight) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(View.GONE);
                            photoView.update(imageWidth, imageHeight);
                        }
                    });
                }
            });
            if (items.get(position).getAttachType() == 8) {
                MomentImageLoader.loadVerified(items.get(position), photoView,optionsBuilder.build());
            }
            return view;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_moment_large_picture, container, false);
            view.setTag(position);

            SubsamplingScaleImageView imageView = view.findViewById(R.id.picture_large);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageProxy.sendEmptyMessage(40200006);
                }
            });
            final View loadingBar = view.findViewById(R.id.loading_progressbar);

            container.addView(view);

            imageView.setTag(items.get(position));
            imageView.setOnLongClickListener(this);

            // Only hides the progress bar; unlike the zoomable branch, no size update is passed to
            // the subsampling view.
            optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
                @Override
                public void onLoadEnd(final int opId, final int imageWidth, final int imageHeight) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            });

            if (items.size() <= 2) {
                MomentImageLoader.loadSubsampled(new WeakReference<Context>(context),MomentImageLoader.ImageSize.LARGE,items.get(position), imageView, optionsBuilder.build());
            } else {
                MomentImageLoader.loadSubsampled(new WeakReference<Context>(context),MomentImageLoader.ImageSize.LARGE,items.get(position), imageView, optionsBuilder.build());
            }
            return view;
        }
    }

    /**
     * Cleared after the first start of the postponed enter transition, so later pre-draw passes do
     * nothing.
     */
    private boolean needsEnterTransition = true;

    /**
     * Shared-element name for the current page; when it is null, or below Lollipop, setPrimaryItem
     * skips all transition handling.
     */
    private String transitionName = null;

    private int currentPosition = 0;

    /**
     * Page that currently carries the transition name; its name is blanked when another page
     * becomes primary.
     */
    private View currentView = null;

    class PreDrawTransitionListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            startPostponedEnterTransition();
            // Returning true lets the current draw pass go ahead.
            return true;
        }
    }

    private PreDrawTransitionListener preDrawListener = new PreDrawTransitionListener();

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all live pages instead
        // of keeping them.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        System.out.println("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionName != null) {

            if (currentView != null) {
                // Blanking the previous holder first keeps the shared-element name on one page at
                // a time.
                currentView.setTransitionName("");
            }

            if (object instanceof View) {
                View view = (View) object;
                view.setTransitionName(transitionName);

                // ViewPager calls setPrimaryItem repeatedly; the listener stays registered only
                // from the call where no page was current yet, and on later calls it is added and
                // then removed.
                view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

                if (currentView != null) {
                    view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }

                currentView = view;
            }
        }
        currentPosition = position;
    }

    private void startPostponedEnterTransition() {
        if (needsEnterTransition) {
            // Casts the context, so the adapter must be built with an Activity whenever a
            // transition name is given on Lollipop and above.
            ActivityCompat.startPostponedEnterTransition((Activity) context);
            needsEnterTransition = false;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        MessageProxy.sendEmptyMessage(40200006);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag is the AttachInfo set in instantiateItem; a null tag returns false, leaving the
        // long press unconsumed.
        AttachInfo attach = ((AttachInfo) view.getTag());
        if (attach != null) {
            String path = MomentImageLoader.getLargeCachePath(attach);
            // The menu is offered only when the large cache path exists and is a non-empty file;
            // otherwise false leaves the long press unconsumed.
            if (!StorageUtil.isExists(path) || StorageUtil.isEmptyFile(path)) {
                return false;
            }
            showItemMenu(info, attach);
            return true;
        }
        return false;
    }

    private void showItemMenu(final MomentInfo info, final AttachInfo attach) {
        // Your own moments and moments whose state is not 0 get only the save entry; all other
        // moments also get accuse, so index 0 is always save.
        boolean isMe = info.getUserId() == AppSettings.getLastLoginId();
        String[] menuStrings;
        if (isMe || info.getState() != 0) {
            menuStrings = new String[]{context.getString(R.string.common_save)};
        } else {
            menuStrings = new String[]{context.getString(R.string.common_save), context.getString(R.string.common_accuse)};
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context,R.style.HoloEx);
        builder.setTitle(R.string.common_prompt);
        builder.setItems(menuStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the menu array order: 0 is save and 1 is accuse, which exists only
                // in the two-entry menu.
                if (which == 0) {
                    MomentUtils.saveMomentImage(context, attach);
                } else if (which == 1) {
                    MomentUtils.accuseMoment(info);
                }
            }
        });
        Dialog dialog = builder.create();
        // Back press and touching outside both dismiss the menu with no action.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
