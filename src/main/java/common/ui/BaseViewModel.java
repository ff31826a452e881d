/*
 * Connects a ViewModel to a message dispatcher: the constructor registers the handlers that the
 * subclass builds, each intercepted message is forwarded to handleMessage, and onCleared releases
 * the dispatcher.
 */
package common.ui;

import android.arch.lifecycle.ViewModel;
import android.os.Message;
import android.support.v4.util.Pair;

import java.util.List;

public abstract class BaseViewModel extends ViewModel {
    private MessageDispatcher messageHandler = new BaseMessageDispatcher() {
        @Override
        public boolean interceptMessage(Message message) {
            return BaseViewModel.this.handleMessage(message);
        }
    };

    protected abstract List<Pair<Integer, MessageHandler>> createHandlers(MessageListBuilder builder);

    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * createHandlers runs inside this constructor, before the subclass's field initializers have
     * run.
     */
    public BaseViewModel() {
        MessageListBuilder messageListBuilder = new MessageListBuilder();
        this.messageHandler.register(createHandlers(messageListBuilder));
    }

    @Override
    protected void onCleared() {
        this.messageHandler.release();
    }
}
