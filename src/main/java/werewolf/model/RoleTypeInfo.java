/*
 * Pairs a role type code with a level and maps the code to a localized role name through Android
 * string resources.
 */
package werewolf.model;

import android.content.Context;

import cn.jiubanapp.android.R;

public class RoleTypeInfo {
    private int roleType;
    private int level;

    public RoleTypeInfo(int roleType, int level) {
        this.roleType = roleType;
        this.level = level;
    }

    public String getName(Context context) {
        // A null context returns an empty string instead of throwing, so callers without a context
        // still get a usable value.
        if (context == null)
            return "";
        // Codes 1 to 6 have names; any other code falls to the unknown string. This includes 0,
        // which Role.createRole builds as a CivilianRole.
        switch (roleType) {
            case 1:
                return context.getString(R.string.werewolf);
            case 2:
                return context.getString(R.string.villager);
            case 3:
                return context.getString(R.string.seer);
            case 4:
                return context.getString(R.string.witch);
            case 5:
                return context.getString(R.string.hunter);
            case 6:
                return context.getString(R.string.guardian);
            default:
                return context.getString(R.string.unknown);
        }
    }

    public int getRoleType() {
        return roleType;
    }

    public int getLevel() {
        return level;
    }
}
