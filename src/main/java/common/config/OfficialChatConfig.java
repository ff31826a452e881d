/*
 * Keeps the official chat menu in a map keyed by chat id, backed by a database table and refreshed
 * from the server. parse empties the map and reloads it from the database. If that leaves it
 * empty, a server fetch is started. Otherwise, when the argument is true, the token stored in the
 * database is compared with the server token held in ConfigKey, and a newer server token triggers
 * a fetch. Fetches run on the HTTP thread through requestOfficialChats. Their callbacks refill the
 * map under the shared lock and rewrite the database table.
 */
package common.config;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.OMMapSync;

import api.request.ApiResult;
import api.request.ConfigApi;
import common.model2.OfficialChat;
import common.config2.ConfigKey;
import common.config.table.ConfigTable;
import common.config.table.ConfigTableManager;
import database.DbConfig;
import database.config.OfficialChatMenuTable;
import database.config.TokenTable;

import java.util.List;

public class OfficialChatConfig extends ConfigTable {

    /**
     * Static, so every instance guards its map with the same monitor.
     */
    private static Object lock = new Object();

    private OMMapSync<Integer, OfficialChat> officialChats = new OMMapSync<>();

    @Override
    public int getCount() {
        return officialChats.size();
    }

    @Override
    protected void parse(Object o) {
        clearCache();
        // 重新读取配置表
        boolean flag = loadFromDatabase();
        // 获取token检测更新
        if ((boolean) o && !flag) {
            // This is reached only when the argument is true and the database returned rows. An
            // empty database has already started a full fetch in loadFromDatabase, so the token
            // check is skipped in that case.
            int localToken = DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).getToken("t_cfg_official_chat");
            int officialToken = ConfigKey.getInt(ConfigKey.OFFICIAL_MENU_TOKEN, 0);

            // 有更新 -> 重新拉取
            if (officialToken > localToken) {
                // Example: a local token of 3 and a server token of 5 trigger a fetch. Equal
                // tokens, or a local token ahead of the server, leave the database copy in place.
                ConfigTableManager.CompletionListener<OfficialChat> listener = new ConfigTableManager.CompletionListener<OfficialChat>() {
                    @Override
                    public void onCompleted(List<OfficialChat> list) {
                        if (list != null && !list.isEmpty()) {
                            synchronized (lock) {
                                // 更新内存
                                officialChats.clear();
                                for (OfficialChat officialChat : list) {
                                    officialChats.put(officialChat.getId(), officialChat);
                                }
                            }

                            // 更新数据库
                            DatabaseManager.getDataTable(DbConfig.class, OfficialChatMenuTable.class).clearMenu();
                            DatabaseManager.getDataTable(DbConfig.class, OfficialChatMenuTable.class).saveMenuItems(list);
                            // The token is saved only after the rows are written, and only for a
                            // non-empty reply. A failed or empty fetch therefore keeps the old
                            // token, and the check repeats on the next parse.
                            DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).saveToken("t_cfg_official_chat", officialToken);
                        }
                    }
                };
                requestOfficialChats(listener);
            }
        }
    }

    private void clearCache() {
        synchronized (lock) {
            officialChats.clear();
        }
    }

    private boolean loadFromDatabase() {
        synchronized (lock) {
            // The field is replaced with the map the table returns rather than refilled. Anyone
            // holding an earlier result of getChats keeps the older map.
            officialChats = DatabaseManager.getDataTable(DbConfig.class, OfficialChatMenuTable.class).loadMenuItems();
            if (officialChats == null) {
                officialChats = new OMMapSync<>();
            }
        }

        // Returns true when a fetch was started, which makes parse skip its token check.
        if (officialChats == null || officialChats.size() == 0) {
            fetchOfficialChats();
            return true;
        }
        return false;
    }

    /**
     * Unlike the token path in parse, this refill does not save a token.
     */
    private void fetchOfficialChats() {
        requestOfficialChats(
                new ConfigTableManager.CompletionListener<OfficialChat>() {
                    @Override
                    public void onCompleted(List<OfficialChat> list) {
                        if (list != null && !list.isEmpty()) {
                            synchronized (lock) {
                                // 更新内存
                                officialChats.clear();
                                for (OfficialChat officialChat : list) {
                                    officialChats.put(officialChat.getId(), officialChat);
                                }
                            }

                            // 更新数据库
                            DatabaseManager.getDataTable(DbConfig.class, OfficialChatMenuTable.class).clearMenu();
                            DatabaseManager.getDataTable(DbConfig.class, OfficialChatMenuTable.class).saveMenuItems(list);
                        }
                    }
                });
    }

    private void requestOfficialChats(final ConfigTableManager.CompletionListener<OfficialChat> listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                ApiResult<List<OfficialChat>> result = ConfigApi.getOfficialChatMenus();
                // A null listener, a null result or an unsuccessful result ends silently, leaving
                // the map as loaded from the database.
                if (listener != null && result != null && result.isSuccess()) {
                    listener.onCompleted(result.getData());
                }
            }
        });
    }

    /**
     * Returns the live map, which fetch callbacks may clear and refill on the HTTP thread.
     */
    public OMMapSync<Integer, OfficialChat> getChats() {
        return officialChats;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTagName() {
        return "t_cfg_official_chat";
    }
}
