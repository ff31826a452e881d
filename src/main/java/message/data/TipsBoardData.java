/*
 * Carries a tips board message: title, content, count, type, icon, level, duration, a flag and a
 * highlight color. fromJson and toJson map type, title, count, content, level and duration to and
 * from JSON. Icon, flag and color live only in memory. Parsing uses only opt calls, so missing
 * keys yield defaults rather than errors.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - tips board.
 */
public class TipsBoardData extends AbstractMessageData {
    /** 提示标题 */
    private String tipsTitle;
    /** 提示内容 */
    private String tipsContent;
    /** 提示数量 */
    private int    tipsCount;
    /** 提示类型 */
    private int    tipsType;
    /** 图标 */
    private String tipsIcon = "";
    /** 消息等级 */
    private int    tipsLevel;
    /** 消息时长 */
    private int    tipsDuration;
    /** 消息标志 */
    private boolean tipsFlag = false;
    /** 高亮颜色 */
    private int    tipsColor;

    public TipsBoardData() {
        super(12);
    }

    /**
     * Sets the type up front; it still passes 12 to the superclass, the same as the no-argument
     * constructor.
     */
    public TipsBoardData(int type) {
        super(12);
        this.tipsType = type;
    }

    /**
     * The title and content getters pass through DataUtils.ensureStrNonNull, whereas getTipsIcon
     * returns its field directly.
     */
    public String getTipsTitle() {
        return DataUtils.ensureStrNonNull(tipsTitle);
    }

    public void setTipsTitle(String tipsTitle) {
        this.tipsTitle = tipsTitle;
    }

    public String getTipsContent() {
        return DataUtils.ensureStrNonNull(tipsContent);
    }

    public void setTipsContent(String tipsContent) {
        this.tipsContent = tipsContent;
    }


    /**
     * @return the tipsCount
     */
    public int getTipsCount() {
        return tipsCount;
    }

    /**
     * @param tipsCount the tipsCount to set
     */
    public void setTipsCount(int tipsCount) {
        this.tipsCount = tipsCount;
    }

    /**
     * @return the tipsType
     */
    public int getTipsType() {
        return tipsType;
    }

    /**
     * @param tipsType the tipsType to set
     */
    public void setTipsType(int tipsType) {
        this.tipsType = tipsType;
    }

    /**
     * @return the tipsIcon
     */
    public String getTipsIcon() {
        return tipsIcon;
    }

    /**
     * @param tipsIcon the tipsIcon to set
     */
    public void setTipsIcon(String tipsIcon) {
        this.tipsIcon = tipsIcon;
    }

    /** 获取提示等级*/
    public int getTipsLevel() {
        return tipsLevel;
    }
    /** 设置提示等级*/
    public void setTipsLevel(int tipsLevel) {
        this.tipsLevel = tipsLevel;
    }
    /** 获取提示时长*/
    public int getTipsDuration() {
        return tipsDuration;
    }

    /** 设置提示时长*/
    public void setTipsDuration(int tipsDuration) {
        this.tipsDuration = tipsDuration;
    }

    /** 设置高亮颜色*/
    public void setTipsColor(int tipsColor) {
        this.tipsColor = tipsColor;
    }

    @Override
    public void fromJson(String json) {
        // optInt and optString return defaults for absent or mistyped keys, so the only
        // JSONException here comes from a malformed string in the constructor, and then no field
        // changes.
        try {
            JSONObject jo = new JSONObject(json);
            tipsType = jo.optInt("tt");
            tipsTitle = jo.optString("");
            tipsCount = jo.optInt("");
            tipsContent = jo.optString("");
            tipsLevel = jo.optInt("");
            tipsDuration = jo.optInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TipsData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            // Icon, flag and color are not written, so an instance rebuilt with fromJson keeps its
            // own values for them.
            jo.put("tt", tipsType);
            jo.put("", tipsTitle);
            jo.put("", tipsCount);
            jo.put("", tipsContent);
            jo.put("", tipsLevel);
            jo.put("", tipsDuration);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TipsData Error", false);
        }
        // Reached only after a failure, giving an empty string rather than null.
        return "";
    }
}
