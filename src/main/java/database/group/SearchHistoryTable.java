/*
 * Stores search words with the time of their last search, one row per distinct word, and returns
 * the newest five. Adding a word replaces any row for the same word, so searching for it again
 * only moves its timestamp forward. Reading the list also deletes rows older than a value taken
 * from the last entry returned. All database work goes through the inherited submit on
 * mSQLiteDatabase.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import search.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录
 */
public class SearchHistoryTable extends DataTable {

    private static final String TABLE_NAME = "t_search_history";

    public static final String KEY_WORD_VALUE = "word_value";
    public static final String KEY_SEARCH_DT = "search_dt";

    /**
     * Used as the LIMIT count when reading recent words.
     */
    public static final int MAX_SEARCH_COUNT = 5;

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(KEY_WORD_VALUE, "text");
        values.put(KEY_SEARCH_DT, "integer");

        // The primary key on word_value lets replace in saveWord overwrite a repeated word instead
        // of adding a second row.
        DatabaseUtil.createTable(db,TABLE_NAME,values,"primary key(word_value)");
    }

    @Override
    public void upgradeTableToV41(SQLiteDatabase db) {
        createTable(db);
    }

    public void addSearchWord(final String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        submit(() -> saveWord(word));
    }

    private void saveWord(String word) {
        ContentValues values = new ContentValues();
        values.put(KEY_WORD_VALUE, word);
        // Seconds since the epoch, so two searches within the same second get equal timestamps.
        values.put(KEY_SEARCH_DT, System.currentTimeMillis() / 1000);
        mSQLiteDatabase.replace(TABLE_NAME, null, values);
    }

    @Override
    public void deleteAll() {
        submit(this::clearWords);
    }

    private void clearWords() {
        mSQLiteDatabase.delete(TABLE_NAME, null,null);
    }

    public void removeSearchWord(final String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        submit(() -> deleteWord(word));
    }

    private void deleteWord(String word) {
        // LIKE uses the word as the whole pattern. SQLite compares ASCII letters without regard to
        // case, and any % or _ in the word acts as a wildcard.
        String whereClause = KEY_WORD_VALUE + " like ?";
        mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[]{word});
    }

    public List<SearchHistory> getSearchWords(){
        return submit(this::queryRecentWords);
    }

    private List queryRecentWords() throws Exception{
        List<SearchHistory> histories = new ArrayList<>();

        // Newest first; the limit "0,5" means offset 0 and at most five rows.
        Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null,
                null, null, null, null, KEY_SEARCH_DT + " DESC", "0," + MAX_SEARCH_COUNT);

        while (cursor.moveToNext()){
            String id = cursor.getString(cursor.getColumnIndex(KEY_WORD_VALUE));
            int searchDv = cursor.getInt(cursor.getColumnIndex(KEY_SEARCH_DT));
            SearchHistory history = new SearchHistory(id, searchDv);
            histories.add(history);
        }
        cursor.close();

        //超出5个没有用的可以删除
        if(histories.size() > 0){
            SearchHistory last = histories.get(histories.size() - 1);
            // Rows whose search_dt is below the value from the last returned entry's getType are
            // deleted, and rows equal to it are kept.
            String[] args = new String[]{String.valueOf(last.getType())};
            mSQLiteDatabase.delete(TABLE_NAME, KEY_SEARCH_DT + " < ?", args);
        }

        return histories;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
