/*
 * Keeps the signed-in user's unsent chat drafts in memory, mirrored in a database table, and
 * merges them into the conversation list as placeholder rows. Drafts are indexed by peer id and
 * draft type in draftMap, which rebuildIndex regenerates from the drafts list, so the two must
 * change together. load has to run before lookups, because findDraft, mergeDrafts and
 * getLatestTime read only memory. Saves and removals write the table and then post one change
 * message. Mention ranges travel with a draft as JSON in its extra info.
 */
package message.manager;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import chatroom.core.manager.MentionHelper;
import chatroom.core.model.MentionRange;
import database.FunctionDb;
import database.group.DraftBoxTable;
import message.data.DraftEntity;
import message.data.Message2;
import message.data.TeamRankData;
import message.list.ImageItem;
import message.list.MessageListItem;
import message.list.ReferItem;
import message.list.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftBoxManager {

    /**
     * Source list of drafts; draftMap is an index over it and holds only entries present here.
     */
    private static List<DraftEntity> drafts = new ArrayList<>();
    // key: targetId + "_" + type
    private static Map<String, DraftEntity> draftMap = new HashMap<>();

    public static List<DraftEntity> getDrafts() {
        return drafts;
    }

    /**
     * Returns true as soon as a draft exists and the field is non-null. The text is filled in
     * later, first on the common thread and then on the UI thread, so the field may still be empty
     * when this returns. The keyboard is shown at once.
     */
    public static boolean showDraft(final EditText editText, int type, int targetId) {
        final DraftEntity draft = DraftBoxManager.findDraft(type, targetId);
        if (draft != null && editText != null) {
            Dispatcher.runOnCommonThread(() -> fillDraft(draft, editText));

            ActivityHelper.showSoftInput(editText.getContext(), editText);

            return true;
        }
        return false;
    }

    /**
     * Builds the styled draft off the UI thread: mention ranges from the extra info become colored
     * spans, and emoji codes become small images. When buildMentionText yields null, the plain
     * text goes through emoji parsing instead.
     */
    private static void fillDraft(DraftEntity draft, final EditText editText) {
        final String text = draft.getMsg();
        SpannableString spannableString = MentionHelper.buildMentionText(
                text,
                referFromJson(draft.getExtInfo()),
                -236169,
                -16777216
        );
        final SpannableStringBuilder spannable;
        if (spannableString != null){
            spannable = ParseIOSEmoji.getContainFaceString(
                    AppUtils.getContext(), spannableString,
                    ParseIOSEmoji.EmojiType.SMALL);
        }else {
            spannable = ParseIOSEmoji.getContainFaceString(
                    AppUtils.getContext(), text, ParseIOSEmoji.EmojiType.SMALL);
        }

        // An EditText must be touched on the UI thread, so the finished text is posted there.
        Dispatcher.runOnUiThread(()-> setDraftText(editText, spannable));
    }

    private static void setDraftText(EditText editText, SpannableStringBuilder spannable) {
        editText.setText(spannable);
        // Places the caret after the last character so typing continues the draft.
        editText.setSelection(spannable.length());
    }

    /**
     * Replaces the in-memory cache with the master user's rows. It is synchronized on the class,
     * the same lock mergeDrafts takes, so a merge never sees a half-filled list.
     */
    public static synchronized void load() {
        AppLogger.d("DraftBoxManager load");
        DraftBoxTable table = DatabaseManager.getDataTable(FunctionDb.class,DraftBoxTable.class);
        List<DraftEntity> list = table.queryDrafts(MasterManager.getMasterId());
        drafts.clear();
        drafts.addAll(list);
        rebuildIndex();
    }

    private static void rebuildIndex() {
        // A later draft with the same peer and type overwrites an earlier one, so the map keeps
        // one entry per key.
        draftMap.clear();
        for (DraftEntity draft : drafts) {
            String key = draft.getPeerId() + "_" + draft.getType();
            draftMap.put(key, draft);
        }
    }

    public static DraftEntity findDraft(int type, int targetId) {
        // Target id comes first, then type; for example, target 42 of type 3 gives "42_3".
        String key = targetId + "_" + type;
        return draftMap.containsKey(key) ? draftMap.get(key) : null;
    }

    public static void saveDraft(int type, int targetId, String text) {
        saveDraft(type,targetId,text,null);
    }

    public static void saveDraft(int type, int targetId, String text, final String referJson) {
        // Non-positive targets are never stored, which matches toMessageItem rejecting peer ids of
        // zero or below.
        if (targetId <= 0) {
            return;
        }
        DraftBoxTable table = DatabaseManager.getDataTable(FunctionDb.class,DraftBoxTable.class);
        final DraftEntity entity = DraftBoxManager.findDraft(type, targetId);
        // Text made only of whitespace counts as empty, so it deletes the draft instead of saving
        // it.
        boolean isEmpty = TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
        if (isEmpty) {
            // When the text is empty and no draft exists, nothing happens and no change message is
            // sent.
            if (entity != null) {
                table.deleteDraft(entity);
                drafts.remove(entity);
                rebuildIndex();
                notifyChanged();
            }
        } else {
            long time = System.currentTimeMillis();
            final DraftEntity draft;
            if (entity == null) {
                draft = new DraftEntity(
                        MasterManager.getMasterId(),
                        targetId,type,text,time);

                draft.setExtInfo(referJson);
                drafts.add(draft);
                rebuildIndex();
            } else {
                // The timestamp moves only when the text really changed, so saving the same text
                // again keeps the draft's place in the time-sorted list. The refer JSON is
                // replaced either way, including with null.
                boolean textChange = !entity.getMsg().equals(text);
                entity.setMsg(text);
                if (textChange) {
                    entity.setLastUpdateTime(time);
                }
                entity.setExtInfo(referJson);
                draft = entity;
            }
            // Written on the calling thread, unlike removeDraft, which defers its delete.
            table.saveDraft(draft);
            notifyChanged();
        }
    }

    public static void removeDraft(MessageListItem removeItem) {
        if (removeItem == null) {
            return;
        }
        // Builds the key from the item's getType() and a suffix chosen by class: TextItem adds
        // "_3", ReferItem "_2" and ImageItem "_1". Any other class gets no suffix. Every stored
        // key contains an underscore, so such items never match.
        int draftType = removeItem.getType();
        String key = String.valueOf(draftType);
        if (removeItem instanceof TextItem) {
            key += "_3";
        } else if (removeItem instanceof ReferItem) {
            key += "_2";
        } else if (removeItem instanceof ImageItem) {
            key += "_1";
        }
        if (draftMap.containsKey(key)) {
            final DraftEntity draft = draftMap.get(key);
            // List and map are both updated directly here, without rebuildIndex, so each must drop
            // the same entry. The table delete runs later on the common thread, while listeners
            // are notified at once.
            drafts.remove(draft);
            draftMap.remove(key);
            Dispatcher.runOnCommonThread(() -> deleteDraft(draft));
            notifyChanged();
        }
    }

    private static void deleteDraft(DraftEntity draft) {
        DraftBoxTable table = DatabaseManager.getDataTable(FunctionDb.class,DraftBoxTable.class);
        table.deleteDraft(draft);
    }

    private static void notifyChanged() {
        // Posts the empty message 40000025 that signals a draft change.
        MessageProxy.sendEmptyMessage(40000025);
    }

    /**
     * Returns, in seconds, the later of the message's leave time and the draft's last update, or 0
     * for a null message. For example, a draft updated at 5,000,000 ms gives 5,000 s, which beats
     * a leave time of 4,000, so 5,000 is returned. With no draft, the leave time comes back
     * unchanged.
     */
    public static long getLatestTime(int type, Message2 message) {
        if (message != null) {
            DraftEntity draft = DraftBoxManager.findDraftFor(type, message);
            int leaveTime = message.getLeaveTime();
            if (draft != null) {
                // lastUpdateTime is in milliseconds and leave time is in seconds, hence the
                // division before comparing.
                int draftTime = (int) (draft.getLastUpdateTime() / 1000);
                if (draftTime > leaveTime) {
                    return draftTime;
                }
                return leaveTime;
            }
            return leaveTime;
        }

        return 0;
    }

    public static DraftEntity findDraftFor(int type, Message2 message) {
        if (message != null) {
            // TeamRankData looks its draft up by its group id, kept in score, and not by user id.
            return findDraft(type, message instanceof TeamRankData ? ((TeamRankData) message).getScore() : message.getUserId());
        }
        return null;
    }

    /**
     * Builds a fake list row with media type 0 and the time in seconds. Type 1 becomes ImageItem,
     * type 2 becomes ReferItem carrying the target as group id, and type 3 becomes TextItem; any
     * other type returns null.
     */
    public static MessageListItem toMessageItem(DraftEntity draftEntity) {
        MessageListItem listItem = null;
        if (draftEntity == null) {
            return null;
        }
        // Rows without a positive peer id produce no list item.
        if (draftEntity.getPeerId() <= 0) {
            return null;
        }
        Message2 message = new Message2();
        message.setMediaType(0);
        message.setDescription(draftEntity.getMsg());
        message.setUserId(draftEntity.getPeerId());
        // Milliseconds are converted to seconds, so the placeholder's leave time uses the same
        // unit that getLatestTime compares.
        message.setLeaveTime((int) (draftEntity.getLastUpdateTime() / 1000));
        if (draftEntity.getType() == 1) {
            listItem = new ImageItem(message);
        } else if (draftEntity.getType() == 2) {
            TeamRankData teamRankData = new TeamRankData();
            teamRankData.setMediaType(0);
            teamRankData.setDescription(draftEntity.getMsg());
            teamRankData.setGroupId(draftEntity.getPeerId());
            teamRankData.setLeaveTime((int) (draftEntity.getLastUpdateTime() / 1000));
            listItem = new ReferItem(teamRankData);
        } else if (draftEntity.getType() == 3) {
            listItem = new TextItem(message);
        }

        return listItem;
    }

    /**
     * Appends a placeholder row for each indexed draft whose key matches no row already in the
     * list, then sorts the whole list by MessageListItem's natural order. The list passed in is
     * changed in place and returned. With no drafts it comes back untouched, even when it is null.
     * Example: a TextItem whose getType() is 7 yields key "7_3", so a draft keyed "7_3" is
     * skipped, while one keyed "9_1" is added as an ImageItem.
     */
    public static List<MessageListItem> mergeDrafts(List<MessageListItem> messageList) {
        synchronized (DraftBoxManager.class) {
            if (drafts.isEmpty()) {
                return messageList;
            }
            if (messageList == null) {
                messageList = new ArrayList<>();
            }
            List<MessageListItem> copy = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            // Keys use the same scheme as removeDraft, so both match drafts the same way.
            for (MessageListItem item : messageList) {
                String key = String.valueOf(item.getType());
                if (item instanceof TextItem) {
                    key += "_3";
                } else if (item instanceof ReferItem) {
                    key += "_2";
                } else if (item instanceof ImageItem) {
                    key += "_1";
                }
                keys.add(key);
            }
            for (Map.Entry<String, DraftEntity> entry : draftMap.entrySet()) {
                // keys is a list, so each lookup scans it, and the cost grows with the number of
                // rows times the number of drafts.
                if (!keys.contains(entry.getKey())) {
                    DraftEntity draft = entry.getValue();
                    MessageListItem item = toMessageItem(draft);
                    if (item != null) {
                        copy.add(item);
                    }
                }
            }
            messageList.addAll(copy);
            Collections.sort(messageList);
        }
        return messageList;
    }

    /**
     * Writes each mention as an object with s (start), e (end), n (name) and i (id) under "refer",
     * in the given object or in a new one when it is null. With a null or empty list, the object
     * is returned as it was, without a "refer" key. A JSONException is only printed, and the
     * object is returned as built so far.
     */
    public static String referToJson(JSONObject json, List<MentionRange> referList){
        if (json == null){
            json = new JSONObject();
        }
        if (referList != null && !referList.isEmpty()){
            try {
                JSONArray array = new JSONArray();
                for (MentionRange mentionRange : referList){
                    JSONObject object = new JSONObject();
                    object.put("s",mentionRange.getStart());
                    object.put("e",mentionRange.getEnd());
                    object.put("n",mentionRange.getName());
                    object.put("i",mentionRange.getId());
                    array.put(object);
                }
                json.put("refer",array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Reverses referToJson: a missing s, e or i reads as 0, and a missing n reads as an empty
     * string. A null or unparsable string gives an empty list. An element that isn't an object
     * stops parsing, and the ranges read before it are kept.
     */
    public static List<MentionRange> referFromJson(String json){
        List<MentionRange> ranges = new ArrayList<>();
        if (json == null){
            return ranges;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("refer");
            if (jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject referJson = jsonArray.getJSONObject(i);
                    if (referJson != null){
                        int start = referJson.optInt("s");
                        int end = referJson.optInt("e");
                        int id = referJson.optInt("i");
                        String name = referJson.optString("n");
                        MentionRange mentionRange = new MentionRange(start,end,id,name);
                        ranges.add(mentionRange);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ranges;
    }

    /**
     * Clears memory only; table rows stay and come back on the next load. Unlike load, this is not
     * synchronized.
     */
    public static void clearCache() {
        AppLogger.d("DraftBoxManager clearCache");
        drafts.clear();
        draftMap.clear();
    }

}
