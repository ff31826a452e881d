/*
 * Serializable model of one voice phrase: display name, resource file name, and two flags for
 * whether it is playing and whether it needs initial playback setup.
 */
package chatroom.core.model;

import java.io.Serializable;

public class RoomVoiceModel implements Serializable{
    /**
     * Has no setter or getter here, so it stays 0 and appears only in toString.
     */
    private int mId;
    /** 短语名称 */
    private String mVoiceName;
    /** 资源名称 */
    private String mFileName;
    /** 是否正在播放 */
    private boolean mIsPlay;
    /** 是否需要初始化播放 */
    private boolean mIsInit;

    public String getVoiceName() {
        return mVoiceName;
    }

    public void setVoiceName(String voiceName) {
        mVoiceName = voiceName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * Both flags start false and change only through setPlay and setInit.
     */
    public boolean isPlay() {
        return mIsPlay;
    }

    public void setPlay(boolean play) {
        mIsPlay = play;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public void setInit(boolean init) {
        mIsInit = init;
    }

    @Override
    public String toString() {
        return "RoomVoiceModel{" +
                "mId=" + mId +
                ", mVoiceName='" + mVoiceName + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mIsPlay=" + mIsPlay +
                ", mIsInit=" + mIsInit +
                '}';
    }
}
