/*
 * Forwards user info results to a provider held only weakly, so the callback does not keep it
 * alive; once it is collected, results are dropped.
 */
package common.model;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;

import java.lang.ref.WeakReference;

public class WeakUserInfoCallback implements UserInfoCallback {
    private WeakReference<? extends UserIdProvider> ref;

    public WeakUserInfoCallback(UserIdProvider provider) {
        ref = new WeakReference<>(provider);
    }

    @Override
    public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
        UserIdProvider provider = ref.get();
        if (provider == null) return;

        // Runs first and unconditionally for a UserInfoListener, with either argument possibly
        // null.
        if (provider instanceof UserInfoListener) {
            ((UserInfoListener) provider).onUserInfoLoaded(userCard, userHonor);
        }

        // Honor and card listeners get only non-null results whose user id equals the provider's;
        // a provider implementing several interfaces gets each matching call, in this order.
        if (userHonor != null && provider instanceof UserHonorListener && provider.getUserID() == userHonor.getUserId()) {
            ((UserHonorListener) provider).onGetUserHonor(userHonor);
        }
        if (userCard != null && provider instanceof UserCardListener && provider.getUserID() == userCard.getUserId()) {
            ((UserCardListener) provider).onGetUserCard(userCard);
        }
    }
}
