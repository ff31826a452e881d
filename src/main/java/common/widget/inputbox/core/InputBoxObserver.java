/*
 * Serves as an event hub for the input box. Callers register listeners for button updates, panels
 * shown and hidden, panel switches, text changes and togglers, and the notify and dispatch methods
 * call each registered entry in order. Each list is created on first add, so notifying before any
 * add does nothing. Copy-on-write lists let a callback add or remove entries during a loop, and
 * the loop sees the list as it was when it began.
 */
package common.widget.inputbox.core;

import android.text.Editable;

import java.util.concurrent.CopyOnWriteArrayList;

public class InputBoxObserver {

    private CopyOnWriteArrayList<ButtonListener> buttonListeners;
    private CopyOnWriteArrayList<FunctionStateListener> functionStateListeners;
    private CopyOnWriteArrayList<FunctionSwitchListener> switchListeners;
    private CopyOnWriteArrayList<TextChangeListener> textListeners;
    /**
     * Only togglers can be removed. Adding the same toggler twice registers it twice, which is why
     * InputBoxBase removes before adding.
     */
    private CopyOnWriteArrayList<FunctionToggler> togglers;

    public interface TextChangeListener {
        void onTextChanged(Editable editable);
    }

    public interface ButtonListener {
        void onButtonUpdate(FunctionButton btn);
    }

    /**
     * tryHide and tryShow return whether the toggler acted, and the dispatch methods combine those
     * results.
     */
    public interface FunctionToggler {

        boolean tryHide();

        boolean tryShow();
    }

    public interface FunctionStateListener {
        void onFunctionShown(FunctionConfig f);

        void onFunctionHidden(FunctionConfig f);
    }

    public interface FunctionSwitchListener {
        void onFunctionSwitch(FunctionConfig f);
    }

    public void addButtonListener(ButtonListener listener) {
        if (this.buttonListeners == null) {
            this.buttonListeners = new CopyOnWriteArrayList<>();
        }
        this.buttonListeners.add(listener);
    }

    public void notifyButtonUpdate(FunctionButton btn) {
        if (buttonListeners != null && buttonListeners.size() > 0) {
            for (ButtonListener l : buttonListeners) {
                l.onButtonUpdate(btn);
            }
        }
    }

    public void addFunctionStateListener(FunctionStateListener listener) {
        if (this.functionStateListeners == null) {
            functionStateListeners = new CopyOnWriteArrayList<>();
        }
        functionStateListeners.add(listener);
    }

    public void notifyFunctionShown(FunctionConfig f) {
        if (functionStateListeners != null && functionStateListeners.size() > 0) {
            for (FunctionStateListener l : functionStateListeners) {
                l.onFunctionShown(f);
            }
        }
    }

    public void notifyFunctionHidden(FunctionConfig f) {
        if (functionStateListeners != null && functionStateListeners.size() > 0) {
            for (FunctionStateListener l : functionStateListeners) {
                l.onFunctionHidden(f);
            }
        }
    }

    public void notifyFunctionSwitch(FunctionConfig f) {
        if (switchListeners != null && switchListeners.size() > 0) {
            for (FunctionSwitchListener l : switchListeners) {
                l.onFunctionSwitch(f);
            }
        }
    }

    public void addTextListener(TextChangeListener listener) {
        if (textListeners == null) {
            textListeners = new CopyOnWriteArrayList<>();
        }
        textListeners.add(listener);
    }

    public void notifyTextChanged(Editable s) {
        if (textListeners != null && textListeners.size() > 0) {
            for (TextChangeListener l : textListeners) {
                l.onTextChanged(s);
            }
        }
    }

    public void addToggler(FunctionToggler toggler) {
        if (this.togglers == null) {
            this.togglers = new CopyOnWriteArrayList<>();
        }
        this.togglers.add(toggler);
    }

    public void removeToggler(FunctionToggler toggler) {
        if (togglers == null) {
            return;
        }
        this.togglers.remove(toggler);
    }

    /**
     * Asks every toggler even after one returns true, so each gets the request, and the result is
     * true if any acted. For example, togglers returning false then true give true, and no
     * togglers give false.
     */
    public boolean dispatchHideRequest() {
        boolean rs = false;
        if (togglers != null && togglers.size() > 0) {
            for (FunctionToggler toggler : togglers) {
                if (toggler.tryHide()) {
                    rs = true;
                }
            }
        }
        return rs;
    }

    public boolean dispatchShowRequest() {
        boolean rs = false;
        if (togglers != null && togglers.size() > 0) {
            for (FunctionToggler toggler : togglers) {
                if (toggler.tryShow()) {
                    rs = true;
                }
            }
        }
        return rs;
    }
}
