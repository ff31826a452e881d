/*
 * Type-42 payload carrying tutor ids, a subtype, status, learning duration, grade, display texts
 * and a list of task entries, serialized as one JSON object. Each task reuses RoomMemberInfo: the
 * member id holds "task_id", the member name holds "content" and the member avatar holds
 * "reward_content". fromJson reads scalar fields with opt getters, so absent keys fall back to 0
 * or an empty string, while the "ld" array is required. toJson writes every field back together
 * with the task array.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorMessageData extends AbstractMessageData {

    private int tutorUid;
    private int receiverId;
    private int subType;
    private int tutorId;
    private String title;
    private String footText;
    private String content;
    private String extraInfo;
    private int status;
    private int learnDuration;
    private int grade;
    /**
     * Starts as an empty list and can be replaced through setTasks; fromJson appends to whichever
     * list is current.
     */
    private List<RoomMemberInfo> tasks = new ArrayList<>();

    public TutorMessageData() {
        super(42);
    }

    public void setTutorUid(int tutorUid) {
        this.tutorUid = tutorUid;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFootText() {
        return footText;
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public List<RoomMemberInfo> getTasks() {
        return tasks;
    }

    public void setTasks(List<RoomMemberInfo> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            tutorUid = jsonObject.optInt("tud");
            receiverId = jsonObject.optInt("rid");
            tutorId = jsonObject.optInt("tid");
            subType = jsonObject.optInt("sp");
            status = jsonObject.optInt("st");
            learnDuration = jsonObject.optInt("ldt");
            grade = jsonObject.optInt("g");
            title = jsonObject.optString("t");
            footText = jsonObject.optString("ft");
            content = jsonObject.optString("cont");
            extraInfo = jsonObject.optString("exi");

            // getJSONArray throws when "ld" is missing. By then every scalar field is already set,
            // so only the task list is left untouched.
            JSONArray array = jsonObject.getJSONArray("ld");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                RoomMemberInfo memberInfo = new RoomMemberInfo();
                // A task without "task_id" gets id 1 rather than 0.
                memberInfo.setMemberId(object.optInt("task_id", 1));
                memberInfo.setMemberName(object.optString("content"));
                memberInfo.setMemberAvatar(object.optString("reward_content"));
                tasks.add(memberInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TutorMessageData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tud", tutorUid);
            jsonObject.put("rid", receiverId);
            jsonObject.put("tid", tutorId);
            jsonObject.put("sp", subType);
            jsonObject.put("st", status);
            jsonObject.put("ldt", learnDuration);
            jsonObject.put("g", grade);
            // JSONObject.put removes the key for a null value, so a null title or text is omitted
            // here and reads back as an empty string in fromJson.
            jsonObject.put("t", title);
            jsonObject.put("ft", footText);
            jsonObject.put("cont", content);
            jsonObject.put("exi", extraInfo);

            JSONArray array = new JSONArray();
            // Tasks are written in list order, so parsing this output rebuilds them in the same
            // order.
            for (int i = 0; i < tasks.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("task_id", tasks.get(i).getMemberId());
                object.put("content", tasks.get(i).getMemberName());
                object.put("reward_content", tasks.get(i).getMemberAvatar());
                array.put(object);
            }
            jsonObject.put("ld", array);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TutorMessageData Error", false);
        }
        // An empty string tells the caller that building failed.
        return "";
    }
}
