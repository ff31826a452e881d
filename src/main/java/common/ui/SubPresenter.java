/*
 * A unit of screen behaviour owned by a PresenterHost that is also an observable map, so data
 * binding can observe its entries. Its constructor registers the subclass's message handlers with
 * a private dispatcher, whose intercept hook falls back to onMessage. bindClicks routes view
 * clicks by view id to registered handlers through one shared listener. The host drives the
 * lifecycle hooks and release(), and views, the handler and sibling presenters are all reached
 * through the host.
 */
package common.ui;

import android.databinding.ObservableArrayMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;

import cn.velmeria.common.torvedor.utils.AppUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SubPresenter<PresenterContainer extends PresenterHost> extends ObservableArrayMap<String, Object> {
    private PresenterContainer container;
    private SparseArray<ViewMessageHandler> clickHandlers = new SparseArray<>();
    private SparseArray<MessageHandler> messageHandlers = new SparseArray<>();
    /**
     * The intercept hook forwards every message to onMessage, so subclasses can handle codes they
     * never registered.
     */
    private MessageDispatcher messageDispatcher = new BaseMessageDispatcher() {
        @Override
        public boolean interceptMessage(Message message) {
            return onMessage(message);
        }
    };

    public SubPresenter(PresenterContainer container) {
        this.container = container;
        // collectMessages is called from the constructor, so an override runs before the
        // subclass's own field initializers have run.
        List<Pair<Integer, MessageHandler>> messages = collectMessages(new MessageListBuilder());
        messageDispatcher.register(messages);
    }

    /**
     * One listener is shared by all bound views; the view's id selects the handler.
     */
    private View.OnClickListener clickListener = v -> onViewClick(v);

    private void onViewClick(View v) {
        ViewMessageHandler handler = clickHandlers.get(v.getId());
        if (handler != null) {
            // Any Throwable thrown by a click handler is swallowed, so a failing handler does not
            // crash the screen and no error surfaces.
            try {
                handler.handle(v);
            } catch (Throwable ignored) {
            }
        }
    }

    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.getMessages();
    }

    /**
     * Returning null keeps UIBindingFragment from copying values into this map and from binding
     * it.
     */
    public Map<String, Object> getVariables() {
        return null;
    }

    /**
     * 数据绑定的变量ID，-1表示不绑定
     */
    public int getVariableId() {
        return -1;
    }

    protected PresenterContainer getContainer() {
        return container;
    }

    protected <T extends View> T findView(@IdRes int viewId) {
        return container.$(viewId);
    }

    protected Handler getHandler() {
        return container.getHandler();
    }

    public <T extends SubPresenter> T getPresenter(Class<T> clazz) {
        // Returns whatever the host has registered for that exact class.
        return container.getSubPresenter(clazz);
    }

    protected void onReady() {
    }

    protected void onResume() {
    }

    protected void onPostResume() {
    }

    protected void onStop() {
    }

    protected void onStart() {
    }

    protected void release() {
        // Unregisters the messages that were registered in the constructor; the host calls it from
        // its destroy path.
        messageDispatcher.release();
    }

    protected boolean onMessage(Message msg) {
        return false;
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onInflate(ViewStub stub, View inflated) {
    }

    public final void bindClicks(List<Pair<Integer, ViewMessageHandler>> clicks) {
        for (Pair<Integer, ViewMessageHandler> pair : clicks) {
            View view = findView(pair.first);
            if (view == null) {
                // A missing view fails fast, e.g. "view with id(2131230001) not found".
                throw new IllegalArgumentException(String.format(Locale.getDefault(), "view with id(%d) not found", pair.first));
            }

            view.setOnClickListener(clickListener);
            // A repeated id replaces the earlier handler, so only the last one registered runs.
            clickHandlers.put(pair.first, pair.second);
        }
    }

    public void showToast(int stringId) {
        AppUtils.showToast(stringId);
    }

    public void showToast(String message) {
        AppUtils.showToast(message);
    }
}
