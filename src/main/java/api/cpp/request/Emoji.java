/*
 * Requests the emoji list, passing null parameters to AppBootstrap.requestWithParams.
 */
package api.cpp.request;

import booter.AppBootstrap;

/**
 * 表情API
 */
public class Emoji {

    public static void getEmojiList() {
        AppBootstrap.requestWithParams("getEmojiList", null);
    }
}
