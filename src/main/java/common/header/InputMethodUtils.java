/*
 * On API 21 to 23 only, uses reflection to clear three private view fields of InputMethodManager
 * when they hold a view created from the given context. After that, the system service no longer
 * refers to that context's views.
 */
package common.header;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodUtils {

    public static void clearInputMethodViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Fields are checked in this order. The first one that holds a view from a different
        // context ends the whole method and leaves the rest untouched.
        final String[] fields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String fieldName : fields) {
            try {
                Field field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldValue = field.get(imm);
                if (fieldValue instanceof View) {
                    // The context is compared by identity, so callers must pass the same Context
                    // object the views were created with.
                    if (((View) fieldValue).getContext() != context) {
                        return;
                    }
                    field.set(imm, null);
                }
            } catch (Throwable throwable) {
                // A field that cannot be read or written is only logged, and the loop goes on to
                // the next field.
                throwable.printStackTrace();
            }
        }
    }
}
