/*
 * Makes a notice entry from a ScoreData. The title is fixed. The content is the notice title cut
 * short, followed by an action phrase chosen by the notice's extra value. The time is read from
 * the notice's count.
 */
package message.list;

import android.text.TextUtils;

import message.data.ScoreData;

public class NotifyItem extends MessageListItem{
    private final String titleLabel = "通知";
    private final String emptyHint = "暂无新通知";
    private final String petFeedText = "喂养了你的宠物，快来看看吧！";
    private final String profileLikeText = "赞了你的资料页，快来看看吧！";
    private final String cpLikeText = "在CP小屋给你们点赞啦~";
    private final String onlineText = "上线了" ;
    private final String roomOpenText = "的房间开启了";
    private final String cpFeedText = "喂养了你们的CP宠物";

    private ScoreData notice;
    /**
     * Kept apart from the count given to the base class, and changed only through its setter and
     * increment.
     */
    private int noticeCount;

    /**
     * noticeCount starts equal to count, then changes only through setNoticeCount and incrementNoticeCount.
     */
    protected NotifyItem(ScoreData notice, int count) {
        super(count);
        this.noticeCount = count;
        this.notice = notice;
    }


    public void setNotice(ScoreData notice) {
        this.notice = notice;
    }

    public ScoreData getNotice() {
        return notice;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public void incrementNoticeCount() {
        noticeCount++;
    }

    @Override
    public CharSequence getContent() {
        if (notice == null) {
            return emptyHint;
        }

        StringBuilder builder = new StringBuilder();
        String last = notice.getTitle();
        if (!TextUtils.isEmpty(last)) {
            builder.append(last);
        }

        // Titles longer than four characters are cut, for example "abcdef" becomes "abcd...".
        // Shorter titles stay whole, and an empty title leaves only the phrase.
        if (builder.length() > 4) {
            builder.delete(4, builder.length());
            builder.append("...");
        }

        // Extra 1 is pet feeding, 2 is a CP like, 4 is online, 3 is room opened and 5 is CP
        // feeding. Any other value, including 0, gets the profile-like text.
        if (notice.getExtra() == 1) {
            return builder.append(petFeedText);
        } else if (notice.getExtra() == 2) {
            return builder.append(cpLikeText);
        } else if (notice.getExtra() == 4) {
            return builder.append(onlineText);
        } else if (notice.getExtra() == 3) {
            return builder.append(roomOpenText);
        }else if (notice.getExtra() == 5) {
            return builder.append(cpFeedText);
        } else {
            return builder.append(profileLikeText);
        }
    }

    @Override
    public long getTime() {
        // Uses the notice's count as the time, or 0 when there is no notice.
        return notice == null ? 0 : notice.getCount();
    }

    @Override
    public CharSequence getTitle() {
        return titleLabel;
    }

    @Override
    public int getType() {
        // The type is fixed at 10034, whatever the notice holds.
        return 10034;
    }
}
