/*
 * Keeps a single in-memory list of downloaded emoji packages, mirrored from a database table, and
 * turns it into selector tab views. A server refresh saves the fetched list to the table, reloads
 * the cache and then requests the emoji list. Deletion hands the ids to the table, reloads and
 * posts a change message. getAllTypes puts the two built-in tabs, history and default, ahead of
 * the downloaded ones.
 */
package common.widget.emoji.download;

import android.content.Context;

import api.cpp.request.Emoji;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.EmojiWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.widget.emoji.bean.EmojiTypeBean;
import common.widget.emoji.bean.EmojiTypeView;

import database.FunctionDb;
import database.group.EmojiPackageTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmojiTypeManager {

    /**
     * Copy-on-write, so buildTypeViews iterates a snapshot even if another thread reloads the list
     * meanwhile.
     */
    private CopyOnWriteArrayList<EmojiTypeBean> types = new CopyOnWriteArrayList<>();

    private EmojiTypeManager() {
    }

    public final static EmojiTypeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reloadTypes() {
        // The lock stops two reloads from interleaving their clear and addAll, but readers that do
        // not take it can still see the list empty between those two calls.
        synchronized (types) {
            types.clear();
            types.addAll(loadTypesFromDb());
        }
    }

    /**
     * 从接口刷新表情包信息
     */
    public void refreshFromServer() {
        EmojiWebApi.getEmojiPackageList(new CompletionCallback<List<EmojiTypeBean>>() {
            @Override
            public void onCompleted(ApiResult2<List<EmojiTypeBean>> result) {
                handleResponse(result);
            }
        });
    }

    /**
     * 处理响应
     */
    private void handleResponse(ApiResult2<List<EmojiTypeBean>> result) {
        // On failure nothing is saved and the cached list stays as it was.
        if (result.isSuccess()) {
            EmojiPackageTable table = DatabaseManager.getDataTable(FunctionDb.class, EmojiPackageTable.class);
            table.saveEmojiPackages(result.getData());
            // Reloads after the save so the cache matches the rows just written.
            reloadTypes();
            //拉取表情
            Emoji.getEmojiList();
        }
    }

    /**
     * 删除下载完成的表情包
     */
    public void deleteTypes(List<Integer> typeIds) {
        EmojiPackageTable table = DatabaseManager.getDataTable(FunctionDb.class, EmojiPackageTable.class);
        table.enableEmojiPackages(typeIds);
        reloadTypes();
        // Posted after the reload, so receivers that read the list see the updated packages.
        MessageProxy.sendMessage(40210006);
    }

    /**
     * 获取包括内置表情包及下载的表情包列表
     */
    public List<EmojiTypeView> getAllTypes(Context context) {
        List<EmojiTypeView> typeViews = new ArrayList<>();
        // Built-in tabs come first, so downloaded packages start at position 2.
        typeViews.addAll(buildBuiltinTypes(context));
        typeViews.addAll(buildTypeViews(context));
        return typeViews;
    }

    /**
     * 构建下载的列表表情包
     */
    private List<EmojiTypeView> buildTypeViews(Context context) {
        List<EmojiTypeView> emojiTypeViews = new ArrayList<>();
        for (EmojiTypeBean typeBean : types) {
            // Each view may queue a logo download when that package's logo file is missing.
            emojiTypeViews.add(new EmojiTypeView(context, typeBean));
        }
        return emojiTypeViews;
    }

    /**
     * 从数据库读取表情包列表
     */
    private List<EmojiTypeBean> loadTypesFromDb() {
        EmojiPackageTable table = DatabaseManager.getDataTable(FunctionDb.class, EmojiPackageTable.class);
        return table.queryAllEmojiPackages();
    }

    /**
     * 内置表情
     */
    private List<EmojiTypeView> buildBuiltinTypes(Context context) {
        List<EmojiTypeView> typeViews = new ArrayList<>();
        // Built fresh on each call rather than read from the table; id -1 marks history and id 0
        // the default set.
        EmojiTypeBean history = new EmojiTypeBean(-1,"history");
        typeViews.add(new EmojiTypeView(context, R.drawable.ic_face_item_history, history));

        EmojiTypeBean defaultEmoji = new EmojiTypeBean(0,"");
        typeViews.add(new EmojiTypeView(context, R.drawable.face_b_ciya, defaultEmoji));
        return typeViews;
    }

    /**
     * 根据屏幕密度区分表情列数
     */
    public static int getColumnCount() {
        float dpi = AppUtils.getContext().getResources().getDisplayMetrics().densityDpi;
        // Screens above 336 dpi get 5 columns: a 320 dpi screen gets 4 and a 480 dpi screen gets
        // 5.
        return (dpi > 336 ? 5 : 4);
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialisation guarantees it is created once.
     */
    private static class SingletonHolder {
        private static final EmojiTypeManager INSTANCE = new EmojiTypeManager();
    }

}
