/*
 * Callback that receives a queried user's card and honor data together.
 */
package cn.velmeria.common.torvedor.base.model;

/**
 * 用户资料查询回调.
 */
public interface UserInfoCallback {

    void onQueryUserInfo(UserCard userCard, UserHonor userHonor);
}
