/*
 * Declares the listener contract for chat-room music events as void callbacks that an implementer
 * must supply in full. Most callbacks whose names begin with onSelf carry a leading int result,
 * and the onMember ones report changes made by others. The music id type differs from callback to
 * callback: String, long or int. Implementers therefore must convert ids before they compare them
 * or look them up.
 */
package chatroom.music.playback;

import chatroom.music.model.MusicExtraInfo;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.model.PlayInfo;

import java.util.List;

public interface PlaylistCallback {
    void onSelfCloseMusicMode(int result);

    void onSelfOpenMusicMode(int result, int mode);

    void onSelfDelMusic(int result, int opType, int count);

    /**
     * Delivers the whole list together with order, power, per-role maximums and the room id in one
     * call, so an implementer can refresh all of these at once.
     */
    void onSelfGetMusicList(int result, int order, int power, int userMax, int adminMax, int roomId,
                            List<MusicItem> musicList);

    void onSelfStartMusic(int result, int opType, String musicId);

    /**
     * isDelAll is passed as an int, not a boolean.
     */
    void onMemberMusicListChange(int result, int isDelAll, List<MusicItem> musicList);

    void onMemberStartMusic(int result, long musicId);

    void onSelfDemandMusic(int result, String musicId);

    void onSelfStartLocalMusic(int result, String musicId, int musicTime);

    void onMusicDemand(int userId, String musicId, String musicName, String musicArtist);

    /**
     * Carries the starting track and the following track as two parallel groups of user id, music
     * id, name and artist.
     */
    void onMemberMusicBegin(int userId, String musicId, String musicName, String musicArtist,
                            int nextUserId, String nextMusicId, String nextMusicName, String nextMusicArtist);

    void onSelfGetDemandList(int result, List<MusicExtraInfo> demandList);

    /**
     * The only callback here that takes a boolean flag together with a whole PlayInfo.
     */
    void onMemberMusicStart(int result, boolean isReconnect, PlayInfo playInfo);

    void onMusicPrepare(long musicId);

    void onSelfMusicLyric(String firstLyric, String secondLyric);

    void onSelfNextMusic(int result);

    void onSelfMusicTime(int curTime, int totalTime);

    void onSelfPlayShareMusic(int result, int shareRoomId, int musicId);

    void onMemberPauseMusic(int result, long musicId);

    void onMemberMusicEnd(int userId, String musicId);

    void onGetMusicShareList(int result, List<MusicShareInfo> list);

    void onSelfStopMusic(int result);

    void onSelfAddMusic(int result, int count);

    void onMemberResumeMusic(int result, long musicId);

    void onSelfStopLocalMusic(int result);

    void onSelfPlayMusic(int result, int musicId);

    void onSelfTopMusic(int result, long musicId);

    void onSelfSeekMusic(int result);

    void onMusicModeChanged(int modeType, int optType);

    void onSelfPauseMusic(int result);

    void onMemberMusicVoiceChg(int result, int volume);

    void onMusicEnd(int reason);

    void onSelfSaveMusicPlayOrder(int result, int order);

    void onMemberMusicPause(int result);

    void onMemberMusicOrderChg(int result, int order);

    void onMemberMusicResume(int result);

    void onSelfSetMusicPower(int result, int power);

    void onMemberShareMusicCnt(int shareRoomCnt);

    void onMemberMusicPowerChg(int result, int power);
}
