/*
 * Extends TypicalInputBox with camera and gallery tools that are inserted ahead of any configured
 * tools. It registers itself as the parent's tool click listener and keeps a caller-supplied
 * listener aside. That listener is asked first, and camera and gallery clicks are handled here
 * only when it declines. When the tools panel is shown, a recently taken photo, if any, is offered
 * in a popup, and a pick goes to the SendImageListener with compress type 0. A separate compact
 * view opens the gallery directly for screens that only send images.
 */
package common.widget.inputbox;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.gallery_new.GalleryBuilder;
import common.ui.CameraUI;
import common.util.InputExtraItems;
import common.util.StoragePaths;
import common.widget.LatestPicturePopWindow;
import common.widget.inputbox.core.FunctionConfig;

import java.util.ArrayList;

/**
 * 类名称:可发送图片输入框
 */
public class ImageableInputBox extends TypicalInputBox implements TypicalInputBox.ToolClickListener {

    /**
     * Consulted first in onToolClick; if it returns true, the built-in camera and gallery handling
     * is skipped.
     */
    private ToolClickListener toolsClickListener;//外界传进来的工具栏点击监听
    private SendImageListener sendImageListener;
    private View simpleImageSendView;
    private LatestPicturePopWindow latestPicturePopWindow;
    /**
     * Calls sendImageListener directly, so setOnSendImageListener must have been called before the
     * popup can deliver a pick.
     */
    private LatestPicturePopWindow.OnPictureSelectedListener pictureSelectedCallback = new LatestPicturePopWindow.OnPictureSelectedListener() {

        @Override
        public void onPictureSelected(String filePath) {

            sendImageListener.onSendImage(filePath, 0);
        }
    };
    private String photoPath;//拍照存储路径
    /**
     * Passed to the gallery as its max count; initViews sets it to 1, so a single image is picked
     * unless setMaxImageCount changes it.
     */
    private int maxImageCount;//最大可选图片选择数
    private boolean traceless;//是否是无痕输入框

    public ImageableInputBox(Context context) {
        super(context);
        // In a layout editor preview the popup and the click wiring are not set up.
        if (isInEditMode()) {
            return;
        }
        initViews();
    }

    private void initViews() {
        maxImageCount = 1;

        latestPicturePopWindow = new LatestPicturePopWindow(getContext());
        super.setOnToolsClickListener(this);
    }

    /**
     * 设置最大可选择图片数
     */
    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    /**
     * 设置图片发送监听--常用来处理各个界面的图片发送操作
     */
    public void setOnSendImageListener(SendImageListener sendImageListener) {
        this.sendImageListener = sendImageListener;
    }

    /**
     * 设置是否是无痕输入
     */
    public void setIsTraceless(boolean traceless) {
        this.traceless = traceless;
    }

    /**
     * 创建一个只用于照片发送的视图
     */
    public FunctionConfig getSimpleImageSendView() {
        // The view is inflated once and reused, while every call wraps it in a new FunctionConfig
        // marked hidden.
        if (simpleImageSendView == null) {
            simpleImageSendView = inflate(getContext(), R.layout.view_only_image_send, null);
            simpleImageSendView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewHelper.dp2px(getContext(), 52)));
            simpleImageSendView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //to choose an photo from album anyway
                    GalleryBuilder.newBuilder().setCameraEnabled(false)
                            .setSelectedPaths(new ArrayList<String>())
                            .setMaxCount(maxImageCount)
                            .setOriginalEnabled(false)
                            .start((Activity) getContext());
                }
            });
        }
        return new FunctionConfig(simpleImageSendView).setHidden(true);
    }

    @Override
    public void setConfig(InputConfig base) {
        // Both tools are inserted at index 0, so the camera ends up first and the gallery second,
        // ahead of tools already in the config.
        base.addTool(0, InputExtraItems.galleryItem());
        base.addTool(0, InputExtraItems.cameraItem());
        super.setConfig(base);
    }

    @Override
    public void setOnToolsClickListener(ToolClickListener toolsClickListener) {
        // The parent always routes clicks here; the given listener only gets first refusal through
        // onToolClick.
        super.setOnToolsClickListener(this);//默认调用的是自身的
        this.toolsClickListener = toolsClickListener;
    }

    @Override
    public boolean onToolClick(InputRangeInfo tool) {

        if (toolsClickListener != null && toolsClickListener.onToolClick(tool)) {
            return true;
        }


        // Type 0 is the camera tool and type 1 the gallery tool; other types get no action here
        // but still close the function panel.
        int toolType = tool.getType();
        switch (toolType) {
            //拍照
            case 0:
                // The camera is refused while the user is sharing their own video, and a toast is
                // shown instead.
                if (VideoManager.isSelfSharing()) {
                    AppUtils.showToast(getContext().getString(R.string.common_camera_not_available));
                } else {
                    if (ChatRoomManager.isPublicRoom()) {
                        AccompanyRoomManager.setMode(1);
                    }
                    // The photo path is the external cache directory plus a millisecond timestamp;
                    // it is stored in photoPath and handed to CameraUI with request code 32765.
                    photoPath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();
                    CameraUI.launch(((Activity) getContext()), photoPath, 32765);
                }
                break;
            //选择图片
            case 1:
                photoPath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis();
                if (ChatRoomManager.isPublicRoom()) {
                    AccompanyRoomManager.setMode(1);
                }
                // Opens with no preselected paths and at most maxImageCount items; video picks are
                // enabled only while the user is self-sharing.
                GalleryBuilder.newBuilder().setOriginalEnabled(false)
                        .setSelectedPaths(new ArrayList<String>())
                        .setMaxCount(maxImageCount)
                        .setCameraEnabled(false)
                        .setVideoEnabled(VideoManager.isSelfSharing()).start(((Activity) getContext()));
                break;
            default:
                break;
        }

        //且切换功能页面的视图到none--这样可确保无论点击的是什么功能按钮--功能页面在点击过后不再显示
        switchFunction(null);

        // Returns true for every tool, so the parent treats each click as handled.
        return true;
    }


    @Override
    public void showFunction(FunctionConfig function) {
        // Only a tools panel triggers the recent-photo check; posting it makes it run after this
        // call returns and super.showFunction has run.
        if (function != null && function.getView() instanceof InputToolsLayer) {
            post(new Runnable() {
                @Override
                public void run() {
                    //load info from system
                    latestPicturePopWindow.loadLatestPicture(getContext());
                    //check it is a recently taken picture
                    if (latestPicturePopWindow.isRecentlyTaken()) {
                        latestPicturePopWindow.show(ImageableInputBox.this, latestPicturePopWindow.getSelectedPath(), pictureSelectedCallback);
                    }
                }
            });
        }
        super.showFunction(function);
    }

    /**
     * ImageableInputBox 图片发送监听
     */
    public interface SendImageListener {
        void onSendImage(String path, int compressType);
    }
}
