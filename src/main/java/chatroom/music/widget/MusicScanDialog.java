package chatroom.music.widget;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.TorvedorButtonDialogBase;

import common.music.scan.MusicFileScanner;
import common.music.scan.MusicLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地扫描: walks the music folders (the known download folders of music apps and the folders the
 * user picked before) and hands every music file to the media scanner, so the music lists, which
 * read the media store, find them. When the scanner is done the lists reload (40121028).
 */
public class MusicScanDialog extends TorvedorButtonDialogBase implements View.OnClickListener {
    private final Set<String> directories = new LinkedHashSet<>();
    private final boolean autoStart;
    private TextView cancelButton;
    private boolean cancelled;

    public MusicScanDialog(Context context, Set<String> directories, boolean autoStart) {
        super(context);
        Collections.addAll(this.directories, MusicLoader.musicDirs);
        if (directories != null) {
            this.directories.addAll(directories);
        }
        this.autoStart = autoStart;
        TextView messageView = addMessageTextView();
        messageView.setText(R.string.common_please_wait);
        setContentView(messageView);
        cancelButton = setNegativeButton(context.getString(R.string.common_cancel), this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        if (autoStart) {
            startScan();
        }
    }

    public void startScan() {
        cancelled = false;
        final Context context = getContext().getApplicationContext();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                for (String directory : directories) {
                    collectMusicFiles(paths, new File(directory));
                }
                scanFiles(context, paths);
            }
        });
    }

    private void collectMusicFiles(List<String> paths, File file) {
        if (cancelled) {
            return;
        }
        if (file.isDirectory()) {
            List<File> children = MusicFileScanner.listSortedFiles(file);
            if (children != null) {
                for (File child : children) {
                    collectMusicFiles(paths, child);
                }
            }
        } else if (file.isFile() && MusicLoader.isMusicFile(file.getName())) {
            paths.add(file.getPath());
        }
    }

    private void scanFiles(Context context, List<String> paths) {
        if (cancelled) {
            return;
        }
        if (paths.isEmpty()) {
            Dispatcher.runOnUiThread(this::onScanFinished);
            return;
        }
        final int[] remaining = {paths.size()};
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        synchronized (remaining) {
                            remaining[0]--;
                            if (remaining[0] > 0) {
                                return;
                            }
                        }
                        Dispatcher.runOnUiThread(MusicScanDialog.this::onScanFinished);
                    }
                });
    }

    private void onScanFinished() {
        if (cancelled) {
            return;
        }
        MessageProxy.sendEmptyMessage(40121028);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            cancelled = true;
            dismiss();
        }
    }
}
