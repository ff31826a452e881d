/*
 * Base for objects that drive a group of views inside a PresenterHost. Views are looked up through
 * the host and cached by id. Click and editor-action handlers are stored per id behind one shared
 * listener each, and messages bound at construction reach handleMessage. Because it is an
 * ObservableArrayMap, a presenter can also hold string-keyed values for data binding. Lifecycle
 * hooks are empty for subclasses to fill, and reset drops the view cache and releases the
 * dispatcher.
 */
package common.ui;

import android.content.Context;
import android.databinding.ObservableArrayMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 适用于在Activity和ViewHolder中管理各种View交互的模块
 * <p>
 * <p>事件：</p>
 * 1.Click, 处理Click事件时，调用{@link #findView(int)}找到相关UI控件再调用{@link #bindClickListeners(List)}绑定点击事件<br>
 * 2.{@link MessageDispatcher}中注册的消息<br>
 */
public abstract class Presenter<PresenterContainer extends PresenterHost> extends ObservableArrayMap<String, Object> {

    /**
     * Host that supplies views, context, fragment manager, header and sub-presenters.
     */
    private final PresenterContainer container;
    /**
     * Views already found, keyed by id; cleared by reset.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private MessageDispatcher messageHandler;
    /**
     * One listener shared by every bound view. It looks up the handler by the clicked view's id,
     * so a view with no bound handler does nothing, and any Throwable the handler throws is
     * swallowed.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewMessageHandler handle = Presenter.this.clickActions.get(v.getId());
            if (handle != null) {
                try {
                    handle.handle(v);
                } catch (Throwable e) {
                }
            }
        }
    };

    /**
     * Returns true, consuming the action, only when a handler is bound for the view's id;
     * otherwise the TextView's default handling runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            EditorActionListener runnable = Presenter.this.editorActions.get(v.getId());
            if (runnable != null) {
                runnable.handle(v, actionId, event);
                return true;
            }
            return false;
        }
    };

    private SparseArray<ViewMessageHandler> clickActions = new SparseArray<>();
    private SparseArray<EditorActionListener> editorActions = new SparseArray<>();

    public Presenter(PresenterContainer container) {
        this.container = container;
        // The dispatcher forwards each message to handleMessage. collectBindings is called from
        // this constructor, so an override runs before the subclass's own field initialisers and
        // must not rely on them.
        messageHandler = new BaseMessageDispatcher() {
            @Override
            public boolean interceptMessage(Message msg) {
                return Presenter.this.handleMessage(msg);
            }
        };
        messageHandler.register(collectBindings(new MessageListBuilder()));

    }

    /**
     * Subclasses add their message bindings to the builder; the default returns whatever the
     * builder holds.
     */
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder.getMessages();
    }

    protected final <T extends View> T findView(int id) {
        // A null lookup is stored too, but get returns null for it, so a missing view is looked up
        // again on every call. The cast is unchecked, so a wrong T fails at the caller.
        View view = viewCache.get(id);
        if (view == null) {
            view = container.$(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    protected final Context getContext() {
        return container.getContext();
    }

    protected final PresenterContainer getContainer() {
        return container;
    }

    protected final <S extends SubPresenter> S getSubPresenter(Class<S> clazz) {
        return getContainer().getSubPresenter(clazz);
    }

    /**
     * Binding the same id again replaces its handler. A view that cannot be found throws
     * IllegalArgumentException, so binding must happen once the views exist.
     */
    public final void bindClickListeners(List<Pair<Integer, ViewMessageHandler>> actions) {
        for (Pair<Integer, ViewMessageHandler> pair : actions) {
            View view = findView(pair.first);
            if (view == null) throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "view with id(%d) not found", pair.first));
            view.setOnClickListener(viewClickListener);
            clickActions.put(pair.first, pair.second);
        }
    }

    /**
     * Each id must resolve to a TextView; otherwise IllegalArgumentException is thrown.
     */
    public final void bindEditorActionListeners(List<Pair<Integer, EditorActionListener>> actions) {
        for (Pair<Integer, EditorActionListener> pair : actions) {
            View view = findView(pair.first);
            if (view == null || !(view instanceof TextView))
                throw new IllegalArgumentException("view with id(" + pair.first + ") not found or not a TextView");
            ((TextView) view).setOnEditorActionListener(editorActionListener);
            editorActions.put(pair.first, pair.second);
        }
    }

    public int getLayoutResId() {
        return -1;
    }

    /**
     * 数据绑定的变量ID，-1表示不绑定
     */
    public int getVariableId() {
        return -1;
    }

    public Map<String, Object> getParams() {
        return null;
    }

    /**
     * The handler comes from the message dispatcher created in the constructor.
     */
    protected Handler getHandler() {
        return messageHandler.getHandler();
    }

    protected void inflateViewStub(int id) {
        // The view under this id must be a ViewStub, or the cast throws ClassCastException.
        ViewHelper.inflateViewStubIfNeed((ViewStub) findView(id));
    }

    protected boolean checkViewStub(int id) {
        return ViewHelper.checkViewStub((ViewStub) findView(id));
    }

    protected FragmentManager getFragmentManager() {
        return container.getSupportFragmentManager();
    }

    protected final HeaderViewHolder getHeader(){return container.getHeader();}

    /**
     * 初始化
     */
    protected void onInit() {
    }

    protected void onCreate(Bundle savedInstanceState) {

    }

    public void onViewStubInflated(ViewStub stub, View inflated) {

    }

    /**
     * 清空View缓存并释放消息处理
     */
    protected void reset() {
        // Cached views are dropped, so later findView calls look them up afresh.
        viewCache.clear();
        messageHandler.release();
    }

    /**
     * 处理消息
     *
     * @param msg 消息
     * @return 是否捕获消息
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onStop() {
    }

    protected void onDestroy() {

    }
}
