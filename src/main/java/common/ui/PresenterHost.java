package common.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Host of presenters, giving them access to the context, views, sub presenters, handler and header.
 */
public interface PresenterHost extends android.arch.lifecycle.LifecycleOwner {

    /**
     * Needed by presenters to build views and resources.
     */
    Context getContext();

    <T extends View> T $(int id);

    <S extends SubPresenter> S getSubPresenter(Class<S> cls);

    FragmentManager getSupportFragmentManager();

    Handler getHandler();

    HeaderViewHolder getHeader();
}
