/*
 * Turns JSON payloads from music chat-room events into typed values and forwards them to one
 * shared PlaylistCallback. Each public static entry point takes a result code and a JSON string,
 * reads the fields its event needs, and calls the matching callback method. Some entry points
 * ignore the string and forward only the code. List events build their items through private
 * helpers that catch their own errors and return null, so a bad entry is dropped while the rest go
 * through. If the top-level parse or a required field fails, the exception is printed and the
 * callback is not called.
 */
package api.cpp.response;

import chatroom.music.model.MusicExtraInfo;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicShareInfo;
import chatroom.music.model.PlayInfo;
import chatroom.music.playback.MusicEventHandler;
import chatroom.music.playback.PlaylistCallback;
import common.music.scan.MusicCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers invoke the entry points by name without an instance, and
 * every call reaches the same receiver.
 */
public class ChatRoomMusicResponse {
    /**
     * Shared receiver for every entry point, created when the class loads. It is not final, so
     * each entry point checks it for null. When it is null the payload is still parsed, and delete
     * results still touch MusicCache, but nothing is forwarded.
     */
    private static PlaylistCallback sIChatRoomMusicResponse = new MusicEventHandler();


    public static void onSelfOpenMusicMode(int code, String data) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _mode is required. getInt throws if it is absent or not numeric, and then the
            // handler never hears of this result.
            int mode = jsonObject.getInt("_mode");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfOpenMusicMode(code, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfCloseMusicMode(int code, String data) {
        // Only the code is forwarded and data is never read, so a null or empty payload makes no
        // difference here.
        if (null != sIChatRoomMusicResponse) {
            sIChatRoomMusicResponse.onSelfCloseMusicMode(code);
        }
    }

    public static void onSelfDemandMusic(int code, String data) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as a string here, whereas onSelfPlayMusic reads the same key as an
            // int.
            String musicName = jsonObject.getString("_musicID");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfDemandMusic(code, musicName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfNextMusic(int code, String data) {
        if (null != sIChatRoomMusicResponse) {
            sIChatRoomMusicResponse.onSelfNextMusic(code);
        }
    }

    public static void onSelfGetDemandList(int code, String data) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(data);

            List<MusicExtraInfo> musicList = new ArrayList<>();
            // getJSONArray throws when _demandList is absent or not an array, which skips the
            // callback entirely. An empty array instead yields an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("_demandList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes getJSONObject throw and aborts the whole method.
                    // An object with a missing field only makes the helper return null, and that
                    // entry is skipped. For example, three entries where the middle one lacks
                    // _musicName give a list of two.
                    JSONObject object = jsonArray.getJSONObject(i);
                    MusicExtraInfo musicInfo = jsonToDemandMusicInfo(object);
                    if (musicInfo != null) {
                        musicList.add(musicInfo);
                    }
                }
            }

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfGetDemandList(code, musicList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfAddMusic(int code, String data) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(data);
            int count = 0;
            // Only the length of _list is used and its elements are never read. Three entries
            // forward a count of 3, and an absent _list throws and skips the callback.
            JSONArray array = jsonObject.getJSONArray("_list");
            if (null != array) {
                count = array.length();
            }
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfAddMusic(code, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfPlayMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as an int here.
            int dataId = jsonObject.getInt("_musicID");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfPlayMusic(code, dataId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfPauseMusic(int code, String data) {
        if (null != sIChatRoomMusicResponse) {
            sIChatRoomMusicResponse.onSelfPauseMusic(code);
        }
    }

    public static void onSelfDelMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _opType is read before the list, so a payload without it throws before any cache
            // entry is removed.
            int delType = jsonObject.getInt("_opType");
            int count = 0;
            JSONArray array = jsonObject.getJSONArray("_list");
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Each element's music_id is removed from MusicCache before the handler runs.
                    // A failure in one element is caught inside the helper, so the loop goes on to
                    // the next.
                    jsonToDemandDeletePlayMusic(object);
                }
                // The count is the array length, not the number of successful removals. With three
                // entries where one lacks music_id, two ids are removed and the count is still 3.
                count = array.length();
            }
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfDelMusic(code, delType, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfStartMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int opType = jsonObject.getInt("_opType");
            // Here _musicID is read as a string, next to a required int _opType.
            String musicID = jsonObject.getString("_musicID");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfStartMusic(code, opType, musicID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfGetMusicList(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            List<MusicItem> versionList = new ArrayList<>();
            // All six header fields are required. If any one is missing, the whole list is lost
            // and the callback is skipped.
            int order = jsonObject.getInt("_order");
            int power = jsonObject.getInt("_power");
            int roomId = jsonObject.getInt("_roomID");
            // _topMusicID is read as a long and handed to every item built below, so all items
            // from one response carry the same value.
            long topMusicId = jsonObject.getLong("_topMusicID");
            int userMax = jsonObject.getInt("_memberMusicMax");
            int adminMax = jsonObject.getInt("_masterMusicMax");
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // i is the position in the raw array, so positions stay those of the server
                    // list even when items are dropped. With three entries and an invalid middle
                    // one, the list holds items at indexes 0 and 2.
                    MusicItem musicInfo = jsonToDemandGetMusicList(object, topMusicId, i);
                    if (musicInfo != null) {
                        versionList.add(musicInfo);
                    }
                }
            }

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfGetMusicList(code, order, power, userMax, adminMax, roomId, versionList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfPlayShareMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both ids are required ints.
            int shareRoomId = jsonObject.getInt("_shareRoomID");
            int musicId = jsonObject.getInt("_musicID");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfPlayShareMusic(code, shareRoomId, musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberShareMusicCnt(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int shareRoomCnt = jsonObject.getInt("_shareRoomCnt");

            if (null != sIChatRoomMusicResponse) {
                // The code is not forwarded; only the share count reaches the handler.
                sIChatRoomMusicResponse.onMemberShareMusicCnt(shareRoomCnt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetMusicShareList(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray versionJson = jsonObject.getJSONArray("_list");
            List<MusicShareInfo> items = new ArrayList<>();
            // There is no per-element catch here, unlike the other list events. One element
            // missing any of the five keys throws, discards the whole list, and skips the
            // callback.
            for (int i = 0; i < versionJson.length(); i++) {
                JSONObject object = versionJson.getJSONObject(i);
                MusicShareInfo item = new MusicShareInfo();
                // Keys map to setters exactly as written: room_name fills the cover URL field,
                // music_name the title, play_name the artist, play_id the mode and room_id the
                // user id. Change both sides together.
                item.setCoverUrl(object.getString("room_name"));
                item.setTitle(object.getString("music_name"));
                item.setArtist(object.getString("play_name"));
                item.setMode(object.getInt("play_id"));
                item.setUserId(object.getInt("room_id"));
                items.add(item);
            }

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onGetMusicShareList(code, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfSaveMusicPlayOrder(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _order is a required int, forwarded unchanged.
            int order = jsonObject.getInt("_order");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfSaveMusicPlayOrder(code, order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfSetMusicPower(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _power is a required int, forwarded unchanged.
            int power = jsonObject.getInt("_power");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfSetMusicPower(code, power);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfTopMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as a long here.
            long musicID = jsonObject.getLong("_musicID");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfTopMusic(code, musicID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfStopMusic(int code, String data) {
        // Only the code is forwarded and data is never read.
        if (null != sIChatRoomMusicResponse) {
            sIChatRoomMusicResponse.onSelfStopMusic(code);
        }
    }

    public static void onSelfStartLocalMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String musicId = jsonObject.getString("_musicID");
            // _musicTime is read as an int and passed as the third argument, which this method
            // names musicType.
            int musicType = jsonObject.getInt("_musicTime");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfStartLocalMusic(code, musicId, musicType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfStopLocalMusic(int code, String data) {
        // Only the code is forwarded and data is never read.
        if (null != sIChatRoomMusicResponse) {
            sIChatRoomMusicResponse.onSelfStopLocalMusic(code);
        }
    }

    public static void onSelfMusicLyric(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both lyric strings are required, so a payload carrying only _firstLyric skips the
            // update. The code is not forwarded.
            String firstLyric = jsonObject.getString("_firstLyric");
            String secondLyric = jsonObject.getString("_secondLyric");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfMusicLyric(firstLyric, secondLyric);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfMusicTime(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Both times are required ints. Only these two values reach the handler, not the code.
            int curTime = jsonObject.getInt("_curTime");
            int totalTime = jsonObject.getInt("_totalTime");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfMusicTime(curTime, totalTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSelfSeekMusic(int code, String data) {
        try {
            // The object is built only to check that data is valid JSON and none of its fields are
            // read. A parse failure skips the callback.
            JSONObject jsonObject = new JSONObject(data);
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onSelfSeekMusic(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMusicEnd(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _reason is forwarded as the only argument; the code is dropped.
            int musicStatus = jsonObject.getInt("_reason");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMusicEnd(musicStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMusicPrepare(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as an int and forwarded without the code.
            int musicId = jsonObject.getInt("_musicID");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMusicPrepare(musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMusicModeChanged(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _modeType and _optType are both required. Only these two values are forwarded.
            int musicType = jsonObject.getInt("_modeType");
            int optType = jsonObject.getInt("_optType");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMusicModeChanged(musicType, optType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMusicDemand(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // All four fields are required, and they are forwarded without the code.
            int userId = jsonObject.getInt("_userID");
            String musicIdStart = jsonObject.getString("_musicID");
            String musicNameStart = jsonObject.getString("_musicName");
            String musicArtistStart = jsonObject.getString("_musicArtist");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMusicDemand(userId, musicIdStart, musicNameStart, musicArtistStart);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicBegin(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int userId = jsonObject.getInt("_userID");
            String musicIdStart = jsonObject.getString("_musicID");
            String musicNameStart = jsonObject.getString("_musicName");
            String musicArtistStart = jsonObject.getString("_musicArtist");
            // All eight fields are required. If the next-song fields are absent, the current
            // song's begin event is lost as well.
            int nextUserId = jsonObject.getInt("_nextUserID");
            String musicIdEnd = jsonObject.getString("_nextMusicID");
            String musicNameEnd = jsonObject.getString("_nextMusicName");
            String musicArtistEnd = jsonObject.getString("_nextMusicArtist");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicBegin(userId, musicIdStart, musicNameStart, musicArtistStart, nextUserId, musicIdEnd, musicNameEnd, musicArtistEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicListChange(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _isDelAll is a required int. It is read before the list, so if it is missing the
            // list is never parsed.
            int isDelAll = jsonObject.getInt("_isDelAll");

            List<MusicItem> musicList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Entries the helper rejects are dropped, and the remaining items keep the
                    // server order.
                    MusicItem musicInfo = jsonToMemberMusicListChange(object);
                    if (musicInfo != null) {
                        musicList.add(musicInfo);
                    }
                }
            }

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicListChange(code, isDelAll, musicList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberStartMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as a long here.
            long musicId = jsonObject.getLong("_musicID");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberStartMusic(code, musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicStart(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _isReconnect is optional and defaults to false when absent.
            boolean isReconnected = jsonObject.optBoolean("_isReconnect", false);

            PlayInfo songInfo = new PlayInfo();
            // _musicID, _musicName and _playID are required. The opt calls below give 0 when their
            // key is absent, so those fields never block the event.
            songInfo.setMusicId(jsonObject.getLong("_musicID"));
            songInfo.setTitle(jsonObject.getString("_musicName"));
            songInfo.setMode(jsonObject.getInt("_playID"));
            songInfo.setPlaying(jsonObject.optInt("_musicPlayState"));
            songInfo.setHeat(jsonObject.optInt("_shareRoomCnt"));
            // Keys reach setters as written: _duration fills the state and _volume fills the
            // duration, so keep both sides in step when editing.
            songInfo.setState(jsonObject.optInt("_duration"));
            songInfo.setUserId(jsonObject.optInt("_roomID"));
            songInfo.setDuration(jsonObject.optInt("_volume"));

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicStart(code, isReconnected, songInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicOrderChg(int code, String data) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _order is a required int, forwarded with the code.
            int order1 = jsonObject.getInt("_order");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicOrderChg(code, order1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberPauseMusic(int code, String data) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as a long here.
            long musicId = jsonObject.getLong("_musicID");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberPauseMusic(code, musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicPause(int code, String data) {
        try {
            // data is never read. The try only catches whatever the handler itself throws.
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicPause(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberResumeMusic(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _musicID is read as a long here.
            long musicId = jsonObject.getLong("_musicID");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberResumeMusic(code, musicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicResume(int code, String data) {
        try {
            // data is never read. The try only catches whatever the handler itself throws.
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicResume(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicPowerChg(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // _power is a required int, forwarded with the code.
            int power = jsonObject.getInt("_power");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicPowerChg(code, power);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onMemberMusicEnd(int code, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int userId = jsonObject.getInt("_userID");
            // _musicID is read as a string here, and the code is not forwarded.
            String musicIdEnd = jsonObject.getString("_musicID");

            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicEnd(userId, musicIdEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null object or when any field is missing or mistyped. The item is
     * assigned only after all four setters have run, so callers never receive a half-filled entry.
     */
    private static MusicExtraInfo jsonToDemandMusicInfo(JSONObject object) {
        if (null == object) {
            return null;
        }

        MusicExtraInfo item = null;
        try {
            MusicExtraInfo info = new MusicExtraInfo();

            // Keys map to setters as written: _userID to song type, _musicID to lyrics type,
            // _musicName to cover URL and _musicArtist to lyric URL.
            info.setSongType(object.getInt("_userID"));
            info.setLyricsType(object.getInt("_musicID"));
            info.setCoverUrl(object.getString("_musicName"));
            info.setLyricUrl(object.getString("_musicArtist"));
            item = info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    private static void jsonToDemandDeletePlayMusic(JSONObject musicObject) {
        if (null == musicObject) {
            return;
        }

        try {
            // music_id is read as a long. A failure is printed, not rethrown, so the caller's loop
            // and count are unaffected.
            MusicCache.removeName(musicObject.getLong("music_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null object or when play_id, music_id or music_name fails. index and
     * topMusicId come from the caller and cannot fail.
     */
    private static MusicItem jsonToDemandGetMusicList(JSONObject object, long topMusicId, int index) {
        if (null == object) {
            return null;
        }

        MusicItem item = null;
        try {
            MusicItem info = new MusicItem();

            info.setType(object.getInt("play_id"));
            info.setMusicId(object.getLong("music_id"));
            // 列表中的下标
            info.setPlayStatus(index);
            info.setTitle(object.getString("music_name"));

            // 置顶歌曲ID
            info.setShareUserId(topMusicId);
            item = info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Returns null for a null object or any failed field, so the caller drops that entry.
     */
    private static MusicItem jsonToMemberMusicListChange(JSONObject object) {
        if (null == object) {
            return null;
        }

        MusicItem item = null;
        try {
            MusicItem info = new MusicItem();

            info.setType(object.getInt("play_id"));
            info.setMusicId(object.getLong("music_id"));
            info.setTitle(object.getString("music_name"));
            // before_order is stored through setShareCount and after_order through setFromType.
            info.setShareCount(object.getInt("before_order"));
            info.setFromType(object.getInt("after_order"));
            item = info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    public static void onMemberMusicVoiceChg(int code, String data) {
        try {
            int plugState;
            JSONObject jsonObject = new JSONObject(data);
            // optInt yields 0 when _volume is absent or not numeric, so the handler still runs
            // with 0 instead of being skipped.
            plugState = jsonObject.optInt("_volume");
            if (null != sIChatRoomMusicResponse) {
                sIChatRoomMusicResponse.onMemberMusicVoiceChg(code, plugState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
