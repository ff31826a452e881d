/*
 * Holds a paused flag and provides empty pause and resume hooks for subclasses to override.
 */
package com.velmeria.video.base;

public class CaptureControl {
    protected boolean paused = false;

    public boolean isPaused(){
        return paused;
    }

    public void pause(){

    }
    public void resume(){

    }
}
