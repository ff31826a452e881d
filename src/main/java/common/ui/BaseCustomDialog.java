/*
 * Base dialog that builds its content just before showing and receives app-wide messages through
 * MessageProxy. show() runs the subclass's prepareLayout() and then onPrepared() before the window
 * appears. registerMessages ties ids to one shared handler and records them in a set.
 * onDetachedFromWindow unregisters every recorded id, so the proxy stops delivering to a closed
 * dialog.
 */
package common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.widget.YWBaseDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * 自定义的基础Dialog窗口
 */
public abstract class BaseCustomDialog extends YWBaseDialog implements MessageListener {

    /**
     * Created with this dialog as its MessageListener; the same handler instance is used for every
     * register and unregister call, so the proxy can match them.
     */
    private Handler handler = new WeakHandler(this);
    private Set<Integer> registeredMessageIds = new HashSet<>();

    /**
     * Defaults to the DimDialogStyle theme.
     */
    public BaseCustomDialog(Context context) {
        super(context, R.style.DimDialogStyle);
    }

    public BaseCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 准备好后并显示窗口
     */
    @Override
    public void show() {
        // Subclasses must finish building views here, before super.show() makes the window
        // visible; onPrepared() can then rely on those views.
        prepareLayout();
        onPrepared();
        super.show();
    }

    /**
     * MessageListener callback, empty by default so each subclass overrides it to react to its
     * registered ids.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * 注册Message
     * 
     * @param msgIds Message id
     */
    protected final void registerMessages(int... msgIds) {
        if (msgIds == null) {
            return;
        }
        for (int msgId : msgIds) {
            // The set check keeps an id from being registered with the proxy twice; e.g.
            // registerMessages(5, 5) calls MessageProxy.register only once.
            if (!registeredMessageIds.contains(msgId)) {
                registeredMessageIds.add(msgId);
                MessageProxy.register(msgId, handler);
            }
        }
    }

    /**
     * 取消注册Message
     * 
     * @param msgIds Message id
     */
    protected final void unregisterMessages(int... msgIds) {
        if (msgIds == null) {
            return;
        }
        for (int msgId : msgIds) {
            registeredMessageIds.remove(msgId);
            MessageProxy.unregister(msgId, handler);
        }
    }

    private void unregisterAll(Set<Integer> msgIds) {
        if (msgIds == null || msgIds.size() <= 0) {
            return;
        }
        // Copied to an array first because the loop removes from registeredMessageIds, the same
        // set onDetachedFromWindow passes in; removing from the set while iterating it directly
        // would throw ConcurrentModificationException.
        Integer[] temp = msgIds.toArray(new Integer[msgIds.size()]);
        for (int msgId : temp) {
            registeredMessageIds.remove(msgId);
            MessageProxy.unregister(msgId, handler);
        }
    }

    /**
     * 准备子界面
     */
    protected abstract void prepareLayout();

    /**
     * 当初始控件化完成后，调用此函数
     */
    protected void onPrepared() {
    }

    public final <T extends View> T findView(int id) throws ClassCastException {
        return findViewById(id);
    }

    protected Resources getAppResources() {
        return getContext().getResources();
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    protected String getFormattedString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterAll(registeredMessageIds);
        super.onDetachedFromWindow();
    }
}
