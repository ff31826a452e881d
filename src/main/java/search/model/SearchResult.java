/*
 * Groups the outcome of a combined search: the keyword plus one PagedList each for users, rooms,
 * groups and moments. None of the four lists is created here, so each stays null until set.
 * SearchAllLoader starts from a fresh instance, so a caller reading the lists before the first
 * successful search gets null.
 */
package search.model;

import chatroom.core.model.RoomInfo2;

import group.model.GroupInfo;

import moment.model.MomentInfo;

import renlalia.model.Renlalia;

public class SearchResult {

    /**
     * Defaults to "" rather than null.
     */
    private String keyword = "";
    private PagedList<Renlalia> userResults;
    private PagedList<RoomInfo2> roomResults;
    private PagedList<GroupInfo> groupResults;
    private PagedList<MomentInfo> momentResults;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public PagedList<Renlalia> getUserResults() {
        return userResults;
    }

    public void setUserResults(PagedList<Renlalia> userResults) {
        this.userResults = userResults;
    }

    public PagedList<RoomInfo2> getRoomResults() {
        return roomResults;
    }

    public void setRoomResults(PagedList<RoomInfo2> roomResults) {
        this.roomResults = roomResults;
    }

    public PagedList<GroupInfo> getGroupResults() {
        return groupResults;
    }

    public void setGroupResults(PagedList<GroupInfo> groupResults) {
        this.groupResults = groupResults;
    }

    public PagedList<MomentInfo> getMomentResults() {
        return momentResults;
    }

    public void setMomentResults(PagedList<MomentInfo> momentResults) {
        this.momentResults = momentResults;
    }
}
