/*
 * Queries the random-match count, and reports whether the masked ball is busy by inverting an idle
 * flag.
 */
package api.cpp.request;

import booter.AppBootstrap;

public class RandomMatchRequest {
    public static void queryRandomMatchCount(){
        AppBootstrap.requestWithParams("queryRandomMatchCount",null);
    }

    public static boolean isMaskedBallBusy(){
        return !Boolean.valueOf(AppBootstrap.requestWithParams("maskedBallIsIdle",null));
    }
}
