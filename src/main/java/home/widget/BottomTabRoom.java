/*
 * A bottom tab variant that swaps its normal bar for a "room" layout whose background image
 * rotates continuously. It reuses the base tab's construction, but its initViews override always
 * inflates its own layout and then builds the rotation animator once. setRoomMode toggles between
 * the two layouts and starts or stops that animator. A parallel builder creates this subclass with
 * the same options as the base builder.
 */
package home.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.transitionseverywhere.utils.FloatProperty;

/**
 * 房间底部tab类
 */
public class BottomTabRoom extends BottomTab {
    /**
     * This image is the target of rotateAnimator, and callers load its content through
     * getRoomBgImageView.
     */
    private RecyclingImageView roomBgImage;
    private ImageView closeImage;
    private RelativeLayout roomLayout;
    private ObjectAnimator rotateAnimator;

    public BottomTabRoom(Context context) {
        super(context);
    }

    @Override
    public void initViews(int layoutId) {
        // The layoutId argument is ignored. The base lookups for icon, text, tabBar and the other
        // views all run against bottom_tab_room.
        super.initViews(R.layout.bottom_tab_room);
        roomLayout = (RelativeLayout) findViewById(R.id.framework_tabbar_room);
        roomBgImage = (RecyclingImageView) findViewById(R.id.framework_tabbar_room_bg);
        closeImage = (ImageView) findViewById(R.id.framework_tabbar_room_minimize_close);
        // This runs during the base constructor. The fields above have no initializers, so the
        // values assigned here survive once this constructor body runs.
        initRotateAnimator();
    }

    /**
     * true shows the room layout, hides the tab bar and starts rotating. false reverses all three.
     */
    public void setRoomMode(boolean isRoom) {
        if (isRoom) {
            roomLayout.setVisibility(VISIBLE);
            tabBar.setVisibility(GONE);
            startRotate();
        } else {
            roomLayout.setVisibility(GONE);
            tabBar.setVisibility(VISIBLE);
            stopRotate();
        }
    }

    public RecyclingImageView getRoomBgImageView() {
        return roomBgImage;
    }

    public ImageView getCloseImageView() {
        return closeImage;
    }

    private void initRotateAnimator() {
        rotateAnimator = ObjectAnimator.ofFloat(roomBgImage, new FloatProperty<RecyclingImageView>() {
            @Override
            public void setValue(RecyclingImageView object, float value) {
                object.setRotation(value);
            }
        }, 0, 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The image turns 360 degrees every 8000 ms at a constant rate, which is 45 degrees per
        // second, and restarts from 0 forever.
        rotateAnimator.setDuration(8000);
    }

    public void startRotate() {
        // The isRunning check stops a repeated setRoomMode(true) from restarting the spin from 0
        // degrees.
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void stopRotate() {
        if (rotateAnimator != null) {
            // cancel leaves the image at its current angle. The next start animates again from 0.
            rotateAnimator.cancel();
        }
    }

    /**
     * This builder mirrors BottomTab.BottomTabBuilder but constructs a BottomTabRoom, so it
     * applies the same options in the same order.
     */
    public static class RoomBottomTabBuilder {
        private Context context;
        private int iconRes, textRes;
        private OnClickListener clickListener;
        private int tabModel;

        public RoomBottomTabBuilder(Context context) {
            this.context = context;
        }

        public RoomBottomTabBuilder setIconAndText(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            return this;
        }

        public RoomBottomTabBuilder setTabModel(int tabModel) {
            this.tabModel = tabModel;
            return this;
        }

        public RoomBottomTabBuilder setOnClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public BottomTabRoom build() {
            BottomTabRoom tab = new BottomTabRoom(context);
            tab.setIconAndText(iconRes, textRes);
            tab.setTabModel(tabModel);
            tab.setOnTabClickListener(clickListener);
            return tab;
        }
    }
}
