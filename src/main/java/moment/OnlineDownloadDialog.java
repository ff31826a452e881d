/*
 * Shows a non-cancelable dialog that downloads one online track and draws its progress bar from
 * DownloadManager callbacks. currentMusic holds the item being downloaded. startDownload sets it
 * and onDismiss clears it, so callbacks that arrive after dismissal, or for another item, leave
 * the UI alone. On completion the file is checked with MomentManager and then opened through
 * openMomentAudio; if the check fails, an error toast is shown. Either way the dialog closes. The
 * exit button only dismisses the dialog.
 */
package moment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.widget.dialog.YWDialog;

import moment.data.MomentManager;
import moment.download.DownloadManager;
import moment.download.DownloadObserver;
import moment.download.DownloadTask;
import moment.model.ListItem;

/**
 * 在线歌曲下载弹窗
 * <p>
 */
public class OnlineDownloadDialog extends YWDialog {

    /**
     * Its max and progress come from the task's total and downloaded byte counts, each cast to
     * int.
     */
    private ProgressBar progressBar;

    private ImageView exitButton;

    /**
     * Item of the download being shown. It is null once the dialog is dismissed, which makes later
     * download callbacks skip their UI work.
     */
    private ListItem currentMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses cannot close the dialog, so it closes through dismiss calls such as the
        // exit button and the download callbacks.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_online_music_layout, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        exitButton = view.findViewById(R.id.dialog_online_music_exit);
        progressBar = view.findViewById(R.id.dialog_online_music_progressBar);

        // The exit button goes to onPlayClicked, which only dismisses.
        exitButton.setOnClickListener(this::onPlayClicked);
    }

    private void onPlayClicked(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing currentMusic makes the download's remaining callbacks skip progress updates,
        // toasts and opening the file.
        currentMusic = null;
    }

    /**
     * The item's title is passed as the download URL, and MomentManager supplies the target path.
     * The item is also stored as currentMusic, which every callback below compares against.
     */
    public void startDownload(ListItem item) {
        this.currentMusic = item;
        final String musicUrl = item.getTitle();
        final String musicPath = MomentManager.getMomentFilePath(item);
        DownloadManager.getInstance().setCallback(null);
        DownloadManager.getInstance().download(musicUrl, musicPath, new DownloadObserver() {
            @Override
            public void onNext(DownloadTask task) {
                // Each progress event is routed through onSubscribe, so the first update and later
                // ones share the same progress-bar logic.
                onSubscribe(task);
            }

            @Override
            public void onSubscribe(DownloadTask task) {
                super.onSubscribe(task);
                if (currentMusic != null) {
                    // Ids are compared so that events for an item replaced by a later
                    // startDownload call do not move this bar.
                    if (item.getId() == currentMusic.getId()) {
                        // Example: 3,000,000 total and 1,500,000 downloaded bytes set max
                        // 3,000,000 and progress 1,500,000, so the bar shows half full.
                        progressBar.setMax((int) task.getTotalBytes());
                        progressBar.setProgress((int) task.getDownloadedBytes());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // disposable and mDownloadTask come from the DownloadObserver base class. The
                // subscription is disposed before the UI check runs.
                disposable.dispose();

                // Reacts only while the dialog still shows this download: the task URL must equal
                // the current item's title, the same value startDownload passed as the URL.
                if (mDownloadTask != null && currentMusic != null && currentMusic.getTitle().equals(mDownloadTask.getUrl())) {
                    AppUtils.showToast(R.string.moment_online_download_error);
                    dismiss();
                }
            }

            @Override
            public void onComplete() {
                if (mDownloadTask != null && currentMusic != null && currentMusic.getTitle().equals(mDownloadTask.getUrl())) {
                    // The downloaded file is validated before opening. An invalid file gets the
                    // same error toast as a failed download.
                    if (MomentManager.isMomentFileValid(item)) {
                        MomentManager.openMomentAudio(getActivity(), item);
                        dismiss();
                    } else {
                        AppUtils.showToast(R.string.moment_online_download_error);
                        dismiss();
                    }
                }
                // Disposed whether or not the dialog still matched, so the subscription of a
                // download that is no longer shown is released too.
                disposable.dispose();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (null != window) {
            // A transparent background lets the layout's own shape show, and dimAmount 0.5
            // half-darkens the screen behind the dialog.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            Display display = ((WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            // Example: the width is 70% of the display width, which is 756 px on a 1080 px wide
            // screen.
            params.width = (int) (display.getWidth() * 0.7);
            window.setAttributes(params);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with both cancel paths off, matching setCancelable(false) in
        // onCreateView.
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
