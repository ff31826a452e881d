/*
 * Each static method turns one media action into a named command for
 * AppBootstrap.requestWithParams: opening and closing the media session, playing, pausing,
 * resuming and stopping music, setting music volume, and running an audio recording. Methods
 * without arguments pass null instead of a map, and the others build a fresh HashMap with
 * underscore-prefixed keys. Nothing is stored here, so the order of start, pause, resume and stop
 * is left to whatever receives the commands.
 */
package api.cpp.request;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

public class IndMediaRequest {

    public static void startIndMedia(){
        AppBootstrap.requestWithParams("startIndMedia",null);
    }

    public static void stopIndMedia(){
        AppBootstrap.requestWithParams("stopIndMedia",null);
    }

    public static void startIndMusic(String musicPath) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_musicPath", musicPath);
        AppBootstrap.requestWithParams("startIndMusic", inMap);
    }

    public static void pauseIndMusic() {
        AppBootstrap.requestWithParams("pauseIndMusic",null);
    }

    public static void resumeIndMusic() {
        AppBootstrap.requestWithParams("resumeIndMusic",null);
    }

    public static void stopIndMusic() {
        AppBootstrap.requestWithParams("stopIndMusic",null);
    }

    public static void setIndMusicVolume(int volume){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_volume", volume);
        // The command name here is indMusicVolume, not the method name, and the int volume is
        // passed on without any range check.
        AppBootstrap.requestWithParams("indMusicVolume", inMap);
    }

    public static void startIndAudioRecord(String path,String attachMp3Path,int time){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_path", path);
        inMap.put("_attachMp3Path", attachMp3Path);
        inMap.put("_time", time);
        AppBootstrap.requestWithParams("startIndAudioRecord", inMap);
    }

    public static void pauseIndAudioRecord(){
        AppBootstrap.requestWithParams("pauseIndAudioRecord",null);
    }

    public static void resumeIndAudioRecord(){
        AppBootstrap.requestWithParams("resumeIndAudioRecord",null);
    }

    public static void stopIndAudioRecord(){
        AppBootstrap.requestWithParams("stopIndAudioRecord",null);
    }
}
