/*
 * Base activity that splits a screen into one Presenter and any number of SubPresenters. onCreate
 * registers the subclass's message list with a dispatcher, and the final handleMessage passes
 * every handler message through it. onInflateContentView creates the presenter and the
 * sub-presenters, and sub-presenters are stored under their concrete class. The lifecycle,
 * state-saving and ViewStub callbacks then loop over the sub-presenters, and getSubPresenter lets
 * them find each other by class.
 */
package common.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UIActivity extends BaseActivity implements PresenterHost {

    /**
     * Presenter实例
     */
    protected Presenter presenter;
    /**
     * SubPresenter的映射
     */
    protected Map<Class, SubPresenter> subPresenters;
    /**
     * 消息分发器
     */
    private MessageDispatcher dispatcher = new BaseMessageDispatcher() {
        @Override
        public boolean interceptMessage(Message message) {
            return onMessage(message);
        }
    };

    protected abstract Presenter createPresenter();

    /**
     * Defaults to an empty list, so a screen can run with only the main presenter.
     */
    protected List<SubPresenter> createSubPresenters(Presenter presenter) {
        return new ArrayList<>();
    }

    /**
     * 提供消息
     */
    protected abstract List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Pair<Integer, MessageHandler>> messages = provideMessages(new MessageListBuilder());
        if (messages == null) {
            // An empty list is allowed; only null is rejected.
            throw new IllegalArgumentException("provideMessages() cannot return null");
        }

        //注册消息接收器
        dispatcher.register(messages);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Final, so subclasses react to messages through registered handlers or onMessage.
        return dispatcher.dispatch(message);
    }

    /**
     * 处理非控件单击事件
     *
     * @param message 消息值
     * @return true-已处理
     */
    public boolean onMessage(Message message) {
        return false;
    }

    protected final Pair<Integer, MessageHandler> newPair(int message, MessageHandler handler) {
        return Pair.create(message, handler);
    }

    protected final Pair<Integer, EditorActionListener> newPair(int id, EditorActionListener listener) {
        return Pair.create(id, listener);
    }

    protected final Pair<Integer, ViewMessageHandler> newPair(int id, ViewMessageHandler handler) {
        return Pair.create(id, handler);
    }

    @SafeVarargs
    protected final <T> List<Pair<Integer, T>> toList(Pair<Integer, T>... pairs) {
        // Returns a fixed-size list backed by the arguments, so it cannot be added to afterwards.
        return Arrays.asList(pairs);
    }


    @CallSuper
    @Override
    protected void onPreInitView() {
    }

    @CallSuper
    @Override
    protected void onInflateContentView() {
        // The presenter and the map are both created here, and the callbacks after this one use
        // them without checking for null.
        presenter = createPresenter();
        if (presenter == null) {
            throw new IllegalArgumentException("providePresenter() cannot return null");
        }

        subPresenters = new HashMap<>();
        List<SubPresenter> presenters = createSubPresenters(presenter);
        for (SubPresenter p : presenters) {
            subPresenters.put(p.getClass(), p);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onInit();
        for (SubPresenter p : subPresenters.values()) {
            p.onResume();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        for (SubPresenter p : subPresenters.values()) {
            p.onPostResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStop();
        for (SubPresenter p : subPresenters.values()) {
            p.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onResume();
        for (SubPresenter p : subPresenters.values()) {
            p.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity's messages; each sub-presenter's release() then unregisters
        // its own.
        dispatcher.release();
        presenter.reset();
        for (SubPresenter p : subPresenters.values()) {
            p.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        presenter.onCreate(outState);
        for (SubPresenter p : subPresenters.values()) {
            p.onSaveState(outState);
        }
        // Presenters write their state into the bundle before the framework saves it.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onSaveInstanceState(savedInstanceState);
        for (SubPresenter p : subPresenters.values()) {
            p.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        super.onInflate(stub, inflated);
        presenter.onViewStubInflated(stub, inflated);
        for (SubPresenter p : subPresenters.values()) {
            p.onInflate(stub, inflated);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S extends SubPresenter> S getSubPresenter(Class<S> type) {
        // Returns null for a class that was never registered.
        return (S) subPresenters.get(type);
    }
}
