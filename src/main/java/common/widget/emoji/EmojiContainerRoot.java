/*
 * Shows an emoji panel: a strip of emoji types above a container that holds one page for the
 * selected type. A selection reaches onTypeSelected, which chooses a page kind from the type id
 * and the type's local info file. createLayout then reuses or builds that page and caches it by
 * type id. While attached, the view is registered with MessageProxy for four message ids, and the
 * messages that arrive reset the type strip or drop a cached page. setIMessageInput has to run
 * before pages are built, since it supplies the input listener the pages write into and makes this
 * view the strip's listener.
 */
package common.widget.emoji;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.StoragePaths;
import common.widget.emoji.bean.EmojiTypeBean;
import common.widget.emoji.download.EmojiDownloadManager;
import common.widget.emoji.layout.EmojiBaseLayout;
import common.widget.emoji.layout.EmojiDefaultPagerLayout;
import common.widget.emoji.layout.EmojiDownloadLayout;
import common.widget.emoji.layout.EmojiDownloadedPagerLayout;
import common.widget.emoji.layout.EmojiNormalLayout;
import common.widget.emoji.layout.EmojiTypeLayout;
import common.widget.inputbox.InputBoxListener;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import java.io.File;

public class EmojiContainerRoot extends LinearLayout implements EmojiTypeLayout.OnTypeSelectListener, MessageListener {

    private EmojiTypeLayout typeLayout;
    private ViewGroup faceContainer;
    private InputBoxListener messageInput;

    private EmojiBaseLayout currentLayout;

    /**
     * Keyed by type id, so a page survives switching types and is reused unless createLayout
     * decides to rebuild it.
     */
    private SparseArray<EmojiBaseLayout> layoutCache = new SparseArray<>();
    /**
     * Registered on attach and unregistered on detach; handleMessage switches on these same ids.
     */
    private int[] messageIds = {40210005, 40210003, 40210004, 40210006};
    /**
     * Delivers messages to handleMessage through this view as its MessageListener.
     */
    private WeakHandler handler = new WeakHandler(this);

    public EmojiContainerRoot(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40210005:
                // 删除表情包之后，移除该类型缓存的layout
                int typeId = msg.arg1;
                // After the cache entry is dropped, refreshTypeLayout reselects the default type
                // so the strip does not stay on the removed page.
                EmojiDownloadManager.removeFinished(typeId);
                layoutCache.remove(typeId);
                refreshTypeLayout();
                break;
            case 40210003:
                refreshTypeLayout();
                break;
            case 40210006:
                typeLayout.refresh();
                break;
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_emoji_container_root, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        typeLayout = (EmojiTypeLayout) findViewById(R.id.type_emoji_container);
        faceContainer = (ViewGroup) findViewById(R.id.face_container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so messages arrive only while the
        // panel is on screen.
        MessageProxy.register(messageIds, handler);
    }

    public void setTypeVisible(boolean visible) {
        typeLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onTypeSelected(EmojiTypeBean typeBean) {
        int typeId = typeBean.getId();
        // For example, type 7 that is selected but whose info file is missing or zero bytes gets
        // the download page (kind 2), and gets the emoji set (kind 3) once the file has content.
        if (typeId == 0) {
            showLayout(1, typeBean);
        } else if (-1 == typeId) {
            showLayout(0, typeBean);
        } else {
            File infoFile = new File(StoragePaths.getEmojiInfoFile(typeId));
            if (typeBean.isSelected() && infoFile.exists() && infoFile.length() > 0) {
                showLayout(3, typeBean);
            } else {
                showLayout(2, typeBean);
            }
        }
    }

    private void showLayout(int layoutType, EmojiTypeBean bean) {
        // Only one page is in the container at a time; the previous page stays in the cache.
        faceContainer.removeAllViews();
        currentLayout = createLayout(layoutType, bean);
        faceContainer.addView(currentLayout);

        currentLayout.requestFocus();
    }

    // layoutType: 0 downloaded list (always rebuilt), 1 default faces, 2 download page, 3 emoji set
    private EmojiBaseLayout createLayout(int layoutType, EmojiTypeBean bean) {
        EmojiBaseLayout layout;
        int typeId = bean.getId();
        // A page is rebuilt for kind 0, when nothing is cached for the id, or when kind 3 is
        // wanted but a download page is cached. For example, type 7 first caches an
        // EmojiDownloadLayout; once its info file exists, an EmojiNormalLayout replaces it in the
        // cache.
        if (layoutType == 0 || layoutCache.get(typeId) == null
                || (layoutType == 3 && layoutCache.get(typeId) instanceof EmojiDownloadLayout)) {
            Context context = getContext();
            switch (layoutType) {
                case 0:
                    layout = new EmojiDownloadedPagerLayout(context, messageInput);
                    break;
                case 1:
                    layout = new EmojiDefaultPagerLayout(context, messageInput);
                    break;
                case 2:
                    layout = new EmojiDownloadLayout(context, bean);
                    break;
                case 3:
                    layout = new EmojiNormalLayout(context, typeId, messageInput);
                    break;
                default:
                    layout = new EmojiDefaultPagerLayout(context, messageInput);
                    break;
            }
            // Overwrites any earlier entry for this id, so the cache holds at most one page per
            // type.
            layoutCache.put(typeId, layout);
        } else {
            layout = layoutCache.get(typeId);
        }
        return layout;
    }

    public void setIMessageInput(InputBoxListener messageInput) {
        this.messageInput = messageInput;
        // Type selections only reach onTypeSelected after this call.
        typeLayout.setOnEmojiTypeItemClickListener(this);
    }

    private void refreshTypeLayout() {
        typeLayout.selectDefault();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageProxy.unregister(messageIds, handler);
        // Drops pending messages so none is handled after the view has left the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so it does not fall through to views behind the panel.
        return true;
    }
}
