/*
 * Holds one chat message: header fields such as ids, types, state and times, plus an ordered list
 * of AbstractMessageData pieces. The pieces become a JSON array through toJsonData and come back
 * through parseDataList, which uses MessageFactory; the deep copy constructor and the Parcel round
 * trip both go through this pair. Pieces are looked up by class and data id. Two messages are
 * equal when smsId and seqId match, and compareTo orders them from highest seqId to lowest.
 */
package message.data;

import android.os.Parcel;
import android.os.Parcelable;

import common.widget.recyclerview.ListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message2 implements Parcelable, ListItem, Comparable {
    private long smsId;
    private int seqId;
    private int userId;
    private String userName = "";
    private int msgType = 0;
    private int mediaType = 0;
    private int ioType = 1;
    private int state = 0;
    private int leaveTime;
    private int reachTime;
    private String description = "";
    /**
     * Owned by the message: setDataList copies into this list instead of keeping the caller's
     * list.
     */
    private List<AbstractMessageData> dataList = new ArrayList<>();

    // 选择状态，不写入 Parcel
    private boolean selected;

    public Message2() {
    }

    /**
     * With deep true the pieces are rebuilt from the source's JSON, so later edits to them do not
     * reach the source. Otherwise the new list holds the same piece objects as the source.
     */
    public Message2(Message2 source, boolean deep) {
        setSmsId(source.getSmsId());
        setSeqId(source.getSeqId());
        setUserId(source.getUserId());
        setUserName(source.getUserName());
        setMsgType(source.getMsgType());
        setMediaType(source.getMediaType());
        setIoType(source.getIoType());
        setState(source.getState());
        setLeaveTime(source.getLeaveTime());
        setReachTime(source.getReachTime());
        setDescription(source.getDescription());
        if (deep) {
            parseDataList(source.toJsonData());
        } else {
            setDataList(source.getDataList());
        }
    }

    public long getSmsId() {
        return smsId;
    }

    public void setSmsId(long id) {
        this.smsId = id;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getIoType() {
        return ioType;
    }

    public void setIoType(int ioType) {
        this.ioType = ioType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(int leaveTime) {
        this.leaveTime = leaveTime;
    }

    public int getReachTime() {
        return reachTime;
    }

    public void setReachTime(int reachTime) {
        this.reachTime = reachTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AbstractMessageData> getDataList() {
        return dataList;
    }

    /**
     * Replaces the contents rather than the reference, so later changes to the passed list do not
     * affect this message.
     */
    public void setDataList(List<AbstractMessageData> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }

    public void addData(AbstractMessageData data) {
        if (data != null) {
            dataList.add(data);
        }
    }

    /**
     * Removes every piece whose class is clazz or a subclass of it; for example, passing
     * ActionData also removes MedalRecvData pieces.
     */
    public <E extends AbstractMessageData> void removeDataOfClass(Class<E> clazz) {
        Iterator<AbstractMessageData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            if (clazz.isAssignableFrom(iterator.next().getClass())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every piece that equals data by the piece's own equals. For LongTextAttachmentData
     * this means any piece with the same text is removed.
     */
    public void removeData(AbstractMessageData data) {
        Iterator<AbstractMessageData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(data)) {
                iterator.remove();
            }
        }
    }


    /**
     * getDataListOf, getDataOf, getData and hasData all look only at pieces with data id 0;
     * filterDataList and findData take other ids.
     */
    public <E extends AbstractMessageData> List<E> getDataListOf(Class<E> clazz) {
        return filterDataList(clazz, 0);
    }


    @SuppressWarnings("unchecked")
    public <E extends AbstractMessageData> E getDataOf(Class<E> clazz) {
        return findData(clazz, 0);
    }

    public <E extends AbstractMessageData> E getData(Class<E> clazz) {
        return getDataOf(clazz);
    }

    /**
     * 筛选特定类型及id的数据并转换为指定类型
     */
    @SuppressWarnings("unchecked")
    public <E extends AbstractMessageData> List<E> filterDataList(Class<E> clazz, int id) {
        // A new list of the matches in stored order. The casts hold because each added element
        // passed the isAssignableFrom check.
        List<E> dataList = new ArrayList<>();

        for (int i = 0; i < this.dataList.size(); i++) {
            if (clazz.isAssignableFrom(this.dataList.get(i).getClass()) && this.dataList.get(i).getDataId() == id) {
                dataList.add((E) this.dataList.get(i));
            }
        }

        return dataList;
    }

    /**
     * 筛选特定类型及id的第一个数据
     */
    @SuppressWarnings("unchecked")
    public <E extends AbstractMessageData> E findData(Class<E> clazz, int id) {
        // Returns the first match in list order, or null when nothing matches.
        for (int i = 0; i < this.dataList.size(); i++) {
            if (clazz.isAssignableFrom(this.dataList.get(i).getClass()) && this.dataList.get(i).getDataId() == id) {
                return (E) this.dataList.get(i);
            }
        }

        return null;
    }

    public <E extends AbstractMessageData> boolean hasData(Class<E> clazz) {
        return getDataOf(clazz) != null;
    }

    /**
     * Each non-null piece becomes {type, id, data}, where data is the piece's own JSON kept as a
     * string, so the array nests JSON text inside JSON. A JSONException gives an empty string.
     */
    public String toJsonData() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject temp;
            AbstractMessageData data;

            for (int i = 0; i < dataList.size(); i++) {
                data = dataList.get(i);
                if (data != null) {
                    temp = new JSONObject();
                    temp.put("type", data.getType());
                    temp.put("id", data.getDataId());
                    temp.put("data", data.toJson());
                    jsonArray.put(temp);
                }
            }

            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 解析单条短信的数据集
     */
    public void parseDataList(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            AbstractMessageData data;
            for (int i = 0; i < jsonArray.length(); i++) {
                data = MessageFactory.create(jsonArray.getJSONObject(i));
                if (data != null) {
                    dataList.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the other message's seqId minus this one, so higher seqIds sort first. Example: this
     * 5 against other 8 gives 3, which places this message after the other.
     */
    public int compareSeq(Message2 message) {
        return message.getSeqId() - getSeqId();
    }

    @Override
    public int compareTo(Object obj) {
        return compareSeq((Message2) obj);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is smsId plus seqId; the other header fields and the pieces are not compared.
        if (obj instanceof Message2) {
            return smsId == ((Message2) obj).getSmsId() && seqId == ((Message2) obj).getSeqId();
        }

        return super.equals(obj);
    }

    /**
     * Both messages must have the same media type and message type. Then media type 0 compares
     * TextData, 4 compares EmojiData and 3 compares LongTextAttachmentData by text. Any other
     * media type, or a missing piece of that class in this message, gives false.
     */
    public boolean isSameContent(Message2 message) {
        if (message == null) return false;
        if (message.getMediaType() != mediaType) return false;
        if (message.getMsgType() != msgType) return false;

        switch (mediaType) {
            case 0: {
                TextData data = getDataOf(TextData.class);
                TextData data2 = message.getDataOf(TextData.class);
                return data != null && data.equals(data2);
            }
            case 4: {
                EmojiData data = getDataOf(EmojiData.class);
                EmojiData data2 = message.getDataOf(EmojiData.class);
                return data != null && data.equals(data2);
            }
            case 3: {
                LongTextAttachmentData data = getDataOf(LongTextAttachmentData.class);
                LongTextAttachmentData data2 = message.getDataOf(LongTextAttachmentData.class);
                return data != null && data.equals(data2);
            }
        }

        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Message{" +
                "mSmsId=" + smsId +
                ", mSeqId=" + seqId +
                ", mUserId=" + userId +
                ", mUserName='" + userName + '\'' +
                ", mMsgType=" + msgType +
                ", mMediaType=" + mediaType +
                ", mIOType=" + ioType +
                ", mState=" + state +
                ", mLeaveDT=" + leaveTime +
                ", mReachDT=" + reachTime +
                ", mDescription='" + description + '\'' +
                ", mDataList=" + dataList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Message2(Parcel). selected is not written,
        // so it is false after unparceling, and the pieces are sent as the toJsonData string.
        dest.writeLong(smsId);
        dest.writeInt(seqId);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeInt(msgType);
        dest.writeInt(mediaType);
        dest.writeInt(ioType);
        dest.writeInt(state);
        dest.writeInt(leaveTime);
        dest.writeInt(reachTime);
        dest.writeString(description);
        dest.writeString(toJsonData());
    }

    protected Message2(Parcel in) {
        smsId = in.readLong();
        seqId = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        msgType = in.readInt();
        mediaType = in.readInt();
        ioType = in.readInt();
        state = in.readInt();
        leaveTime = in.readInt();
        reachTime = in.readInt();
        description = in.readString();
        // The list field starts empty, so parseDataList fills it with newly built pieces.
        parseDataList(in.readString());
    }

    public static final Creator<Message2> CREATOR = new Creator<Message2>() {
        @Override
        public Message2 createFromParcel(Parcel source) {
            return new Message2(source);
        }

        @Override
        public Message2[] newArray(int size) {
            return new Message2[size];
        }
    };
}
