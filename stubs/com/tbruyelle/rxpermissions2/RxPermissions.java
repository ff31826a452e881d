// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks for Android permissions and gives
// the answers as an RxJava 2 Observable. a(name): whether it is granted; c(names): one answer per
// permission; d(names): one answer for them all. The system is asked when the request's
// a(consumer) subscribes.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** A request's answers; a(consumer) subscribes to them. */
    public static class Request {
        private final Observable<Permission> answers;

        Request(Observable<Permission> answers) {
            this.answers = answers;
        }

        public Disposable a(Consumer<? super Permission> onNext) {
            return answers.subscribe(onNext);
        }
    }

    public boolean a(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With no names, c(...) completes with no answer, and d(...) gives one granted answer with an
     * empty name. RxPermissions itself throws IllegalArgumentException for a request with no
     * permissions.
     */
    public Request c(String... permissions) {
        return new Request(Observable.defer(() -> requestEach(permissions)));
    }

    public Request d(String... permissions) {
        return new Request(Observable.defer(() -> requestEach(permissions)).toList().toObservable().map(list -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true, rationale = false;
            for (Permission p : list) {
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
                granted &= p.b_4;
                rationale |= p.c;
            }
            return new Permission(names.toString(), granted, rationale);
        }));
    }

    private Observable<Permission> requestEach(String[] permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            // This stub does not check whether device policy has revoked a permission.
            // RxPermissions answers such a permission as denied without asking, while this stub
            // goes on to ask the system.
            if (a(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = fragment();
            }
            PublishSubject<Permission> subject = fragment.subjects.get(permission);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.subjects.put(permission, subject);
                toAsk.add(permission);
            }
            answers.add(subject);
        }
        if (!toAsk.isEmpty()) {
            fragment.request(toAsk.toArray(new String[0]));
        }
        return Observable.merge(answers);
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
