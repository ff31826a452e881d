/*
 * Describes one row in the game list and builds the fixed rows. buildEntries returns three rows in
 * a set order: the discover_draw_guess game (id 1), the werewolf game (id 2), and a stay-tuned
 * placeholder with type 0. The ranking lists are left null until a caller sets them.
 */
package call.model;

import android.content.Context;
import android.text.TextUtils;

import cn.jiubanapp.android.R;

import common.config.DiscoverModuleTipsConfig;

import valbevo.model.RankRecord;

import java.util.ArrayList;
import java.util.List;

import werewolf.model.Order;

public class GameEntry {

    private int type;
    private String title;
    private int gameId;
    private int iconRes;
    private List<RankRecord> gameList;
    private List<Order> rankList;

    public List<Order> getRankList() {
        return rankList;
    }

    public void setRankList(List<Order> rankList) {
        this.rankList = rankList;
    }

    public List<RankRecord> getGameList() {
        return gameList;
    }

    public void setGameList(List<RankRecord> gameList) {
        this.gameList = gameList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True for type 1, which both game rows use; the placeholder row is type 0.
     */
    public boolean isFeatured() {
        return type == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public static List<GameEntry> buildEntries(Context context) {
        // With no context the titles cannot be resolved, so null is returned instead of a list.
        if (context == null)
            return null;

        List<GameEntry> entries = new ArrayList<>();
        entries.add(buildValbeVoEntry(context));
        entries.add(buildWerewolfEntry(context));
        entries.add(buildStayTunedEntry());

        return entries;
    }

    private static GameEntry buildStayTunedEntry() {
        GameEntry entry = new GameEntry();
        entry.setType(0);
        entry.setIconRes(R.drawable.game_stay_tuned);
        return entry;
    }

    private static GameEntry buildWerewolfEntry(Context context) {
        GameEntry entry = new GameEntry();
        entry.setType(1);
        // A configured module name wins; a null or empty name falls back to the built-in string.
        String moduleName = DiscoverModuleTipsConfig.getModuleName(3);
        entry.setTitle(TextUtils.isEmpty(moduleName) ?  context.getString(R.string.discover_werewolf) : moduleName);
        entry.setGameId(2);
        entry.setIconRes(R.drawable.game_werewolf_kill);
        return entry;
    }

    private static GameEntry buildValbeVoEntry(Context context) {
        GameEntry entry = new GameEntry();
        entry.setType(1);
        String moduleName = DiscoverModuleTipsConfig.getModuleName(2);
        entry.setTitle(TextUtils.isEmpty(moduleName) ? context.getString(R.string.discover_draw_guess) : moduleName);
        entry.setGameId(1);
        entry.setIconRes(R.drawable.game_you_draw_me_guess);
        return entry;
    }


}
