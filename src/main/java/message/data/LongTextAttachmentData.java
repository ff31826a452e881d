package message.data;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LongTextAttachmentData extends AttachmentData {
    private String text;
    private boolean flag;
    private String rawText;

    public LongTextAttachmentData() {
        super(3);
    }

    public String getText() {
        return DataUtils.ensureStrNonNull(text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    // Other names the room and chat views use: the text is the summary shown before the file is
    // read, the flag tells that the file is downloaded, the raw text is the file's content and the
    // local path is the file path.
    public String getSummary() {
        return getText();
    }

    public void setSummary(String summary) {
        setText(summary);
    }

    public boolean isDownloaded() {
        return isFlag();
    }

    public void setDownloaded(boolean downloaded) {
        setFlag(downloaded);
    }

    public String getContent() {
        return getRawText();
    }

    public void setContent(String content) {
        setRawText(content);
    }

    public String getFilePath() {
        return getLocalPath();
    }

    public void setFilePath(String filePath) {
        setLocalPath(filePath);
    }

    @Override
    public void fromJson(String json) {
        super.fromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            text = decodeUnicode(jsonObject.getString("st"));
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse LongTextAttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        // Starts from the parent's JSON so the attachment fields and "st" end up in one object. If
        // the parent's output cannot be parsed, the catch returns an empty string.
        String supperJson = super.toJson();

        try {
            JSONObject jsonObject = new JSONObject(supperJson);
            jsonObject.put("st", encodeUnicode(getText()));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build AttachmentData Error", false);
            return "";
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only the text takes part, so two attachments with the same text but different file paths
        // compare equal. Objects of other types fall back to the parent's equals.
        if (obj instanceof LongTextAttachmentData) {
            return text.equals(((LongTextAttachmentData) obj).getText());
        } else {
            return super.equals(obj);
        }
    }

    private String encodeUnicode(String s) {// 编码
        StringBuilder unicode = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // 取出每一个字符
            char c = s.charAt(i);
            unicode.append("\\u").append(Integer.toHexString(c));
        }
        return unicode.toString();
    }

    private String decodeUnicode(String s) {
        Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        Matcher m = p.matcher(s);
        while (m.find()) {
            char c = (char) Integer.parseInt(m.group(2), 16);
            s = s.replace(m.group(1), c + "");
        }

        return s;
    }
}
