/*
 * Groups a fixed set of gift ids and the places a gift can be sent from, each place carrying the
 * integer code that getCode returns.
 */
package gift.model;

public class GiftConstants {

    public static final class GiftIds {
        public static final int[] IDS = {1001, 1002, 1003, 1004, 1005};
    }

    /**
     * Compare or send getCode(), not ordinal(). The two match in declaration order only up to
     * FROM_BECKON and differ for every constant after it.
     */
    public enum GiftSource {
        DEFAULT(0),                     // 默认
        FROM_PROFILE(1),                // 个人主页
        FROM_QUICK_MENU(2),
        FROM_ROOM_USER_AVATAR(3),
        FROM_ROOM_USER_LIST(4),
        FROM_RANDOM_MATCH_MORE(5),
        FROM_RANDOM_MATCH_SINGLE(6),
        FROM_CALL(7),
        FROM_GROUP_VOICE(8),
        FROM_MUSIC_ROOM(9),
        FROM_THUMB_UP_FLOWER(10),
        FROM_MOMENT_REWARD(11),
        FROM_CHAT_GIFT(12),             // 聊天送礼
        FROM_WEREWOLF(13),
        FROM_DRAW_GUESS(14),
        FROM_BROWSER(15),               // 浏览器礼物
        FROM_TUTOR(16),
        FROM_BECKON(17),
        FROM_BECKO(17),
        FROM_PET(18),
        FROM_PET_GIVE_RETURN(19),    // PET礼物送还
        FROM_ROOM_FUNCTION_BAR(20),     //房间扩展栏
        FROM_CHAT_APPRENTICE(21),
        FROM_RECOMMEND_PEOPLE(22),
        FROM_RECOMMEND_PEOPLE_RETURN(23);

        private int code;

        GiftSource(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
