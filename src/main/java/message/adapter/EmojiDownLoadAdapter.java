/*
 * Lists emoji packages with a download or remove button per row and carries out those actions. A
 * row counts as downloaded when its id is in EmojiManager's used-id set and its package folder
 * holds emojiinfo.xml. A running download task for the id replaces the download button with that
 * task's progress bar. Button taps find the row's item through the tag on the buttons' shared
 * parent. They then start a download, mark an existing package used, or remove it and clear its
 * recent-use records in the background.
 */
package message.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.image2.ImageLoader;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.util.StoragePaths;

import database.FunctionDb;
import database.group.RecentEmojiTable;

import message.data.RankEntry;
import message.emoji.EmojiManager;
import message.emoji.EmoticonInfo;
import message.emoji.ProgressBarListener;

public class EmojiDownLoadAdapter extends BaseListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Loaded in the constructor and reloaded on each notifyDataSetChanged. A lookup compares the
     * stored value with the id, and a missing key yields 0.
     */
    private SparseIntArray downloadedIds; //已经下载的emoji
    private ImageOptions imageOptions;

    public EmojiDownLoadAdapter(Context context) {
        super(context);
        downloadedIds = EmojiManager.getUsedEmojiIds();

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.message_attach_failed);
        builder.showImageOnFail(R.drawable.message_attach_failed);
        // Rounded icons that show the same failure image while loading and on error.
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View view, ViewGroup parent) {
        return bindView((EmoticonInfo) item, position, view, parent);
    }

    /**
     * Reuses the holder stored in the recycled view's tag when one is given; otherwise inflates a
     * row and stores a new holder on it.
     */
    public View bindView(EmoticonInfo item, int position, View v, ViewGroup container) {
        final EmojiViewHolder holder;
        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.item_emoji_download, null);
            holder = new EmojiViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (EmojiViewHolder) v.getTag();
        }
        bindViewHolder(holder, item, position);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void bindViewHolder(EmojiViewHolder holder, EmoticonInfo item, int position) {
        holder.nameText.setText(item.getName());

        final int id = item.getId();
        // If the id is used but emojiinfo.xml is missing on disk, the row drops the remove button
        // and shows download, unless a running task takes over the row.
        if (downloadedIds.get(item.getId()) == id) { //已经下载
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            if (!StorageUtil.isExists(StoragePaths.getEmojiPackagePath(id) + "/emojiinfo.xml")) {
                holder.removeButton.setVisibility(View.GONE);
                if (!showAnimatedIcon(holder, id)) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
            }
        } else {//未下载。
            holder.removeButton.setVisibility(View.GONE);
            if (showAnimatedIcon(holder, id)) {
                holder.downloadButton.setVisibility(View.GONE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
        }

        // Ids 1 and 2 use bundled icons; every other id loads a logo image through ImageLoader.
        if(id == 1){
            holder.iconView.setImageResource(R.drawable.ic_face_icon_picpia);
        } else if(id == 2){
            holder.iconView.setImageResource(R.drawable.ic_face_icon_mlf);
        } else {
            RankEntry rankEntry = new RankEntry("logo",id);
            ImageLoader.display(rankEntry, holder.iconView, imageOptions);
        }

        // Both buttons share this adapter as listener. The item is stored on their parent so
        // onClick can tell which row was tapped.
        holder.downloadButton.setOnClickListener(this);
        holder.removeButton.setOnClickListener(this);
        View parentView = (View) holder.removeButton.getParent();
        parentView.setTag(item);
    }

    // 正在下载时隐藏下载按钮并绑定进度条
    private boolean showAnimatedIcon(EmojiViewHolder holder, final int id) {
        if (EmojiManager.getDownloadingTasks().containsKey(id)) { //正在下载
            EmojiManager.DownloadCallback downloadCallback = EmojiManager.getDownloadingTasks().get(id);
            if (downloadCallback instanceof ProgressBarListener) {
                holder.downloadButton.setVisibility(View.GONE);
                ((ProgressBarListener) downloadCallback).setProgressBar(holder.progressBar);
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the row to its remove state when the package file exists, and reports whether it
     * did.
     */
    private boolean checkDownloaded(final int id, EmojiViewHolder holder) {
        if (StorageUtil.isExists(StoragePaths.getEmojiPackagePath(id) + "/emojiinfo.xml")) { //下载完毕
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        downloadedIds = EmojiManager.getUsedEmojiIds();
    }

    @Override
    public void onClick(final View view) {
        View parentView = (View) view.getParent();
        // A fresh holder over the parent finds the same views as the bound one. This only works if
        // every row view sits under the buttons' common parent.
        final EmojiViewHolder holder = new EmojiViewHolder(parentView);
        final EmoticonInfo info = (EmoticonInfo) parentView.getTag();
        boolean isStartDownload = false;
        if (view.getId() == R.id.button) {
            // A package already on disk is only marked used and announced, with no new download.
            if (checkDownloaded(info.getId(), holder)) {
                EmojiManager.addUsedEmoji(info.getId());
                MessageProxy.sendEmptyMessage(40210003);
                return;
            }
            BaseActivity activity = (BaseActivity) getContext();
            // A download starts only when showNetworkUnavailableIfNeed returns false, and the
            // context must be a BaseActivity.
            if (!activity.showNetworkUnavailableIfNeed()) {
                EmojiManager.downloadDynamicEmoji(info, new ProgressBarListener(holder.progressBar));
                isStartDownload = true;
            }

            if (isStartDownload) {
                holder.downloadButton.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.remove) {
            // The package leaves the used set and the buttons swap at once. The recent-use rows
            // are then deleted on a common thread before the same message is sent.
            EmojiManager.removeUsedEmoji(info.getId());
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);

            //表情删除时同时删除该表情的最近使用记录
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getDataTable(FunctionDb.class, RecentEmojiTable.class).deleteRecentEmoji(info.getId());
                    MessageProxy.sendEmptyMessage(40210003);
                }
            });
        }
    }


    public static class EmojiViewHolder {
        private TextView nameText;
        private Button removeButton;
        private ImageView iconView;
        private Button downloadButton;
        private ProgressBar progressBar;

        public EmojiViewHolder(View itemView) {
            nameText = (TextView) itemView.findViewById(R.id.name);
            removeButton = (Button) itemView.findViewById(R.id.remove);
            iconView = (ImageView) itemView.findViewById(torvedor.base.R.id.icon);
            downloadButton = (Button) itemView.findViewById(R.id.button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
        }
    }
}
