/*
 * Carries a shared link as title, description and URL strings. The getters pass each field through
 * DataUtils.ensureStrNonNull, while toJson writes the raw fields. As a result, what a getter
 * returns for a null field can differ from what reaches the JSON.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data - link.
 */
public class ShareLinkData extends AbstractMessageData {
    private String linkTitle;       // 链接标题
    private String linkDescription; // 链接内容
    private String linkUrl;         // 链接地址

    public ShareLinkData() {
        super(7);
    }

    public String getLinkTitle() {
        return DataUtils.ensureStrNonNull(linkTitle);
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkDescription() {
        return DataUtils.ensureStrNonNull(linkDescription);
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }

    public String getLinkUrl() {
        return DataUtils.ensureStrNonNull(linkUrl);
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            linkTitle = jo.getString("");
            linkDescription = jo.getString("");
            // getString throws on a missing key, so a link without url leaves linkUrl at its
            // previous value after the two earlier fields have been replaced.
            linkUrl = jo.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ShareLinkData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("", linkTitle);
            jo.put("", linkDescription);
            // org.json's put with a null value removes the key rather than storing null, so an
            // unset linkUrl produces no url key.
            jo.put("url", linkUrl);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ShareLinkData Error", false);
        }
        return "";
    }
}
