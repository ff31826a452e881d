/*
 * Keeps the search page's hot words in memory, backed by a local database table and refreshed from
 * a server API. parse first loads the stored words; when none are stored it starts a server
 * request, and the result replaces the list and the table. When the argument is true and stored
 * words exist, it compares the configured token with the locally saved one and refetches only when
 * the configured token is greater, saving that token along with the words. Requests run on the
 * dispatcher's HTTP thread, and each change to the list is made under a static lock.
 */
package common.config;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import api.request.ApiResult;
import api.request.ConfigApi;

import common.model2.ItemGroup;
import common.config2.ConfigKey;
import common.config.table.ConfigTable;
import common.config.table.ConfigTableManager;

import database.DbConfig;
import database.config.HotWordTable;
import database.config.TokenTable;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: HotWordConfig <br>
 * Description: 搜索页热词 <br>
 */
public class HotWordConfig extends ConfigTable
{
    /**
     * Static, so every instance shares one lock around the clear-and-fill of the list.
     */
    private static Object lock = new Object();
    private List<ItemGroup> hotWords = new ArrayList<>();

    @Override
    public int getCount()
    {
        return hotWords.size();
    }

    @Override
    protected void parse(Object obj)
    {
        clearHotWords();
        // True means nothing was stored and a server request has already been started.
        boolean needRequest = loadHotWordsFromDb();
        // obj is unboxed straight to boolean, so parse needs a Boolean argument; null would throw
        // a NullPointerException.
        if (((boolean) obj) && !needRequest)
        {
            int localToken = DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).getToken(getTagName());
            int token = ConfigKey.getInt(ConfigKey.SEARCH_LABLE_TOKEN, 0);
            // Example: a saved token of 5 and a configured token of 7 trigger a refetch; equal
            // tokens skip it.
            if (token > localToken)
            {
                requestHotWords(data -> saveHotWords(token, data));
            }
        }
    }

    private void saveHotWords(int token, List<ItemGroup> data)
    {
        // An empty or null response keeps the current words and the old saved token, so a later
        // parse with a greater configured token asks again.
        if (data != null && !data.isEmpty())
        {
            synchronized (lock)
            {
                hotWords.clear();
                hotWords.addAll(data);
            }
            // The table is wiped before writing so the stored rows match exactly the new list.
            DatabaseManager.getDataTable(DbConfig.class, HotWordTable.class).clearHotWords();
            DatabaseManager.getDataTable(DbConfig.class, HotWordTable.class).saveHotWords(hotWords);
            // The token is saved only after the words are written, so it only advances when there
            // are new words to store.
            DatabaseManager.getDataTable(DbConfig.class, TokenTable.class).saveToken(getTagName(), token);
        }
    }


    private void clearHotWords()
    {
        synchronized (lock)
        {
            hotWords.clear();
        }
    }

    private boolean loadHotWordsFromDb()
    {
        List<ItemGroup> list = DatabaseManager.getDataTable(DbConfig.class, HotWordTable.class).loadHotWords();
        if (list != null && list.size() > 0)
        {
            synchronized (lock)
            {
                hotWords.clear();
                hotWords.addAll(list);
            }
        }
        // A non-empty list means the database supplied words and no request is needed.
        if (hotWords != null && hotWords.size() != 0)
        {
            return false;
        }
        requestHotWordsFromDb();
        return true;
    }

    private void requestHotWordsFromDb()
    {
        requestHotWords(this::saveHotWords);
    }

    /**
     * Used for the first fetch when nothing was stored. No token is saved, so a later parse with a
     * positive configured token may fetch again.
     */
    private void saveHotWords(List<ItemGroup> data)
    {
        if (data != null && !data.isEmpty())
        {
            synchronized (lock)
            {
                hotWords.clear();
                hotWords.addAll(data);
            }
            DatabaseManager.getDataTable(DbConfig.class, HotWordTable.class).clearHotWords();
            DatabaseManager.getDataTable(DbConfig.class, HotWordTable.class).saveHotWords(hotWords);
        }
    }

    private void requestHotWords(ConfigTableManager.CompletionListener<ItemGroup> listener)
    {
        // The fetch runs off the calling thread, and the listener is called on the HTTP thread,
        // not the caller's.
        Dispatcher.runOnHttpThread(() ->
        {
            fetchHotWordsFromServer(listener);
        });
    }

    private static void fetchHotWordsFromServer(ConfigTableManager.CompletionListener listener)
    {
        ApiResult<List<ItemGroup>> result = ConfigApi.getSearchHotWords();
        // A null or failed result never reaches the listener, so the list and the tables are left
        // untouched.
        if (listener != null && result != null && result.isSuccess())
        {
            listener.onCompleted(result.getData());
        }
    }

    @Override
    public int getType()
    {
        return 1;
    }

    @Override
    public String getTagName()
    {
        return "t_cfg_hot_word";
    }
}
