/*
 * Editor fragment for a picture moment. It shows the selected images in a grid, tells the host
 * whether there is content, and on submission sends a text or image moment through MomentManager.
 * The selection lives in MomentUtils. Picker results come back in onActivityResult under request
 * code 20088, are rotated off the UI thread in collectPictures, stored back into MomentUtils and
 * announced with message 40200040, which refreshes the grid. Deletions from PictureDeleteUI arrive
 * as message 40200005. editStartTime, taken when the view is created, lets submission tell whether
 * any image file changed after editing began.
 */
package moment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import moment.adapter.PictureEditAdapter;
import moment.data.MomentManager;
import moment.data.MomentUtils;
import moment.model.UserBrief;

/**
 * 类描述：编辑朋友圈图文动态
 */
public class PictureMomentEditFragment extends BaseMomentEditFragment {
    /**
     * onHandleMessage compares fromType against maxPictureCount.
     */
    public static int maxPictureCount = 5;
    public static int minPictureCount = 1;
    private List<String> selectedPaths = new ArrayList<>();
    private PictureEditAdapter pictureAdapter;
    private int fromType;
    private GridView gridView;
    /**
     * Stays -1 until onCreateView runs, and hasModifiedSince treats -1 as nothing modified.
     */
    private long editStartTime = -1;
    private int[] messageIds = new int[]{40200005, 40200040};

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40200005:
                // When fromType equals maxPictureCount and every image has been deleted, the grid
                // falls back to fromType 0 with a fresh empty adapter. Otherwise the existing
                // adapter takes the current selection.
                if (fromType == maxPictureCount && MomentUtils.getSelectedImages().size() == 0) {
                    fromType = 0;
                    selectedPaths.clear();
                    pictureAdapter = new PictureEditAdapter(getContext(), selectedPaths, fromType);
                    gridView.setAdapter(pictureAdapter);
                } else {
                    if (pictureAdapter != null)
                        pictureAdapter.replacePictures(MomentUtils.getSelectedImages());
                }
                break;
            case 40200040:
                // Arrives after collectPictures finishes on its worker thread, and closes the
                // waiting dialog that onActivityResult opened.
                refreshPictures();
                dismissWaitingDialog();
                break;
        }
        return false;
    }

    public static PictureMomentEditFragment newInstance(int fromType) {
        PictureMomentEditFragment pictureCreateFragment = new PictureMomentEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", fromType);
        pictureCreateFragment.setArguments(bundle);
        return pictureCreateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments set by newInstance.
        fromType = getArguments().getInt("extra_from");
        View root = inflater.inflate(R.layout.ui_picture_moment_edit_new, container, false);
        gridView = (GridView) root.findViewById(R.id.moment_edit_picture_container);
        pictureAdapter = new PictureEditAdapter(getContext(), selectedPaths, fromType);
        gridView.setAdapter(pictureAdapter);
        registerMessages(messageIds);
        editStartTime = System.currentTimeMillis();
        // Shows images that are already selected when the view is created.
        if (MomentUtils.getSelectedImages().size() != 0) {
            refreshPictures();
        }

        return root;
    }


    /**
     * Shows a confirm dialog that cannot be cancelled by back or an outside touch. OK finishes the
     * host activity, and cancel keeps editing. handleKeyEvent also calls this for the back key.
     */
    @Override
    public void onSubmit() {
        Context context = getContext();
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.moment_cancel_edit_tips);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onDataReady(String content, int permission, List<UserBrief> permissionSellUsers, int visibleQuantumMaxValue,
                            List<Integer> visibleQuantums) {
        // Blocking prompt shown while the moment is sent.
        showWaitingDialog(R.string.moment_can_not_operation_tip);
        // With no images selected, a text-only moment is sent.
        if (MomentUtils.getSelectedImages().size() == 0) {
            MomentManager.sendTextMoment(content, permission, permissionSellUsers, visibleQuantumMaxValue, visibleQuantums);
        } else {
            // changed tells sendImageMoment whether any image file was written after editing
            // began.
            boolean changed = hasModifiedSince(MomentUtils.getSelectedImages());
            MomentManager.sendImageMoment(content, permission, MomentUtils.getSelectedImages(), permissionSellUsers, visibleQuantumMaxValue,
                    visibleQuantums, changed);
        }
    }

    /**
     * Returns true as soon as one file's last-modified time is later than editStartTime. It
     * returns false for a null or empty list and while editStartTime is -1. Example: a start of
     * 1000 ms and a file modified at 1500 ms give true. A missing file reports 0 from lastModified
     * and never counts.
     */
    private boolean hasModifiedSince(List<String> imageItems) {
        if (imageItems == null || imageItems.isEmpty())
            return false;

        for (String item : imageItems) {
            File f = new File(item);
            long modified = f.lastModified();
            if (editStartTime != -1 && modified > editStartTime)
                return true;
        }

        return false;
    }

    @Override
    public boolean canGoBack() {
        String content = "";
        if (getListener() != null) {
            content = getListener().getText();
        }
        // True when there is something to lose, meaning at least one image or some text.
        // handleKeyEvent then asks for confirmation instead of going back.
        return MomentUtils.getSelectedImages().size() > 0 ||  MomentUtils.hasText(content);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Only the key-down event of back is intercepted, so the confirm dialog opens once per
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (canGoBack()) {
                onSubmit();
                return true;
            }
        }

        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel only re-syncs the grid. Other results are processed on a new thread while a 5
        // second waiting dialog shows.
        if (requestCode == 20088) {
            if (resultCode == Activity.RESULT_CANCELED) {
                refreshPictures();
            } else if (data != null) {
                showWaitingDialog("图片正在努力处理中...", 5000);
                Dispatcher.runOnNewThread(() -> collectPictures(data));
            }
        }
    }

    /**
     * Static and run off the UI thread, so it reports back only through MomentUtils and message
     * 40200040.
     */
    private static void collectPictures(Intent data) {
        Bundle b = data.getExtras();
        List<String> paths = b.getStringArrayList("PhotoPickerUI_Path_List");
        List<String> collectImagePath = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // A photo with a positive rotation degree is rotated into a new file under the moment
            // image folder, named by the current time, with 1080 by 1920 as the size bounds. If
            // rotation fails, the original path is kept.
            int photoDegree = ImageUtil.getPhotoDegree(path);
            if (photoDegree > 0) {
                String tPath = StoragePaths.getMomentImagePath() + System.currentTimeMillis();
                boolean flag = ImageUtil.rotateImgByPhotoDegree(photoDegree, path, tPath, 1080, 1920,
                        false);
                if (flag) {
                    collectImagePath.add(tPath);
                } else {
                    collectImagePath.add(path);
                }
            } else {
                collectImagePath.add(path);
            }
        }

        // An empty result leaves the previous selection as it was, but the message is still sent
        // so the waiting dialog closes.
        if (collectImagePath.size() > 0) {
            MomentUtils.setSelectedImages(collectImagePath);
        }

        MessageProxy.sendMessage(40200040);
    }

    private void refreshPictures() {
        if (pictureAdapter != null) {
            // A copy is passed, so the adapter's list is separate from the MomentUtils selection.
            pictureAdapter.replacePictures(new ArrayList<>(MomentUtils.getSelectedImages()));
        }

        if (getListener() != null) {
            getListener().setHasContent(MomentUtils.getSelectedImages().size() > 0);
        }
    }
}
