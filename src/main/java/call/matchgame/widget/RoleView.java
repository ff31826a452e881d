/*
 * Common contract for the big and little role views in a seat, which lets MatchGameSeatView return
 * either kind by index and reset them all the same way.
 */
package call.matchgame.widget;

import android.view.View;

import call.matchgame.model.MatchGameMember;

public interface RoleView {
    MatchGameMember getMember();

    void setMember(MatchGameMember member);

    void clearMember();

    View getRoleImageView();

    View getView();

    void setState(int state);

    void setHighlighted(boolean isHighlighted);

    void setLocked(boolean isLocked);

    void startFloating();

    void stopFloating();

    void setLiked(boolean isLiked);

    void setLikeCount(int likeCount);

    void hideCard();

    boolean isEmpty();

    void reset();
}
