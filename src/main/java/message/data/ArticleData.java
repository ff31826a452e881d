/*
 * Represents a type-10 message with an author, body content, footer and preview text, serialized
 * as a JSON object. The author is an ActionData whose own JSON string is nested as a string value
 * under "ac". fromJson therefore parses it in a second pass, and toJson embeds author.toJson() as
 * text. String getters pass through DataUtils.ensureStrNonNull, and toJson reads through those
 * getters rather than the fields.
 */
package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleData extends AbstractMessageData {
    private ActionData author;

    private String content;
    private String footer;
    private String preview;

    public ArticleData() {
        super(10);
    }

    public ActionData getAuthor() {
        return author;
    }

    public void setAuthor(ActionData action) {
        this.author = action;
    }

    public String getPreview() {
        return DataUtils.ensureStrNonNull(preview);
    }

    public void setPreview(String plainText) {
        this.preview = plainText;
    }

    public String getFooter() {
        return DataUtils.ensureStrNonNull(footer);
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getContent() {
        return DataUtils.ensureStrNonNull(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Uses ActionData.getSn as the display name, and an empty string when there is no author.
     */
    public String getAuthorName() {
        return author != null ? author.getSn() : "";
    }

    @Override
    public void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // author is replaced before "ac" is read. If that key is missing, the previous author
            // is lost and the new one stays unfilled, while content, preview and footer keep their
            // old values.
            author = new ActionData();
            author.fromJson(jsonObject.getString("ac"));
            content = jsonObject.getString("c");
            preview = jsonObject.getString("p");
            footer = jsonObject.getString("f");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ArticleData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null author is written as an empty string, which a later fromJson would hand to
            // ActionData.fromJson.
            jsonObject.put("ac", author != null ? author.toJson() : "");
            jsonObject.put("c", getContent());
            jsonObject.put("f", getFooter());
            jsonObject.put("p", getPreview());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ArticleData Error", false);
        }
        return "";
    }
}
