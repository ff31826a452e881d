/*
 * Carries search parameters between Android components as a Parcelable. The constructors preset
 * different subsets of the fields. The Parcel constructor and writeToParcel convert the fields in
 * one fixed order, and Android uses CREATOR to rebuild instances from a Parcel.
 */
package search.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SearchParams implements Parcelable {

    private int id;
    private String keyword = "";
    private boolean filtered;
    //是否更多
    private boolean showAll;
    //分页加载大小
    private int pageSize;
    private int pageIndex;
    private String label;
    private int sortType;

    public SearchParams() {
    }

    public SearchParams(
            int id,
            int pageSize,
            String label,
            int sortType
    ) {
        // The paged form marks the search as filtered. The id-and-keyword form marks it
        // unfiltered, and the keyword-only form leaves every other field at its default.
        this.filtered = true;
        this.id = id;
        this.pageSize = pageSize;
        this.label = label;
        this.sortType = sortType;
    }

    public SearchParams(int id, String keyword) {
        this.id = id;
        this.keyword = keyword;
        this.filtered = false;
    }

    public SearchParams(String keyword) {
        this.keyword = keyword;
    }

    protected SearchParams(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, including pageIndex
        // before pageSize. Changing one side without the other shifts every later value.
        id = in.readInt();
        keyword = in.readString();
        // Booleans travel as one byte each, with nonzero meaning true.
        filtered = in.readByte() != 0;
        showAll = in.readByte() != 0;
        pageIndex = in.readInt();
        pageSize = in.readInt();
        label = in.readString();
        sortType = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(keyword);
        dest.writeByte((byte) (filtered ? 1 : 0));
        dest.writeByte((byte) (showAll ? 1 : 0));
        dest.writeInt(pageIndex);
        dest.writeInt(pageSize);
        dest.writeString(label);
        dest.writeInt(sortType);
    }

    public static final Creator<SearchParams> CREATOR = new Creator<SearchParams>() {
        @Override
        public SearchParams createFromParcel(Parcel in) {
            return new SearchParams(in);
        }

        @Override
        public SearchParams[] newArray(int size) {
            return new SearchParams[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean getFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public boolean getShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getLabel() {
        // The label is null unless set, for example after the keyword-only constructor, so the
        // getter turns null or empty into "".
        return TextUtils.isEmpty(label) ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSortType() {
        return sortType;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
