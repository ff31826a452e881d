/*
 * Shared logic for a screen that lists songs, lets the user tick them and then commits or deletes
 * the ticked ones; subclasses supply the song source, the button rules, the empty view and the
 * commit action. Songs are loaded and sorted on a background thread into musicList, then copied
 * into the adapter on the UI thread. Typing in the search box filters musicList in the background
 * and posts the hits back through message 40121053, which replaces the adapter's rows. Selection
 * lives in selectedMusic, keyed by URL and shared with the adapter, so it survives filtering and
 * reloads; each change to it is followed by an adapter notify, refreshSelectAll and updateButtons.
 */
package chatroom.music;

import android.content.Intent;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.playback.PlaylistManager;
import chatroom.music.widget.MusicScanDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.SimpleOnScrollListener;
import cn.velmeria.lmkit.utils.DataUtils;

import common.music.adapter.MusicListAdapter;
import common.music.model.MusicItem;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.widget.dialog.YWAlertDialog;

import database.FunctionDb;
import database.group.HiddenMusicTable;
import database.group.MusicCollectMappingTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理音乐的表现层的基类
 *
 */
public abstract class MusicModifyBasePresenter extends Presenter<MusicModifyListUI> implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The full sorted list from the last load; the adapter may show only a filtered subset of it.
     * It is replaced as a whole on the UI thread after each load or import.
     */
    protected final List<MusicItem> musicList = new ArrayList<>();        // 当前显示的歌曲列表
    /**
     * Keyed by song URL, so two items with the same URL count as one selection. The adapter holds
     * this same map to draw its checkmarks, and entries stay here when a search hides their rows.
     */
    protected final Map<String, MusicItem> selectedMusic = new HashMap<>();      // 当前已经选中的歌曲
    /**
     * Handed to the adapter as its set of already-added paths; rows the adapter reports as
     * old-selected cannot be ticked and count as covered in isAllSelected.
     */
    protected final Set<String> existingIds = new HashSet<>();      // 现有的歌曲
    protected MusicListAdapter adapter;
    /**
     * Upper bound on selectedMusic.size(); subclasses lower this default after the base
     * constructor has finished.
     */
    protected int maxCount = 99999;

    protected final ListView listView;
    protected final CheckBox selectAllCheckBox;
    protected final ViewGroup selectAllLayout;
    protected final TextView selectAllText;
    protected final TextView commitView;
    protected final TextView deleteView;
    protected final EditText searchEdit;

    /**
     * Set by selectAll only when every row ended up selected, and cleared by deselectAll or when a
     * refresh finds rows unselected. onClick checks it together with the checkbox to decide which
     * way a tap toggles.
     */
    private boolean allSelected;        // 刷新的时候，是否是全选状态

    /**
     * Order matters: views are looked up before initView, which builds the adapter and calls the
     * subclass hook initContent, so that hook runs before the subclass constructor body.
     * loadMusicList then starts the first asynchronous load.
     */
    public MusicModifyBasePresenter(MusicModifyListUI ui) {
        super(ui);
        listView = (ListView) findView(R.id.music_list_listview);
        selectAllCheckBox = (CheckBox) findView(R.id.music_select_all_checkbox);
        selectAllLayout = (ViewGroup) findView(R.id.custom_music_select_all_layout);
        selectAllText = (TextView) findView(R.id.music_select_all_text);
        commitView = (TextView) findView(R.id.music_commit);
        deleteView = (TextView) findView(R.id.music_delete);
        searchEdit = (EditText) findView(R.id.search_music_edit);
        searchEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_search_music_room_2, 0, 0, 0);
        initView();
        loadMusicList();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        // Routes the reload request to loadMusicList and the search result posted by filterMusic
        // to onSearchResult.
        return builder.add(40121028, this::onReloadRequest) // 重新加载数据
                .add(40121053, this::onSearchResult) // 搜索结果
                .getMessages();
    }

    private void initView() {
        findView(R.id.auto_scan_local_music).setOnClickListener(this);
        findView(R.id.hand_work_local_music).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Any scroll of the list hides the soft keyboard opened by the search box.
        listView.setOnScrollListener(new SimpleOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ActivityHelper.hideSoftInput(getContainer());
            }
        });
        commitView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        // Starts disabled because nothing is selected yet; updateButtons takes over after each
        // selection change.
        commitView.setEnabled(false);
        // The adapter is given the live selection map and existing-id set, so later changes to
        // them show after a notify call.
        adapter = new MusicListAdapter(getContext(), selectedMusic);
        adapter.setOldSelectedPaths(existingIds);
        listView.setAdapter(adapter);
        initContent();
        bindSearchWatcher();
    }

    /**
     * 载入歌曲列表
     */
    protected void loadMusicList() {
        // Loading runs on a common thread; all view updates are queued back to the UI thread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                loadAllMusic();

                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadAllMusic queued its swap of musicList to the UI thread before this
                        // runnable was queued, so the swap is ahead of this refresh.
                        refreshAdapter();
                        updateButtons();
                        refreshSelectAll();

                        selectAllCheckBox.setChecked(isAllSelected());
                        if (selectAllCheckBox.isChecked()) {
                            selectAllText.setText(getContainer().getString(R.string.common_check_all));
                        }
                        // Lets the subclass configure the empty view, which the ListView shows
                        // only while the adapter has no rows.
                        showEmptyState();
                    }
                });
            }
        });
    }

    private void onReloadRequest(Message message) {
        loadMusicList();
    }

    private void onSearchResult(Message message) {
        // Replaces only the visible rows; musicList and selectedMusic are untouched, so clearing
        // the search restores every song and earlier ticks remain.
        adapter.getItems().clear();
        adapter.getItems().addAll((List<MusicItem>) message.obj);
        adapter.notifyDataSetInvalidated();
        refreshSelectAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_music_select_all_layout:
                // Either flag counts as all-selected, so the tap clears the ticks of every visible
                // row; otherwise it ticks visible rows up to maxCount.
                if (allSelected || selectAllCheckBox.isChecked()) {
                    deselectAll();
                } else {
                    selectAll();
                }
                updateButtons();
                break;
            case R.id.music_commit:
                commitSelection();
                break;
            case R.id.music_delete:
                confirmDelete();
                break;
            case R.id.auto_scan_local_music:
                autoScanLocalMusic();
                break;
            case R.id.hand_work_local_music:
                // Clearing the box fires the text watcher with an empty keyword, which shows all
                // songs again.
                searchEdit.getText().clear();
                importManually();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityHelper.hideSoftInput(getContainer());
        // 已经加入过的歌曲不能选择
        if (adapter.isOldSelected(adapter.getItem(position)))
            return;

        // A ticked row is unticked; an unticked one is ticked only if the limit allows. With
        // maxCount 3 and 3 songs ticked, a fourth tap shows the limit toast and changes nothing.
        if (selectedMusic.containsKey(adapter.getItem(position).getUrl())) {
            updateSelection(false, adapter.getItem(position));
        } else {
            // 判断是否超过最大数额
            if (selectedMusic.size() >= maxCount) {
                getContainer().showToast(getContainer().getString(R.string.chat_room_playlist_add_music_owner_defeated_tip, maxCount));
                return;
            }

            updateSelection(true, adapter.getItem(position));
        }

        // Redraws the checkmarks, then syncs the select-all box and the subclass buttons with the
        // new selection.
        adapter.notifyDataSetChanged();
        refreshSelectAll();
        updateButtons();
    }

    /**
     * 重新加载歌曲数据并排序
     */
    protected void loadAllMusic() {
        // Runs off the UI thread on a copy; the shared list is replaced on the UI thread.
        final List<MusicItem> loaded = new ArrayList<>(getMusicList());
        // 规范化歌曲数据
        MusicUtils.fillSortNames(loaded);
        // 排序操作
        Collections.sort(loaded);
        // The list is replaced only on the UI thread; the lock is taken because filterMusic reads
        // it under the same lock from a background thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (musicList) {
                    musicList.clear();
                    musicList.addAll(loaded);
                }
            }
        });
    }

    /**
     * 刷新全选的状态
     */
    protected void refreshSelectAll() {
        // An empty adapter, including a search with no hits, unticks and disables the select-all
        // row.
        if (adapter.getItems().size() == 0) {
            selectAllCheckBox.setChecked(false);
            selectAllText.setText(getContainer().getString(R.string.common_check_all));
            selectAllLayout.setEnabled(false);

        } else {
            selectAllLayout.setEnabled(true);
            if (isAllSelected()) {
                selectAllCheckBox.setChecked(true);
                selectAllText.setText(getContainer().getString(R.string.common_check_all));
            } else {
                selectAllCheckBox.setChecked(false);
                selectAllText.setText(getContainer().getString(R.string.common_check_all));
                // Any unticked, not-yet-added row drops the remembered all-selected state, so the
                // next tap selects instead of deselecting.
                allSelected = false;
            }
        }

        // Dark text while the row is enabled, grey while it is disabled.
        selectAllText.setTextColor(selectAllLayout.isEnabled() ? 0xff323232 : 0xffaaaaaa);

    }

    private void deleteSelectedMusic() {
        // Snapshot of the selection taken before it is cleared; the background work below still
        // needs these songs after selectedMusic is emptied.
        final List<MusicItem> preMusic = DataUtils.mapToValueList(selectedMusic);
        // With nothing selected there is no removal and no toast.
        if (preMusic.size() == 0)
            return;

        // Removes every loaded song whose URL is selected, on the UI thread, before the database
        // work starts.
        Iterator<MusicItem> iterator = musicList.iterator();
        while (iterator.hasNext()) {
            MusicItem music = iterator.next();
            if (selectedMusic.containsKey(music.getUrl())) {
                iterator.remove();
            }
        }
        selectedMusic.clear();

        // Refills the adapter from the whole musicList, so any search filter is no longer applied
        // to the visible rows.
        adapter.getItems().clear();
        adapter.getItems().addAll(musicList);
        adapter.notifyDataSetInvalidated();

        updateButtons();
        refreshSelectAll();
        getContainer().showToast(R.string.common_delete_success);
        // The database changes run after success is already shown; their outcome is not reported
        // back to the screen.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                HashSet<String> paths = new HashSet<>();
                for (MusicItem item : preMusic) {
                    paths.add(item.getUrl());
                }

                // The set drops duplicate URLs before they are turned into playlist ids.
                List<Long> deleteIds = PlaylistManager.getIdsForPaths(paths);

                PlaylistManager.setMusicIds(1, deleteIds);

                // 删除隐藏的歌曲
                if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
                    // Only the current room owner removes hidden paths; room type 1 passes 2 to
                    // deleteHiddenPaths and any other type passes 1.
                    DatabaseManager.getDataTable(FunctionDb.class, HiddenMusicTable.class).deleteHiddenPaths(ChatRoomManager.getRoomInfo().getRoomType() == 1 ? 2 : 1, paths);
                }

                // 从歌单中删除歌曲
                DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class).deleteMusicList(getContainer().collectId, preMusic);
            }
        });
    }

    private void confirmDelete() {
        // Confirmation is asked only when the selection count equals the loaded song count: with 5
        // of 5 songs ticked a dialog appears, with 3 of 5 they are deleted at once. Only the
        // counts are compared, not the items.
        if (selectedMusic.size() == musicList.size()) {
            YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_music_play_list_clear);
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.setPositiveButton(R.string.common_ok, new YWAlertDialog.OptionClickListener() {
                @Override
                public void onClick(View v, boolean isChecked) {
                    deleteSelectedMusic();
                }
            });

            builder.build(true).showSafely(getContainer(), "deleteSelected");
        } else {
            deleteSelectedMusic();
        }
    }

    /**
     * Copies all of musicList into the adapter, discarding any search filter on the rows.
     */
    protected void refreshAdapter() {
        adapter.getItems().clear();
        adapter.getItems().addAll(musicList);
        adapter.notifyDataSetInvalidated();
    }

    /***
     * 本地扫描
     */
    private void autoScanLocalMusic() {
        // The directory list is read off the UI thread and the dialog is built through the
        // presenter's handler; a null result becomes an empty set so the dialog always receives a
        // set.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                Set<String> directories = DatabaseManager.getDataTable(FunctionDb.class, MusicCollectMappingTable.class).getMusicDirectories();

                if (directories == null)
                    directories = new HashSet<>();

                final Set<String> finalDirectories = directories;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicScanDialog scanDialog = new MusicScanDialog(getContext(), finalDirectories, true);
                        scanDialog.show();
                    }
                });
            }
        });
    }

    /**
     * 加入或者移除歌曲的操作
     *
     * @param select    true = 加入歌曲； false = 移除歌曲
     * @param musicItem 被影响的歌曲
     */
    protected void updateSelection(boolean select, MusicItem musicItem) {
        // Adding goes through addToSelection, so maxCount applies; removing is by URL.
        if (select) {
            addToSelection(musicItem);
        } else {
            selectedMusic.remove(musicItem.getUrl());
        }
    }

    protected void selectAll() {
        if (adapter == null || adapter.getItems() == null) {
            return;
        }

        // Walks only the visible rows, so during a search only matching songs are ticked. When the
        // limit is reached the toast shows once and the loop stops: with maxCount 2, none ticked
        // and three new rows, the first two are ticked and the third triggers the toast.
        for (MusicItem item : adapter.getItems()) {
            // 已经被加入过的曲子不能重复加入
            if (adapter.isOldSelected(item)) {
                continue;
            }

            // 判断是否超过最大数额
            if (selectedMusic.size() >= maxCount) {
                getContainer().showToast(getContainer().getString(R.string.chat_room_playlist_add_music_owner_defeated_tip, maxCount));
                break;
            }
            selectedMusic.put(item.getUrl(), item);
        }
        adapter.notifyDataSetChanged();

        // allSelected becomes true only if the loop was not cut short before every row was
        // covered.
        if (isAllSelected()) {
            selectAllCheckBox.setChecked(isAllSelected());
            selectAllText.setText(getContainer().getString(R.string.common_check_all));
            allSelected = true;
        }
    }

    /**
     * 判断现在是否是全选中的状态
     *
     * @return true = 是全选状态
     */
    protected boolean isAllSelected() {
        List<MusicItem> musicList = adapter.getItems();
        // An empty list never counts as all-selected, which keeps the select-all box unticked when
        // there are no rows.
        if (musicList.size() == 0) {
            return false;
        }

        // Each row must be either ticked or already added; a single other row makes the result
        // false.
        for (MusicItem item : musicList) {
            if (selectedMusic.containsKey(item.getUrl())) {
                continue;
            }

            if (adapter.isOldSelected(item)) {
                continue;
            }

            return false;
        }
        return true;
    }

    /**
     * 反选
     */
    protected void deselectAll() {
        // Clears only the URLs of rows currently shown, so songs ticked before a search narrowed
        // the list stay selected.
        List<MusicItem> musicList = adapter.getItems();
        for (MusicItem item : musicList) {
            selectedMusic.remove(item.getUrl());
        }

        selectAllCheckBox.setChecked(false);
        selectAllText.setText(getContainer().getString(R.string.common_check_all));
        adapter.notifyDataSetChanged();
        allSelected = false;
    }

    /**
     * 设置空物品的布局
     *
     * @param text 文字的资源ID
     * @param res  图片的资源ID
     */
    protected void setEmptyOverlay(int text, int res) {
        LinearLayout emptyLayout = (LinearLayout) findView(R.id.music_list_listview_empty);
        // A zero resource id hides the text view instead of setting it; the image follows the same
        // rule below.
        if (text != 0) {
            ((TextView) emptyLayout.findViewById(R.id.music_list_overlay_text)).setText(text);
            ((TextView) emptyLayout.findViewById(R.id.music_list_overlay_text)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) emptyLayout.findViewById(R.id.music_list_overlay_text)).setVisibility(View.GONE);
        }
        if (res != 0) {
            ((ImageView) emptyLayout.findViewById(R.id.music_list_overlay_pic)).setImageResource(res);
            ((ImageView) emptyLayout.findViewById(R.id.music_list_overlay_pic)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) emptyLayout.findViewById(R.id.music_list_overlay_pic)).setVisibility(View.GONE);
        }

        // The ListView shows this layout in place of the list while the adapter is empty.
        listView.setEmptyView(emptyLayout);
    }

    protected void addMusicFromIntent(Intent data) {
        // The intent must carry extras, since getExtras() is dereferenced; a missing list under
        // the key is handled below.
        final ArrayList<MusicItem> extraMusic = data.getExtras().getParcelableArrayList("extra_music_list");
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                Set<String> oldTracks = new HashSet<>();
                // Works on a copy so the shared list is replaced only later on the handler's
                // thread; the URL set decides which returned songs are new.
                final ArrayList<MusicItem> musicList = new ArrayList<>(MusicModifyBasePresenter.this.musicList);
                for (MusicItem item : musicList) {
                    oldTracks.add(item.getUrl());
                }

                if (extraMusic != null)
                    for (MusicItem item : extraMusic) {
                        // Every returned song is offered to the selection, including ones already
                        // listed, while only new URLs are appended; the boolean from
                        // addToSelection is ignored, so songs past maxCount are listed but not
                        // ticked.
                        addToSelection(item);

                        if (!oldTracks.contains(item.getUrl())) {
                            musicList.add(item);
                        }
                    }

                Collections.sort(musicList);

                // Posted through the presenter's handler so the list swap and all three refreshes
                // run together.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MusicModifyBasePresenter.this.musicList.clear();
                        MusicModifyBasePresenter.this.musicList.addAll(musicList);
                        refreshAdapter();
                        refreshSelectAll();
                        updateButtons();
                    }
                });
            }
        });

    }

    /**
     * 绑定搜索框和相关的监听事件
     */
    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new background filter; each result arrives as its own message
                // and replaces the rows when handled.
                filterMusic(s.toString());
            }
        });
    }

    private void filterMusic(final String keyword) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Locks on musicList; the reload takes the same lock, but other code that writes
                // to musicList does not.
                synchronized (musicList) {
                    List<MusicItem> result = new ArrayList<>();
                    // An empty or null keyword returns every song; otherwise titles are matched by
                    // substring with contains.
                    if (TextUtils.isEmpty(keyword)) {
                        result.addAll(musicList);
                    } else {
                        for (MusicItem item : musicList) {
                            if (item.getTitle().contains(keyword)) {
                                result.add(item);
                            }
                        }
                    }
                    // The result list travels as the message object; collectBindings routes this
                    // id to onSearchResult.
                    MessageProxy.sendMessage(40121053, result.size(), result);
                }
            }
        });
    }

    public boolean addToSelection(MusicItem musicItem) {
        // The size is checked before the key, so at the limit even re-adding an already selected
        // URL returns false. With maxCount 3 and 2 selected, 2+1 is not above 3 and the song is
        // added; with 3 selected it is refused.
        if (selectedMusic.size() + 1 > maxCount) {
            return false;
        }
        selectedMusic.put(musicItem.getUrl(), musicItem);
        return true;
    }

    public void finishWithResult() {
        // Reports the current song count and collection id with result code 204, then closes the
        // screen; the header back button and the back key both end here.
        Intent data = new Intent();
        data.putExtra("music_collect_music_count", musicList.size());
        data.putExtra("music_collect_ID", getContainer().collectId);
        getContainer().setResult(204, data);
        getContainer().finish();
    }

    /**
     * 根据不同用途初始化界面
     */
    abstract void initContent();

    /**
     * 获取音乐列表
     *
     * @return 音乐列表
     */
    abstract List<MusicItem> getMusicList();

    /**
     * 更新按钮的可用状态
     */
    abstract void updateButtons();

    /**
     * Called when the commit button is tapped; each subclass decides what to do with
     * selectedMusic.
     */
    abstract void commitSelection();

    /**
     * 手动添加音乐的操作
     */
    abstract void importManually();

    /**
     * 处理空列表的情况
     */
    abstract void showEmptyState();

    /**
     * Receives every activity result forwarded by MusicModifyListUI, whatever the request code.
     */
    abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
}
