/*
 * Sorts Activity classes into three sets keyed by simple class name: full-screen, login and splash
 * screens. All three sets are built once, in the static initializer, when the class first loads.
 * Callers only pass a class to isFullScreenActivity, which checks membership in the full-screen
 * set. SplashUI is placed in all three sets and LoginUI in both the login and splash sets, so one
 * screen can belong to several groups.
 */
package common.access;

import android.app.Activity;

import booter.SplashUI;

import chatroom.movie.widget.MoviePickerUI;

import common.debug.ThreadStackUI3;
import common.gallery_new.PhotoPickerUI;
import common.gallery_new.PhotoViewNewUI;
import common.gallery_new.PhotoViewerUI;
import common.ui.BrowserUI;
import common.ui.CameraUI;

import gift.GiftAnimationUI;

import java.util.HashSet;
import java.util.Set;

import login.CountryRulesUI;
import login.FillInInfoUIV37;
import login.LoginDialogUI;
import login.LoginUI;
import login.SwitchAccountUI;

import moment.MomentPictureUI;

public class ActivityFilter {
    private static Set<String> fullScreenNames;
    private static Set<String> loginNames;
    private static Set<String> splashNames;

    static {
        // The sets must exist before the init methods run, because each init method adds straight
        // into its set; calling an init first would throw NullPointerException.
        fullScreenNames = new HashSet<>();
        loginNames = new HashSet<>();
        splashNames = new HashSet<>();
        initFullScreenNames();
        initLoginNames();
        initSplashNames();
    }

    private static void initFullScreenNames() {
        fullScreenNames.add(SplashUI.class.getSimpleName());
        fullScreenNames.add(PhotoViewerUI.class.getSimpleName());
        fullScreenNames.add(CameraUI.class.getSimpleName());
        fullScreenNames.add(BrowserUI.class.getSimpleName());
        fullScreenNames.add(ThreadStackUI3.class.getSimpleName());
        fullScreenNames.add(GiftAnimationUI.class.getSimpleName());
        fullScreenNames.add(MomentPictureUI.class.getSimpleName());
        fullScreenNames.add(PhotoPickerUI.class.getSimpleName());
        fullScreenNames.add(MoviePickerUI.class.getSimpleName());
        fullScreenNames.add(PhotoViewNewUI.class.getSimpleName());
    }

    /**
     * Matching uses getSimpleName, so the package is ignored: any Activity whose simple name
     * equals a listed one, such as CameraUI, returns true. A null cls throws NullPointerException.
     */
    public static boolean isFullScreenActivity(Class<? extends Activity> cls) {
        return fullScreenNames.contains(cls.getSimpleName());
    }

    /**
     * SplashUI is listed here as well as in the other two sets.
     */
    private static void initLoginNames() {
        loginNames.add(CountryRulesUI.class.getSimpleName());
        loginNames.add(FillInInfoUIV37.class.getSimpleName());
        loginNames.add(LoginDialogUI.class.getSimpleName());
        loginNames.add(LoginUI.class.getSimpleName());
        loginNames.add(SwitchAccountUI.class.getSimpleName());
        loginNames.add(SplashUI.class.getSimpleName());
    }

    private static void initSplashNames() {
        splashNames.add(SplashUI.class.getSimpleName());
        splashNames.add(LoginUI.class.getSimpleName());
    }
}
