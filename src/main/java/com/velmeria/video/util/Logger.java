/*
 * Static log calls at five levels, each forwarding the message unchanged to the matching
 * VideoPortJni method.
 */
package com.velmeria.video.util;

import com.velmeria.video.VideoPortJni;

public class Logger {

	public static void error(String log) {
        VideoPortJni.LogError(log);
    }
	
	public static void warning(String log) {
		VideoPortJni.LogWarning(log);
    }
	
	public static void info(String log) {
		VideoPortJni.LogInfo(log);
    }
	
	public static void debug(String log) {
		VideoPortJni.LogDebug(log);
    }
	
	public static void fine(String log) {
		VideoPortJni.LogFine(log);
	}
}
