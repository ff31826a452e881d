/*
 * Turns numeric game codes into fixed readable labels for players, seats, stages, actions, role
 * types, speech states, death causes and music cues. Each describe method is a switch that returns
 * a constant string, with a catch-all label for codes it does not list. The stage, action, role
 * and speech labels also show the code in parentheses. describeSeat looks a seat up in the game
 * and passes the result to describePlayer, which uses describeRole for the role part.
 */
package werewolf.display;

import java.util.Locale;

import werewolf.game.WerewolfGame;
import werewolf.model.PlayerStats;
import werewolf.role.Role;

public class RoleDescriptions {
    public static String describePlayer(Role role) {
        if (role == null) return "[0]@0 (未知)";
        PlayerStats user = role.getWolfUser();
        if (user == null) return "[0]@0 (未知)";
        return String.format(Locale.getDefault(), "[%d]@%d (%s)", user.getPlayerId(), role.getSeat(), describeRole(role.getRoleType()));
    }

    /**
     * The null-game check runs before the seat-0 check, so a null game with seat 0 returns the
     * error label with [0] rather than the placeholder. Any other seat goes to game.getPlayer, and
     * describePlayer absorbs a null result.
     */
    public static String describeSeat(int seat, WerewolfGame game) {
        if (game == null) return "[" + seat + "]错误成员";
        if (seat == 0 ) return "[0]@0 (未知)";
        return describePlayer(game.getPlayer(seat));
    }

    /**
     * These are the same stage ids that Role.createRole switches on, except 101 and 102, which
     * createRole maps to InactiveRole. Ids 6, 7, 12 to 100 and anything above 105 fall to the
     * error label, which prints -1 instead of the id passed in.
     */
    public static String describeStage(int stage) {
        switch (stage) {
            case 0:
                return "[阶段]未知(0)";
            case 1:
                return "[阶段]狼人技能(1)";
            case 2:
                return "[阶段]预言家技能(2)";
            case 3:
                return "[阶段]女巫技能(3)";
            case 4:
                return "[阶段]轮流发言(4)";
            case 5:
                return "[阶段]投票(5)";
            case 8:
                return "[阶段]竞选警长(8)";
            case 9:
                return "[阶段]警长轮流发言(9)";
            case 10:
                return "[阶段]警长投票(10)";
            case 11:
                return "[阶段]守卫技能(11)";
            case 101:
                return "[阶段]天黑了(101)";
            case 102:
                return "[阶段]天亮了(102)";
            case 103:
                return "[阶段]抢身份(103)";
            case 104:
                return "[阶段]猎人技能(104)";
            case 105:
                return "[阶段]交警徽(105)";
            default:
                return "[阶段]错误(-1)";
        }

    }

    /**
     * Action codes 0 to 10 are labelled. Any other value, negatives included, gets the error
     * label, which shows -1 rather than the real code.
     */
    public static String describeAction(int action) {
        switch (action) {
            case 0:
                return "[操作]放弃(0)";
            case 1:
                return "[操作]刀(1)";
            case 2:
                return "[操作]验(2)";
            case 3:
                return "[操作]救(3)";
            case 4:
                return "[操作]毒(4)";
            case 5:
                return "[操作]射(5)";
            case 6:
                return "[操作]投票(6)";
            case 7:
                return "[操作]守(7)";
            case 8:
                return "[操作]竞选(8)";
            case 9:
                return "[操作]选警长(9)";
            case 10:
                return "[操作]交警徽(10)";
            default:
                return "[操作]错误(-1)";
        }
    }

    /**
     * Role types 0 to 7, with 0 meaning unknown. RoleResources uses the same numbering, and any
     * other value gets the error label.
     */
    public static String describeRole(int role) {
        switch (role) {
            case 1:
                return "狼人(1)";
            case 2:
                return "村民(2)";
            case 3:
                return "预言家(3)";
            case 4:
                return "女巫(4)";
            case 5:
                return "猎人(5)";
            case 6:
                return "守卫(6)";
            case 7:
                return "好人(7)";
            case 0:
                return "未知(0)";
            default:
                return "错误(-1)";
        }
    }

    /**
     * Only 0 and 1 are known speech states. Here the fallback reads as unknown rather than error.
     */
    public static String describeSpeech(int speech) {
        switch (speech) {
            case 0:
                return "发言(0)";
            case 1:
                return "禁言(1)";
            default:
                return "未知(-1)";
        }
    }

    /**
     * Death labels carry no code, so two different unlisted causes print identically.
     */
    public static String describeDeath(int death) {
        switch (death) {
            case 0:
                return "[死亡]刀死";
            case 1:
                return "[死亡]天亮";
            case 2:
                return "[死亡]投票";
            case 3:
                return "[死亡]射死";
            case 4:
                return "[死亡]游戏结束";
            case 5:
                return "[死亡]重新连接";
            default:
                return "[死亡]错误";
        }
    }

    /**
     * Music cue ids are sparse: 6, 8 and 13 have no label and print the unknown cue, as does
     * anything above 18 or below 1.
     */
    public static String describeMusic(int music) {
        switch (music) {
            case 1:
                return "[音乐]天黑";
            case 2:
                return "[音乐]狼人睁眼";
            case 3:
                return "[音乐]预言家睁眼";
            case 4:
                return "[音乐]狼人杀人";
            case 5:
                return "[音乐]女巫睁眼";
            case 7:
                return "[音乐]天亮";
            case 9:
                return "[音乐]平安夜";
            case 10:
                return "[音乐]开始投票";
            case 11:
                return "[音乐]好人胜利";
            case 12:
                return "[音乐]狼人胜利";
            case 14:
                return "[音乐]游戏开始";
            case 15:
                return "[音乐]女巫用药";
            case 16:
                return "[音乐]跳过";
            case 17:
                return "[音乐]守卫守人";
            case 18:
                return "[音乐]竞选警长";
            default:
                return "[音乐]未知";
        }
    }
}
