/*
 * Base fragment that owns one presenter and a set of sub presenters and forwards the fragment
 * lifecycle to them. Message handling is wired in onCreate: provideMessages fills a
 * MessageListBuilder, the pairs are registered with a dispatcher, and each incoming message goes
 * first to handleMessage. Presenters are created in onViewCreated, or in onViewStateRestored if
 * still missing. The start, resume, pause, stop, save and inflate callbacks assume the presenters
 * exist. onDestroy releases the dispatcher, resets the presenter and releases every sub presenter.
 */
package common.ui;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class UIFragment<Presenter extends common.ui.Presenter> extends BaseFragment implements PresenterHost {
    protected Presenter presenter;
    /**
     * Keyed by each sub presenter's runtime class, so of two with the same class only the last is
     * kept.
     */
    protected HashMap<Class, SubPresenter> subPresenters;
    /**
     * Every message passes through handleMessage first; returning true there stops the registered
     * handler from running.
     */
    private MessageDispatcher messageDispatcher = new BaseMessageDispatcher() {
        @Override
        public boolean interceptMessage(Message msg) {
            return UIFragment.this.handleMessage(msg);
        }
    };

    public abstract int getLayoutId();

    @Override
    public <S extends SubPresenter> S getSubPresenter(Class<S> cls) {
        // Returns null before the sub presenters are built, or when no sub presenter has exactly
        // this class; a superclass or interface key finds nothing.
        if (subPresenters == null)
            return null;

        return (S) subPresenters.get(cls);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns the manager this fragment belongs to, not its child fragment manager.
        return getFragmentManager();
    }

    public <VM extends ViewModel> VM getViewModel(Class<VM> viewModelClass) {
        // ViewModels are scoped to this fragment, so asking for the same class again returns the
        // same instance while the fragment lives.
        ViewModelProvider provider = ViewModelProviders.of(this);
        return provider.get(viewModelClass);
    }

    protected abstract Presenter createPresenter();

    protected List<SubPresenter> createSubPresenters(PresenterHost presenterHost) {
        return new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Pair<Integer, MessageHandler>> pairs = provideMessages(new MessageListBuilder());
        // An empty list is accepted; only null is rejected.
        if (pairs == null) {
            throw new IllegalArgumentException("provideMessages() cannot return null");
        } else {
            messageDispatcher.register(pairs);
        }
    }

    protected abstract List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder);

    @Override
    protected boolean onHandleMessage(Message message) {
        return false;
    }

    /**
     * The default interception declines every message, so registered handlers see all of them.
     */
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected final Pair<Integer, MessageHandler> messagePair(int what, MessageHandler handler) {
        return Pair.create(what, handler);
    }

    protected final Pair<Integer, ViewMessageHandler> viewPair(int resId, ViewMessageHandler handler) {
        return Pair.create(resId, handler);
    }

    @SafeVarargs
    protected final <T> List<Pair<Integer, T>> toList(Pair<Integer, T> ... pairs) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(pairs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built after the view exists; a new set replaces any earlier one each time the view is
        // created.
        presenter = createPresenter();
        subPresenters = new HashMap<>();
        for (SubPresenter sp : createSubPresenters(this)) {
            subPresenters.put(sp.getClass(), sp);
        }
    }

    @Override
    public void onInflate(ViewStub inflatedViewStub, View inflatedView) {
        // The main presenter gets onViewStubInflated, while the sub presenters get onInflate for
        // the same stub.
        presenter.onViewStubInflated(inflatedViewStub, inflatedView);
        for (SubPresenter presenter: subPresenters.values()) {
            presenter.onInflate(inflatedViewStub, inflatedView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
        for (SubPresenter presenter : subPresenters.values()) {
            presenter.onStart();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        for (SubPresenter presenter : subPresenters.values()) {
            presenter.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        for (SubPresenter presenter : subPresenters.values()) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks let teardown run when the view was never created; release unregisters
        // every message code.
        if (messageDispatcher != null) {
            messageDispatcher.release();
        }

        if (presenter != null) {
            presenter.reset();
        }

        if (subPresenters != null) {
            for (SubPresenter presenter : subPresenters.values()) {
                presenter.release();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // onReady is the sub presenters' pause (it pauses what their onResume started).
        for (SubPresenter presenter : subPresenters.values()) {
            presenter.onReady();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenters write their state before super saves the fragment's own.
        presenter.onSaveInstanceState(outState);
        for (SubPresenter presenter : subPresenters.values()) {
            presenter.onSaveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Builds the presenters only when they are missing, so restoring never replaces ones
        // already made.
        if (presenter == null) {
            presenter = createPresenter();
        }

        if (subPresenters == null) {
            subPresenters = new HashMap<>();
            for (SubPresenter sp : createSubPresenters(this)) {
                subPresenters.put(sp.getClass(), sp);
            }
        }

        presenter.onRestoreInstanceState(savedInstanceState);
        for (SubPresenter presenter : subPresenters.values()) {
            presenter.onRestoreState(savedInstanceState);
        }
    }
}
