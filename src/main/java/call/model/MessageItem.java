/*
 * Holds a mutable message row. Only the id, content and count can be read back; the other fields
 * are set but never read here. Content starts as an empty string, so getContent returns non-null
 * until setContent(null) is called.
 */
package call.model;

public class MessageItem {

    private int      id;

    private int   type;

    private CharSequence content = "";

    private int   count;           // 消息数目

    private long   time;          // 消息时间

    private int   flags;          // 消息标志

    private int   status;        // 消息状态

    private String        title;

    /**
     * A boxed Long, so it can hold null, unlike the primitive fields.
     */
    private Long     extra;         // 附属消息类型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtra(Long extra) {
        this.extra = extra;
    }
}
