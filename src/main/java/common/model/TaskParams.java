/*
 * Parameter bundle built from an error code, with optional timestamp, tag, remark and paging
 * values added by chained setters that return the same instance. All fields are public, so callers
 * may also write them directly.
 */
package common.model;

import java.io.Serializable;

public class TaskParams implements Serializable {

    public int errorCode;
    /**
     * message has no setter and stays null unless assigned directly.
     */
    public String message;

    public long timestamp = 0;
    public String tag = "";
    public String remark = "";
    public int page = 0;
    public int pageSize = 0;

    public TaskParams(int errorCode) {
        this.errorCode = errorCode;
    }

    public TaskParams setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public TaskParams setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public TaskParams setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public TaskParams setPage(int page) {
        this.page = page;
        return this;
    }

    public TaskParams setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
