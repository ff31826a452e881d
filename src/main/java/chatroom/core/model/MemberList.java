/*
 * Holds one page of room members as public fields: the list, a total count, a more-pages flag and
 * the page index.
 */
package chatroom.core.model;

import java.util.List;

/**
 * <p>房间成员
 * <p>
 */
public class MemberList {

    public int totalCount;
    public List<MemberInfo> members;
    public boolean hasMore;
    public int pageIndex;

}
