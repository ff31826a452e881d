/*
 * Describes one configurable role entry. fromJson reads role_type, gold and cnt with getInt, then
 * fills team and level from RoleResources lookups keyed by the role type, so those two fields hold
 * whatever those lookups return. Any missing or non-integer key makes fromJson catch the
 * JSONException and return null, so callers must null-check the result.
 */
package werewolf.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import werewolf.display.RoleResources;

public class RoleConfig {

    private int roleType;

    private final int team;

    private final int count;

    private final int gold;

    private final int level;

    private final List<String> names;

    private int state;

    public int getRoleType() {
        return roleType;
    }

    public RoleConfig(int roleType, int team, int count, int gold, int level) {
        this.roleType = roleType;
        this.team = team;
        this.count = count;
        this.gold = gold;
        this.level = level;
        this.names = new ArrayList<>();
        // State always starts at 1, and no setter exists, so getState returns 1 for every
        // instance.
        this.state = 1;
    }

    public int getGold() {
        return gold;
    }

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public static RoleConfig fromJson(JSONObject roleJson) {
        try {
            int roleType = roleJson.getInt("role_type");
            // Team is not read from the JSON; it is the value RoleResources.getRoleNameRes returns
            // for this role type, and level likewise comes from getContestImageRes.
            int team = RoleResources.getRoleNameRes(roleType);
            int level = RoleResources.getContestImageRes(roleType);
            int gold = roleJson.getInt("gold");
            int count = roleJson.getInt("cnt");
            return new RoleConfig(roleType, team, count, gold, level);
        } catch (JSONException e) {
            return null;
        }
    }

}
