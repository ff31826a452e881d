/*
 * Serializable task entry with an id, progress counters, display texts, a route and ordering
 * fields. Its natural order is by sortWeight, largest first, so sorting a list puts the heaviest
 * tasks at the front. sortIndex, rank and type play no part in that comparison.
 */
package task.data;

import java.io.Serializable;

public class TaskItem implements Serializable, Comparable {

    private int taskId;
    private int progress;
    private int total;
    /**
     * The only field that compareTo reads. Equal weights compare as 0, so a stable sort such as
     * Collections.sort keeps their existing order.
     */
    private int sortWeight;

    private String title;
    private String description;
    private String iconUrl;
    private int count;
    private int maxCount;
    private int timeLimit;
    private int rank;
    private String extra;
    private String route;


    private String subtitle;
    private int sortIndex;
    private int type;

    /**
     * Takes a raw Object because the class implements raw Comparable. An argument that is not a
     * TaskItem throws ClassCastException, and null throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        return compareBySortWeight((TaskItem) o);
    }

    public TaskItem() {
    }

    /**
     * Sets only the id, so every other field keeps its default of 0 or null.
     */
    public TaskItem(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Subtracts this weight from the other's, which gives descending order. With weights 10 and 3
     * and the 10-weight item as receiver, the result is 3 - 10 = -7, so that item sorts first.
     */
    public int compareBySortWeight(TaskItem model){
        return  model.getSortWeight() - this.sortWeight;
    }
}
