/*
 * Caches MovieItem rows in a SQLite table keyed by md5 and module, and reads them back per module
 * in idx order. Saving uses REPLACE, so an item with an existing (md5, module) key overwrites the
 * old row, and deleting matches the same pair. upsertMovie and cursorToMovie share a fixed
 * field-to-column pairing in which most column names differ from the fields they hold.
 */
package database.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import chatroom.movie.model.MovieItem;

/**
 * 电影缓存
 */
public class MovieTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_movies";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("idx", "integer");
        columns.put("md5", "text");
        columns.put("local_path", "text");
        columns.put("movie_name", "text");
        columns.put("file_name", "text");
        columns.put("file_size", "bigint");
        columns.put("duration", "integer");
        columns.put("module", "integer");
        columns.put("state", "integer");
        columns.put("save_dt", "bigint");

        // md5 is filled from getKey and module from getStatus, so one key can be cached once for
        // each status value.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(md5,module)");
    }

    @Override
    public void upgradeTableToV38(SQLiteDatabase db) {
        // Upgrading to version 38 creates the table with the definition createTable uses.
        createTable(db);
    }

    public void saveMovie(final MovieItem movie) {
        if (null == movie) {
            return;
        }
        // Null movies are dropped before anything is queued.
        submit(() -> upsertMovie(movie));
    }

    private void upsertMovie(MovieItem movie) {
        ContentValues values = new ContentValues();
        values.put("idx", movie.getIndex());
        values.put("md5", movie.getKey());
        // Column names don't match the fields written. local_path gets the title, movie_name the
        // subtitle, file_name the path, file_size the last-played value, duration the play count,
        // module the status, state the type and save_dt the duration. cursorToMovie reads back
        // with the same pairing, so both must change together.
        values.put("local_path", movie.getTitle());
        values.put("movie_name", movie.getSubtitle());
        values.put("file_name", movie.getPath());
        values.put("file_size", movie.getLastPlayed());
        values.put("duration", movie.getPlayCount());
        values.put("module", movie.getStatus());
        values.put("state", movie.getType());
        values.put("save_dt", movie.getDuration());

        // REPLACE overwrites any row with the same (md5, module), so saving again updates the
        // cached row.
        mSQLiteDatabase.replace(getTableName(), null, values);
    }

    public List<MovieItem> getMoviesByModule(final int module) {
        return submit(() -> queryMoviesByModule(module));
    }

    private List queryMoviesByModule(int module) throws Exception {
        List<MovieItem> movies = new ArrayList<>();
        // The module value is bound as a string, and rows are ordered by idx, which holds getIndex
        // from save time.
        Cursor cursor = mSQLiteDatabase.rawQuery(
                "select * from " + getTableName() + " where module = ? order by idx",
                new String[]{String.valueOf(module)});
        while (cursor.moveToNext()) {
            MovieItem data = cursorToMovie(cursor);
            if (null != data) {
                movies.add(data);
            }
        }
        cursor.close();
        return movies;
    }

    private MovieItem cursorToMovie(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        // This mirrors upsertMovie's pairing column for column, so each field lands back where it
        // came from.
        MovieItem movie = new MovieItem();
        movie.setIndex(cursor.getInt(cursor.getColumnIndex("idx")));
        movie.setKey(cursor.getString(cursor.getColumnIndex("md5")));
        movie.setTitle(cursor.getString(cursor.getColumnIndex("local_path")));
        movie.setSubtitle(cursor.getString(cursor.getColumnIndex("movie_name")));
        movie.setPath(cursor.getString(cursor.getColumnIndex("file_name")));
        movie.setLastPlayed(cursor.getLong(cursor.getColumnIndex("file_size")));
        movie.setPlayCount(cursor.getInt(cursor.getColumnIndex("duration")));
        movie.setStatus(cursor.getInt(cursor.getColumnIndex("module")));
        movie.setType(cursor.getInt(cursor.getColumnIndex("state")));
        movie.setDuration(cursor.getLong(cursor.getColumnIndex("save_dt")));
        return movie;
    }

    public void deleteMovie(final MovieItem movie) {
        if (null == movie) {
            return;
        }
        submit(() -> deleteMovieRow(movie));
    }

    private void deleteMovieRow(MovieItem movie) {
        // Key and status form the full primary key, so at most one row is removed.
        mSQLiteDatabase.delete(
                getTableName(),
                "md5 = ? and module = ?",
                new String[]{
                        movie.getKey(),
                        String.valueOf(movie.getStatus())
                }
        );
    }
}
