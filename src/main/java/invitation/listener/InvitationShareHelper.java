/*
 * Produces a shortened share link for an invite code and hands it to a callback. When no code is
 * given, it first fetches one from InviteApi and continues on the same path. Before the URL is
 * built, the params map gets the share channel and invite code. The URL is then shortened on the
 * common thread, and the callback only fires for a non-empty result.
 */
package invitation.listener;

import android.text.TextUtils;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.InviteApi;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import share.InviteCodeProvider;

import java.util.HashMap;

public class InvitationShareHelper {

    public static void share(int channel, final Callback<String> callback, final HashMap<String, Object> params, String inviteCode) {
        // Only null triggers a fetch; an empty code is used as is.
        if(inviteCode == null) {
            // No code yet: fetch one first, then build the share link
            InviteApi.getInviteCode(channel, (apiResult2) -> onInviteCodeFetched(params, channel, callback, apiResult2));
        } else {
            if (params != null) {
                params.put("share_channel", channel);
                params.put("invite_code", inviteCode);
            }
            dispatchShareText(buildShareUrl(inviteCode, params), callback);
        }
    }

    private static void onInviteCodeFetched(HashMap params, int channel, Callback callback, ApiResult2 apiResult2) {
        // The fetched result's data is cast to String and used as the invite code; the rest
        // mirrors the branch in share that already has a code.
        String inviteCode = (String) apiResult2.getData();
        if (params != null) {
            params.put("share_channel", channel);
            params.put("invite_code", inviteCode);
        }
        dispatchShareText(buildShareUrl(inviteCode, params), callback);
    }

    public static String buildShareUrl(String inviteCode, HashMap<String, Object> params) {
        return InviteCodeProvider.getSpecialInviteUrl(inviteCode, params);
    }
    
    private static void dispatchShareText(final String text, final Callback<String> callback){
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Shortening runs on the common thread, so the callback is invoked there, not on
                // the caller's thread. When the shortened URL is null or empty, the callback is
                // never called.
                String url = CommonWebApi.shortenUrl(text);
                if (!TextUtils.isEmpty(url)){
                    callback.onCallback(0,0,url);
                }
            }
        });
    }
}
