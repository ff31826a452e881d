/*
 * Creates the user card fragment with its user id, call module, card source and profile type in a
 * Bundle. On resume it reloads the card through UserCardManager when a shared static flag has been
 * raised.
 */
package profile;

import android.content.Context;
import android.os.Bundle;

import common.ui.UserCardOldFragment;
import common.util.UserCardManager;

/**
 * The profile page of a user inside FriendHomeUI: the user card fragment, given its user, where
 * it was opened from and the profile type. After the user edits their own profile the card is
 * fetched again the next time the page shows.
 */
public class ProfileUI extends UserCardOldFragment {

    /**
     * Set when profile data changed elsewhere, so a shown profile page reloads its card.
     */
    public static boolean sForceRefresh;

    public static ProfileUI newInstance(Context context, int userId, int callModule, int userCardFrom, int profileType) {
        // The keys written here are the ones read back later, e.g. onResume reads "userId".
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putInt("callModule", callModule);
        args.putInt("userCardFrom", userCardFrom);
        args.putInt("profileType", profileType);
        ProfileUI fragment = new ProfileUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sForceRefresh) {
            // Clears the flag before requesting, so one raised flag causes one reload, by
            // whichever ProfileUI resumes first, since the flag is static.
            sForceRefresh = false;
            // getArguments() must be non-null, which newInstance ensures.
            UserCardManager.requestCardWithOptions(getArguments().getInt("userId"), null, true, true);
        }
    }
}
