/*
 * Shows the download panel for one emoji package type. bind fills in the icon and name and styles
 * the button by the bean's selected flag, which acts as the permission to download. If a download
 * is already running, it reattaches the progress bar to it, then wires up the clicks. download
 * fetches the package info, saves the raw JSON, converts each entry into an EmojiInfo and hands
 * the list to EmojiDownloadManager together with a ProgressBarListener; a failed request restores
 * the button. Each time the panel attaches to a window, a finished download record for the type is
 * cleared.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.EmojiWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ApiUrls;
import common.ui.BrowserUI;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.bean.EmojiTypeBean;
import common.widget.emoji.download.EmojiDownloadManager;
import common.widget.emoji.download.ProgressBarListener;
import common.widget.emoji.image.EmojiImageLoader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiDownloadLayout extends EmojiBaseLayout {

    /**
     * Set by bind inside the constructor; onAttachedToWindow relies on it being non-null.
     */
    private EmojiTypeBean type;

    private TextView nameView;

    private ProgressBar progressBar;

    private Button downloadButton;

    private RecyclingImageView iconView;
    private TextView descriptionView;
    private TextView goView;

    public EmojiDownloadLayout(Context context, EmojiTypeBean bean) {
        super(context);

        // initLayout must run before bind, because bind writes to the views it looks up.
        initLayout(context, null);

        bind(bean);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_emoji_download, this);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#fbfbfb"));

        nameView = (TextView) view.findViewById(R.id.name);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        downloadButton = ((Button) view.findViewById(R.id.download_btn));

        iconView = (RecyclingImageView) view.findViewById(R.id.emoji_icon);
        descriptionView = (TextView) findViewById(R.id.description);
        goView = (TextView) findViewById(R.id.go_get);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int typeId = type.getId();
        if (EmojiDownloadManager.isFinished(typeId)) {
            EmojiDownloadManager.clearDownload(typeId);
        }
    }

    private void bind(EmojiTypeBean bean) {

        type = bean;

        EmojiImageLoader.displayType(iconView, type);

        String string = getResources().getString(R.string.emoji_download_name);
        final String nameStr = String.format(string, type.getName());

        nameView.setText(nameStr);

        final int typeId = bean.getId();

        // Captured once at bind time. When true, the button downloads. When false, the description
        // and the get link are shown and the button only shows a toast.
        final boolean usingPermission = bean.isSelected();
        if (usingPermission) {
            downloadButton.setBackgroundResource(R.drawable.emoji_download_bt_able_selector);
            downloadButton.setTextColor(Color.parseColor("#f2854c"));
            descriptionView.setVisibility(GONE);
            goView.setVisibility(GONE);
        } else {
            // Same orange as the enabled color, with alpha 0x66 (102 of 255, about 40%), so the
            // button looks disabled while still taking clicks.
            downloadButton.setTextColor(Color.parseColor("#66f2854c"));
            downloadButton.setBackgroundResource(R.drawable.emoji_download_bt_unable_selector);
            descriptionView.setVisibility(VISIBLE);
            goView.setVisibility(VISIBLE);
        }

        // 正在下载的状态处理
        if (EmojiDownloadManager.isDownloading(typeId)) {
            downloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ProgressBarListener listener = (ProgressBarListener) EmojiDownloadManager
                    .getListener(typeId);
            listener.bindBar(progressBar);
        }
        downloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (usingPermission) {
                    download(typeId);
                } else {
                    showNoPermission();
                }
            }
        });
        goView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens a page under the www base URL in the in-app browser, passing the current
                // master id and whether it is a group user.
                String url = ApiUrls.getWwwBaseUrl() + "playyuwan/getdoll.html";
                BrowserUI.startBrowser(getContext(), url, false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
            }
        });
    }

    private void showNoPermission() {
        String msg = getResources().getString(R.string.emoji_no_permission);
        AppUtils.showToast(msg);
    }

    private void download(final int typeId) {
        // The button stays hidden and the progress bar shown while the request runs; a failed
        // request brings the button back so the download can be tried again.
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        EmojiWebApi.getEmojiPackageInfo(typeId, new CompletionCallback<JSONArray>() {
            @Override
            public void onCompleted(ApiResult2<JSONArray> data) {
                if (data.isSuccess()) {
                    JSONArray array = data.getData();

                    AppLogger.d("EmojiDownloadLayout", "onCompleted: " + Thread.currentThread());

                    // The raw array is written to the per-type info file before any parsing, so
                    // the file is saved even if an entry fails to parse.
                    StorageUtil.write(StoragePaths.getEmojiInfoFile(typeId), new
                            ByteArrayInputStream(array.toString().getBytes()));

                    List<EmojiInfo> emojiInfos = new ArrayList<EmojiInfo>();

                    try {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // optInt and optString return 0 and "" for missing fields instead of
                            // throwing.
                            int emojiId = object.optInt("emoji_id");
                            String emojiName = object.optString("emoji_name");

                            EmojiInfo emoji = new EmojiInfo(typeId, emojiId, emojiName);
                            emojiInfos.add(emoji);
                        }

                        // startDownload is reached only after every entry has parsed; the listener
                        // drives this layout's progress bar.
                        EmojiDownloadManager.startDownload(typeId, emojiInfos,
                                new ProgressBarListener(typeId, progressBar));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // post queues the restore on this view's UI thread, so it works whichever
                    // thread delivers the callback.
                    post(() -> {
                        downloadButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        });
    }
}
