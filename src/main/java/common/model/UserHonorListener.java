/*
 * WeakUserInfoCallback delivers only honors whose user id equals getUserID.
 */
package common.model;

import cn.velmeria.common.torvedor.base.model.UserHonor;

public interface UserHonorListener extends UserIdProvider {
    void onGetUserHonor(UserHonor userHonor);
}
