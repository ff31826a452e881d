/*
 * Maps role type codes, and in getOperationNameRes action codes, to Android string or drawable
 * resource ids and to packed ARGB colour ints. Every method is a switch with a fallback, so an
 * unlisted code still returns a valid resource or colour instead of throwing. The role numbering
 * matches RoleDescriptions.describeRole. Type 7 has its own tag and colour but maps to
 * R.drawable.none for avatar and contest art. The name and avatar lookups also write the requested
 * code to the debug log on every call.
 */
package werewolf.display;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

public class RoleResources {
    /**
     * Covers types 0 to 6. Type 7, although describeRole knows it, falls to the default and gets
     * the unknown name.
     */
    public static int getRoleNameRes(int roleType) {
        AppLogger.d("werewolf getRoleNameRes roleType" + '=' + roleType);
        switch (roleType) {
            case 0:
                return R.string.unknown;
            case 1:
                return R.string.werewolf;
            case 2:
                return R.string.villager;
            case 3:
                return R.string.seer;
            case 4:
                return R.string.witch;
            case 5:
                return R.string.hunter;
            case 6:
                return R.string.guardian;
            default:
                return R.string.unknown;
        }
    }

    /**
     * Types 0 and 7 and any out-of-range value all return R.drawable.none, so callers always
     * receive a usable id.
     */
    public static int getRoleAvatarRes(int roleType) {
        AppLogger.d("werewolf getRoleImgOfUIFootRes roleType" + '=' + roleType);
        switch (roleType) {
            case 0:
                return R.drawable.none;
            case 1:
                return R.drawable.wolf_avatar_wolf;
            case 2:
                return R.drawable.wolf_avatar_villager;
            case 3:
                return R.drawable.wolf_avatar_seer;
            case 4:
                return R.drawable.wolf_avatar_witch;
            case 5:
                return R.drawable.wolf_avatar_hunter;
            case 6:
                return R.drawable.wolf_avatar_guardian;
            case 7:
                return R.drawable.none;
            default:
                return R.drawable.none;
        }
    }

    /**
     * Only type 1 depends on isWin, which chooses between two drawables. Every other type returns
     * one image whatever the flag says.
     */
    public static int getContestResultRes(int roleType, boolean isWin) {
        switch (roleType) {
            case 0:
                return R.drawable.none;
            // Both branches return, so case 1 can never fall through into case 2.
            case 1:
                if (isWin) {
                    return R.drawable.werewolf_contest_result_wolf;
                } else {
                    return R.drawable.werewolf_contest_result_wolf2;
                }

            case 2:
                return R.drawable.werewolf_contest_result_villager;
            case 3:
                return R.drawable.werewolf_contest_result_seer;
            case 4:
                return R.drawable.werewolf_contest_result_witch;
            case 5:
                return R.drawable.werewolf_contest_result_hunter;
            case 6:
                return R.drawable.werewolf_contest_result_guardian;
            case 7:
                return R.drawable.none;
            default:
                return R.drawable.none;
        }
    }

    /**
     * Unlike getContestResultRes, type 2 gets R.drawable.none here, along with 0, 7 and unlisted
     * types.
     */
    public static int getContestImageRes(int roleType) {
        switch (roleType) {
            case 0:
                return R.drawable.none;
            case 1:
                return R.drawable.werewolf_img_contest_wolf;
            case 2:
                return R.drawable.none;
            case 3:
                return R.drawable.werewolf_img_contest_seer;
            case 4:
                return R.drawable.werewolf_img_contest_witch;
            case 5:
                return R.drawable.werewolf_img_contest_hunter;
            case 6:
                return R.drawable.werewolf_img_contest_guardian;
            case 7:
                return R.drawable.none;
            default:
                return R.drawable.none;
        }
    }

    /**
     * The only lookup in this class with a distinct image for type 7. Unlisted types share the
     * type-0 tag.
     */
    public static int getRoleTagRes(int roleType) {
        switch (roleType) {
            case 0:
                return R.drawable.wolf_unknown_tag;
            case 1:
                return R.drawable.wolf_wolf_tag;
            case 2:
                return R.drawable.wolf_villager_tag;
            case 3:
                return R.drawable.wolf_seer_tag;
            case 4:
                return R.drawable.wolf_witch_tag;
            case 5:
                return R.drawable.wolf_hunter_tag;
            case 6:
                return R.drawable.wolf_guardian_tag;
            case 7:
                return R.drawable.wolf_goodman_tag;
            default:
                return R.drawable.wolf_unknown_tag;
        }
    }

    /**
     * Returns colour ints with a 0xFF alpha byte, not resource ids, so callers use them directly.
     * Codes 8 to 10 are accepted beyond the role types. Code 8 repeats the type-3 value, 9 and 10
     * share one value, and any unlisted code returns the same value as 0.
     */
    public static int getRoleColor(int roleType) {
        switch (roleType) {
            case 0:
                return 0xFF000000;
            case 1:
                return 0xFFCD4F38;
            case 2:
                return 0xFF4B4BAF;
            case 3:
                return 0xFFD89D1F;
            case 4:
                return 0xFF672B9E;
            case 5:
                return 0xFF36A586;
            case 6:
                return 0xFFC96F3F;
            case 7:
                return 0xFF5B462E;
            case 8:
                return 0xFFD89D1F;
            case 9:
                return 0xFFC18410;
            case 10:
                return 0xFFC18410;
            default:
                return 0xFF000000;
        }
    }

    /**
     * Keyed by action code, as in RoleDescriptions.describeAction, not by role type. Codes 0 and 8
     * and any unlisted action return R.string.common_none. The cases are not in numeric order, so
     * check every label before adding one.
     */
    public static int getOperationNameRes(int action) {
        switch (action) {
            case 1:
                return R.string.werewolf_operation_kill;
            case 2:
                return R.string.werewolf_operation_check;
            case 5:
                return R.string.werewolf_operation_shot;
            case 4:
                return R.string.werewolf_operation_poison;
            case 6:
                return R.string.werewolf_operation_vote;
            case 3:
                return R.string.werewolf_operation_save;
            case 9:
                return R.string.werewolf_operation_vote_police;
            case 7:
                return R.string.werewolf_operation_guard;
            case 10:
                return R.string.werewolf_operation_give_badge;
            default:
                return R.string.common_none;
        }
    }
}
