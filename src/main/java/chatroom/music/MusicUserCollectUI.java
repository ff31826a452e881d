/*
 * Shows the user's locally saved music lists and lets them open, create, rename or delete one.
 * Lists are read from the function database on a common worker thread, filtered by
 * PlaylistManager, sorted, and pushed into the adapter on the UI handler, with a footer showing
 * the count. Create, rename and delete calls go to PlaylistManager only; the shown list reloads
 * when message 40121037 or 40121052 arrives. Child results with request code 101 or 103 either
 * close this screen too or update one list's song count in place.
 */
package chatroom.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.adapter.MusicCollectAdapter;
import chatroom.music.playback.PlaylistManager;
import chatroom.music.widget.CreatePlaylistDialog;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.music.model.RankItem;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import database.FunctionDb;
import database.group.MusicListCollectTable;

import java.util.Collections;
import java.util.List;

/**
 * 音乐收藏列表界面
 */
public class MusicUserCollectUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView listView;
    private MusicCollectAdapter adapter;
    private TextView addToPlayListButton;
    /**
     * Id from the music_collect_ID extra, -1 when absent; read in onPreInitView.
     */
    private int collectId;

    private Dialog dialog; // 仅用于防止activity结束时有dialog显示，没其他用处

    /**
     * Footer row under the list showing how many lists exist; hidden when there are none.
     */
    private TextView countFooter;

    /**
     * Started for a result with request code 0, so the caller receives whatever this screen sets,
     * such as the RESULT_CANCELED passed on from a child below.
     */
    public static void start(Activity activity, int musicCollectId) {
        Intent intent = new Intent(activity, MusicUserCollectUI.class);
        intent.putExtra("music_collect_ID", musicCollectId);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Registered in onInitView; handleMessage dispatches on these ids.
     */
    private int[] messageIds = { 40121037,
            40120016,
            40121001,
            40121048, 40121052 };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                finish();
                break;
            case 40121001:
                // Redraws rows without reloading from the database.
                adapter.notifyDataSetChanged();
                break;
            case 40121037:
                // Reloads every list from the database.
                loadCollects();
                break;
            case 40121052:
                // Reloads, then opens the list whose id is in arg1 and name in obj, the same two
                // values onItemClick passes for a tapped row.
                loadCollects();
                MusicModifyListUI.launchOfCollect(this, msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request codes 101 and 103 are handled here.
        if (requestCode == 101
                || requestCode == 103) {
            // Result 203 closes this screen as well and forwards the child's data to this screen's
            // caller as RESULT_CANCELED.
            if (resultCode == 203) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
            if (resultCode == 204) {
                // Result 204 carries one list's id and its new song count (0 when missing),
                // applied to the adapter without a database reload.
                int musicCollectId = data.getIntExtra("music_collect_ID", 0);
                int count = data.getIntExtra("music_collect_music_count", 0);
                updateMusicCount(musicCollectId, count);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_music_collect_list);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Read here, before onInitView builds the views.
        collectId = getIntent().getIntExtra("music_collect_ID", -1);
    }

    @Override
    protected void onInitView() {
        // The right header text serves as the new-list button and opens the create dialog.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.chat_room_music_playlist);
        getHeader().getRightText().setVisibility(View.VISIBLE);
        getHeader().getRightText().setText(R.string.chat_room_music_new_collect_list);
        getHeader().getRightText().setTextColor(getResources().getColor(torvedor.base.R.color.common_blue));
        getHeader().getRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreateCollectDialog();
            }
        });
        listView = (ListView) findViewById(R.id.music_collect_listview);
        addToPlayListButton = (TextView) findViewById(R.id.music_playlist_add_to_play_list);
        adapter = new MusicCollectAdapter(this);
        listView.setAdapter(adapter);
        addToPlayListButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        addToPlayListButton.setText(getString(R.string.chat_room_music_add_to_play_list));
        // Footer is built in code: grey 14sp centred text with 5dp top padding, and no divider
        // drawn above it.
        countFooter = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countFooter.setTextColor(0xffaaaaaa);
        countFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countFooter.setGravity(Gravity.CENTER);
        countFooter.setPadding(0, ViewHelper.dp2px(this, 5), 0, 0);
        listView.addFooterView(countFooter);
        listView.setFooterDividersEnabled(false);
        // Must follow the listView assignment, since setupEmptyView attaches the empty view to the
        // list.
        setupEmptyView();
        // Registered only after the adapter exists, because the 40121001 and 40121037 handlers use
        // it.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        loadCollects();
    }

    private void loadCollects() {
        // The database read runs on the common thread; adapter and footer are changed only inside
        // the runnable posted to the UI handler.
        Dispatcher.runOnCommonThread(new Runnable() {

            @Override
            public void run() {
                // 获取所有收藏列表
                final List<RankItem> collects = DatabaseManager.getDataTable(FunctionDb.class, MusicListCollectTable.class).loadAllMusicLists();
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // A null result leaves current items and footer untouched; an empty result
                        // clears the adapter and hides the footer.
                        if (collects != null) {
                            // Sorting uses RankItem's natural order on the list PlaylistManager
                            // returns.
                            List<RankItem> filters = PlaylistManager.filterValidLists(collects);
                            Collections.sort(filters);
                            // Items are replaced wholesale rather than merged, so repeated reloads
                            // never duplicate rows.
                            adapter.getItems().clear();
                            adapter.getItems().addAll(filters);
                            adapter.notifyDataSetChanged();
                            if (filters.size() > 0) {
                                countFooter.setVisibility(View.VISIBLE);
                                // Example: three valid lists give the total-count string formatted
                                // with 3.
                                countFooter.setText(getString(R.string.chat_room_music_collect_total_count, filters.size()));
                            } else {
                                countFooter.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add-to-play-list button routes here; it opens MusicModifyListUI through
        // launchAddToPlayList.
        switch (v.getId()) {
            case R.id.music_playlist_add_to_play_list:
                MusicModifyListUI.launchAddToPlayList(this);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getAdapter() == null) {
            AppLogger.i("leetag", "uknow null: " + "parent.getAdapter()");
        }
        if (adapterView.getAdapter().getItem(position) == null) {
            AppLogger.i("leetag", "uknow null: " + "parent.getAdapter().getItem(position)");
        }
        // The ListView's adapter wraps the footer, and the footer position has no data item, so
        // tapping the footer yields null and ends in the return below.
        RankItem musicCollect = (RankItem) adapterView.getAdapter().getItem(position);
        if(musicCollect==null){
            AppLogger.i("leetag", "uknow null: " + "musicCollect");
            return ;
        }
        // A list's id is kept in its score field; it is passed with the name, and updateMusicCount
        // matches ids the same way.
        MusicModifyListUI.launchOfCollect(this, musicCollect.getScore(), musicCollect.getName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final RankItem item = (RankItem) adapterView.getAdapter().getItem(position);
        String[] items = new String[]{
                getContext().getString(R.string.chat_room_music_collect_rename),
                getContext().getString(R.string.common_delete)
        };
        AlertDialog dialog = new AlertDialogEx.Builder(getContext()) //
                .setTitle(R.string.common_please_select)//
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The network check only shows a toast; the chosen action still runs.
                        if (!NetworkHelper.isAvailable(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                        }
                        // which follows the order of items: 0 renames, 1 deletes.
                        switch (which) {
                            case 0:
                                showRenameDialog(item);
                                break;
                            case 1:
                                // Deletion asks for confirmation; only the positive button removes
                                // the list, and the removal runs on the common thread.
                                new AlertDialogEx.Builder(getContext()).setTitle(R.string.common_prompt) //
                                        .setMessage(R.string.chat_room_music_collect_delete) //
                                        .setNegativeButton(R.string.common_cancel, null) //
                                        .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Dispatcher.runOnCommonThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        PlaylistManager.removeLocalList(item);
                                                    }
                                                });
                                            }
                                        }).create().show();
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        // Tapping outside closes the action menu without choosing anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Returning true consumes the long press so the ListView does not also deliver onItemClick
        // for it.
        return true;
    }

    private void showCreateCollectDialog() {
        // The dialog starts with an empty name; on confirm the entered name and returned id go to
        // addLocalList with null as the third argument.
        CreatePlaylistDialog createDialog = new CreatePlaylistDialog(getContext(), "", 1);
        createDialog.setListener(new CreatePlaylistDialog.OnConfirmListener() {

            @Override
            public void onConfirm(String newName, int id) {
                PlaylistManager.addLocalList(newName, id, null);
            }
        });
        // Only this dialog is kept in the dialog field, so message 40120016 can dismiss it before
        // finishing.
        dialog = createDialog;
        createDialog.show();
        // The keyboard opens straight away on the dialog's text field.
        ActivityHelper.showSoftInput(this, createDialog.getEditText());
    }

    private void showRenameDialog(final RankItem item) {
        // A null item, as from a long press on the footer row, opens no dialog.
        if (null == item) {
            return;
        }
        // Prefilled with the current name; the confirmed text renames the same item through
        // PlaylistManager.
        CreatePlaylistDialog renameDialog = new CreatePlaylistDialog(getContext(), item.getName(), 2);
        renameDialog.setListener(new CreatePlaylistDialog.OnConfirmListener() {

            @Override
            public void onConfirm(String newName, int position) {
                PlaylistManager.renameLocalList(item, newName);
            }
        });
        renameDialog.show();
        ActivityHelper.showSoftInput(this, renameDialog.getEditText());
    }

    private void updateMusicCount(int musicCollectId, int count) {
        // Every item whose score equals the id gets the count through setPosition; e.g. id 7 with
        // count 12 sets 12 on the item scored 7, then all rows redraw.
        List<RankItem> collects = adapter.getItems();
        for (RankItem collect : collects) {
            if (musicCollectId == collect.getScore()) {
                collect.setPosition(count);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setupEmptyView() {
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.music_list_listview_empty);

        // Only the owner gets a clickable empty view that broadcasts 40121059 after 200 ms and
        // closes this screen; everyone else sees a plain notice.
        int res = 0;
        if (ChatRoomManager.isOwner(MasterManager.getMasterId())) {
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MessageProxy.sendEmptyMessageDelay(40121059, 200L);
                    finish();
                }
            });
            res = R.string.chat_room_music_no_music_and_goto_share;
        } else {
            res = R.string.chat_room_music_no_music_yet;
        }
        // The chosen message string is parsed as HTML before display.
        if (res != 0) {
            ((TextView) emptyView.findViewById(R.id.music_list_overlay_text)).setText(Html.fromHtml(getString(res)));
            ((TextView) emptyView.findViewById(R.id.music_list_overlay_text)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) emptyView.findViewById(R.id.music_list_overlay_text)).setVisibility(View.GONE);
        }
        ((ImageView) emptyView.findViewById(R.id.music_list_overlay_pic)).setImageResource(cn.velmeria.lmkit.R.drawable.ptr_layout_empty);
        ((ImageView) emptyView.findViewById(R.id.music_list_overlay_pic)).setVisibility(View.VISIBLE);
        // The ListView shows this view whenever its adapter reports no items.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
