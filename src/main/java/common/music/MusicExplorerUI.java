/*
 * Hosts one MusicExplorerFragment per storage root in a ViewPager, where the user marks files and
 * folders, then scans the marks into music items returned to the caller. The launch mode in
 * for_what is 101, or 102 with a collection id, and it picks the table that supplies URLs already
 * stored. Those URLs are loaded into selectedPaths on a background thread, after which message
 * 40121036 makes the fragments redraw. Marks are held in MusicFileScanner and shared across all
 * pages; messages 40121032 and 40121035 refresh the add and select-all buttons from that state.
 * Pressing add scans off the main thread, returns the items with result code 303 when any were
 * found, and the scanner state is cleared on destroy.
 */
package common.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.SimpleFragmentPagerAdapter;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.music.model.MusicItem;
import common.music.scan.MusicFileScanner;
import common.music.scan.MusicLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import database.FunctionDb;
import database.group.HiddenMusicTable;
import database.group.MusicCollectMappingTable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicExplorerUI extends BaseActivity implements View.OnClickListener {

    /**
     * The request code equals for_what, and launching from a Fragment delivers the result to that
     * fragment's onActivityResult.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MusicExplorerUI.class);
        intent.putExtra("for_what", 101);
        fragment.startActivityForResult(intent, 101);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MusicExplorerUI.class);
        intent.putExtra("for_what", 101);
        activity.startActivityForResult(intent, 101);
    }

    public static void startForCollect(Activity activity, int collectId) {
        Intent intent = new Intent(activity, MusicExplorerUI.class);
        intent.putExtra("for_what", 102);
        intent.putExtra("collect_id", collectId);
        activity.startActivityForResult(intent, 102);
    }

    private ViewPager viewPager;
    private Button addButton;

    private List<Fragment> fragments;

    private String[] storagePaths;
    private int forWhat;
    private int collectId;
    /**
     * URLs already stored for this mode; fragments refuse taps on these paths. The set is filled
     * on the common thread and read on the UI thread.
     */
    private Set<String> selectedPaths = new HashSet<>();

    private int[] messageIds = {40121032, 40121035};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which matches neither mode, so loadSelectedPaths loads nothing.
        forWhat = getIntent().getIntExtra("for_what", 0);
        collectId = getIntent().getIntExtra("collect_id", 0);
        setContentView(R.layout.ui_music_explorer);
        registerMessages(messageIds);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40121032:
                updateAddButton();
                break;
            case 40121035:
                updateSelectAllButton();
                break;
        }
        return false;
    }

    @Override
    protected void onPreInitView() {
        // When the multi-storage lookup gives nothing, the single external storage path is used as
        // the only root.
        storagePaths = StorageUtil.getMultiExternalStoragePath(this);
        if (storagePaths == null || storagePaths.length == 0) {
            String path = StorageUtil.getExternalStoragePath();
            if (TextUtils.isEmpty(path)) {
                finish();
            }
            storagePaths = new String[]{path};
        }
    }

    @Override
    protected void onInitView() {
        // With one root the header shows a plain title; with several it shows one tab per root,
        // numbered from 0, so two roots give tabs built from "0" and "1".
        if (storagePaths.length == 1) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
            getHeader().getTitleView().setText(R.string.chat_room_music_manually_add_title);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.TEXT);

            String[] titles = new String[storagePaths.length];
            for (int i = 0; i < storagePaths.length; i++) {
                titles[i] = getString(R.string.chat_room_music_sd_path, String.valueOf(i));
            }
            initHeaderTab(titles);
        }

        getHeader().getRightButton().setText(R.string.common_check_all);

        viewPager = $(R.id.music_explorer_viewpager);
        // Keeps the header tab in step with swipes, while onHeaderTabClick moves the pager when a
        // tab is tapped.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                getHeader().selectTab(pos);
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

        addButton = $(R.id.music_explorer_add);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        fragments = new ArrayList<>();
        // Page i browses storagePaths[i]; updateSelectAllButton relies on this same index pairing
        // to detect a page's root.
        for (int i = 0; i < storagePaths.length; i++) {
            MusicExplorerFragment fragment = MusicExplorerFragment.newInstance(storagePaths[i]);
            fragments.add(fragment);
        }

        viewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        getHeader().selectTab(0);

        // A fragment whose view is not built yet has a null currentDir, so the button shows "check
        // all" until message 40121035 arrives.
        updateSelectAllButton();
        updateAddButton();
        loadSelectedPaths();
    }

    private void loadSelectedPaths() {
        // Database reads run on the common thread. Message 40121036 follows even when nothing was
        // found, so the pages redraw either way.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                List<MusicItem> musicItems = null;
                if (forWhat == 102) {
                    musicItems = DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class).getMusicInCollection(collectId);
                } else if (forWhat == 101) {
                    musicItems = DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).getHiddenMusic();
                }

                if (musicItems != null) {
                    for (MusicItem item : musicItems) {
                        selectedPaths.add(item.getUrl());
                    }
                }
                MessageProxy.sendMessage(40121036);
            }
        });
    }

    @Override
    public void onHeaderTabClick(int pos) {
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_explorer_add:
                // This dialog has no timeout and closes only in the posted runnable below.
                showWaitingDialogWithoutTimeout(R.string.chat_room_music_scanning);
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scans the pending marks first, then turns the scanner's file list into
                        // music items.
                        MusicFileScanner.scanPendingFiles();

                        final ArrayList<MusicItem> musicFiles = (ArrayList<MusicItem>) MusicLoader.toMusicItems(MusicFileScanner.getMusicFiles());
                        // The dialog, toasts, buttons and finish are all handled back on the UI
                        // thread through the activity's handler.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitingDialog();

                                // For example, 3 items found gives a toast showing 3, result code
                                // 303 with the list, and the screen closes. Zero items gives a
                                // toast, and the screen stays open.
                                if (musicFiles.size() > 0) {
                                    showToast(getString(R.string.chat_room_music_explore_scan_count, String.valueOf(musicFiles.size())));
                                    Intent intent = new Intent();
                                    intent.putParcelableArrayListExtra("extra_music_list", musicFiles);

                                    setResult(303, intent);
                                    finish();
                                } else {
                                    showToast(R.string.chat_room_music_explore_scan_count_none);
                                }

                                updateSelectAllButton();
                                updateAddButton();
                                MessageProxy.sendEmptyMessage(40121036);
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first asks the current page to go up one folder, and only reaches the
        // default handling, which closes the screen, when that page is at its root.
        MusicExplorerFragment fragment = (MusicExplorerFragment) fragments.get(viewPager.getCurrentItem());
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && fragment.goBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // Toggles the mark on the folder shown on the current page, then relabels the button.
        MusicExplorerFragment fragment = (MusicExplorerFragment) fragments.get(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.toggleCurrentSelection();
            updateSelectAllButton();
        }
    }

    public Set<String> getSelectedPaths() {
        return selectedPaths;
    }

    private void updateSelectAllButton() {
        MusicExplorerFragment fragment = (MusicExplorerFragment) fragments.get(viewPager.getCurrentItem());
        if (fragment != null) {
            File currentDir = fragment.getCurrentDir();
            // Select-all is hidden at a page's storage root, so a whole root cannot be marked in
            // one tap. Its label switches to "cancel" while the current folder is marked.
            if (currentDir != null && currentDir.getPath().equals(storagePaths[viewPager.getCurrentItem()])) {
                getHeader().getRightButton().setVisibility(View.GONE);
            } else {
                getHeader().getRightButton().setVisibility(View.VISIBLE);
            }

            if (currentDir != null && MusicFileScanner.containsFile(currentDir)) {
                getHeader().getRightButton().setText(R.string.common_cancel_check_all);
            } else {
                getHeader().getRightButton().setText(R.string.common_check_all);
            }
        }
    }

    private void updateAddButton() {
        // Enabled only while the scanner has marks waiting to be scanned.
        addButton.setEnabled(MusicFileScanner.hasPendingFiles());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanner marks are static, so they are cleared here to keep them from carrying over into
        // the next time this screen opens.
        MusicFileScanner.clear();
    }

}
