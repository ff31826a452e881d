package common.ui;

import android.os.Message;

/** MessageHandler extends ResultHandler where the parameter type is a Message.
 */
public interface MessageHandler extends ResultHandler<Message> {
}
