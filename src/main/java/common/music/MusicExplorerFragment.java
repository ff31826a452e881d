/*
 * Browses the folders under one storage root for the hosting MusicExplorerUI and lets the user
 * mark files or whole folders for scanning. Marks are not kept here: they live in
 * MusicFileScanner's static calls, and the list is redrawn after each change so it reflects them.
 * Opening a folder pushes the folder being left, together with its scroll row, onto a stack, so
 * goBack can restore both. Each folder change sends message 40121035 so the activity can refresh
 * its select-all button. Message 40121036 from the activity redraws the rows once the activity's
 * already-stored paths are known.
 */
package common.music;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.music.adapter.MusicFileAdapter;
import common.music.scan.MusicFileScanner;
import common.ui.BaseFragment;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class MusicExplorerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Taken from the arguments in onCreate; the back icon is hidden while this folder is shown.
     */
    private String rootPath;
    private File currentDir;
    /**
     * Folders left behind, each with the first visible row at the moment it was left; the stack is
     * empty while the root is shown.
     */
    private Stack<StackEntry> backStack;
    /**
     * Kept current by the scroll listener so that opening a folder can save the row the user was
     * at.
     */
    private int firstVisibleItem;

    private View backView;
    private View backIcon;
    private TextView backText;
    private ListView listView;

    private MusicFileAdapter adapter;

    private int[] messageIds = {40121036};

    /**
     * The path goes into the arguments so onCreate can read it, including when the system
     * recreates the fragment.
     */
    public static MusicExplorerFragment newInstance(String path) {
        MusicExplorerFragment f = new MusicExplorerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_root_path", path);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        if (msg.what == 40121036) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootPath = getArguments().getString("extra_root_path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // initViews must come before initData, because loadDirectory writes into the adapter,
        // backText and backIcon.
        View view = inflater.inflate(R.layout.ui_music_explorer_fragment, null);
        initViews(view);
        initData();
        registerMessages(messageIds);
        return view;
    }

    private void initViews(View root) {
        backView = root.findViewById(R.id.music_folder_back);
        backIcon = root.findViewById(R.id.music_folder_back_icon);
        backText = (TextView) root.findViewById(R.id.music_folder_back_text);
        listView = (ListView) root.findViewById(R.id.music_folder_listview);

        backView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MusicExplorerFragment.this.firstVisibleItem = firstVisibleItem;
            }
        });

        // Passes the host activity to the adapter, so this fragment can only live inside a
        // MusicExplorerUI.
        adapter = new MusicFileAdapter(getExplorerActivity());
        listView.setAdapter(adapter);
    }

    private void initData() {
        backStack = new Stack<>();

        // The root is loaded without a push, which keeps the stack empty at the root. If the root
        // is not a listable folder, the list stays empty.
        currentDir = new File(rootPath);
        loadDirectory(currentDir);

        notifyRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_folder_back:
                goBack();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = (File) adapter.getItem(position);
        if (getExplorerActivity().getSelectedPaths().contains(file.getPath())) {
            // 已在数据库的音乐不允许取消选择
            return;
        }

        // A marked entry is unmarked before any folder check, so tapping a marked folder clears
        // its mark instead of opening it.
        if (MusicFileScanner.containsFile(file)) {
            MusicFileScanner.removeFile(file);
            adapter.notifyDataSetChanged();
        } else if (file.isDirectory()) {
            // The push happens only after the new folder loaded. For example, at /root scrolled to
            // row 5, opening /root/Music pushes (/root, 5), makes /root/Music current and scrolls
            // to row 0.
            if (loadDirectory(file)) {
                if (currentDir != null) {
                    backStack.push(new StackEntry(currentDir, firstVisibleItem));
                }
                currentDir = file;

                notifyRefresh();
                firstVisibleItem = 0;
                listView.setSelection(0);
            }
        } else if (file.isFile()) {
            MusicFileScanner.addFile(file);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks or unmarks the whole folder being viewed; the activity refreshes its button label
     * after calling this.
     */
    public void toggleCurrentSelection() {
        if (currentDir != null) {
            if (MusicFileScanner.containsFile(currentDir)) {
                MusicFileScanner.removeFile(currentDir);
            } else {
                MusicFileScanner.addFile(currentDir);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public File getCurrentDir() {
        return currentDir;
    }

    private void notifyRefresh() {
        MessageProxy.sendEmptyMessage(40121035);
    }

    /**
     * Returns false at the root or before the views exist, so the activity lets the back key take
     * its default action; otherwise it reloads the parent and scrolls to the row saved for it.
     */
    public boolean goBack() {
        if (backView != null && !backStack.isEmpty()) {
            StackEntry entry = backStack.pop();
            loadDirectory(entry.path);
            currentDir = entry.path;

            notifyRefresh();
            listView.setSelection(entry.position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when dir is a folder and the scanner gives a non-null listing. A null
     * listing shows the empty-folder toast, and a non-folder fails silently; either way the list
     * and header keep their previous contents.
     */
    private boolean loadDirectory(File dir) {
        if (dir.isDirectory()) {
            List<File> fileList = MusicFileScanner.listSortedFiles(dir);
            if (fileList != null) {
                adapter.setItems(fileList);
                adapter.notifyDataSetChanged();
                backText.setText(dir.getPath());
                if (dir.getPath().equals(rootPath)) {
                    backIcon.setVisibility(View.GONE);
                } else {
                    backIcon.setVisibility(View.VISIBLE);
                }
                return true;
            } else {
                showToast(R.string.chat_room_music_empty_folder);
            }
        }
        return false;
    }

    public MusicExplorerUI getExplorerActivity() {
        return (MusicExplorerUI) getActivity();
    }

    /**
     * Pairs a folder that was left with the first visible row to restore when the user returns to
     * it.
     */
    private static class StackEntry {

        public StackEntry(File path, int position) {
            this.path = path;
            this.position = position;
        }

        File path;

        int position;
    }
}
