/*
 * Records each Request call as 'method data', wakes any thread waiting in await, and then passes
 * the call on to PpcpInterface. install writes a new link into AppBootstrap's static ppcpInterface
 * field by reflection, and uninstall writes null there. Tests call uninstall in tearDown so that
 * one test's link does not stay in place for the next. await scans the list from the oldest entry
 * and idles the main looper between waits, so work posted there can go on to send the request.
 */
package login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import booter.AppBootstrap;

import com.obdefen.manger.PpcpInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The server link stand-in, put where AppBootstrap keeps its client (initJni would open it in an
 * official package), keeping each request the app sends. Tests of the social part use it to see
 * what reaches the server.
 */
public class RecordingServerLink extends PpcpInterface {
    /**
     * Guarded by this object's monitor: Request adds to it and await reads it, and both are
     * synchronized.
     */
    private final List<String> requests = new ArrayList<>();

    public static RecordingServerLink install() {
        RecordingServerLink link = new RecordingServerLink();
        setClient(link);
        return link;
    }

    public static void uninstall() {
        setClient(null);
    }

    private static void setClient(PpcpInterface client) {
        try {
            Field field = AppBootstrap.class.getDeclaredField("ppcpInterface");
            field.setAccessible(true);
            field.set(null, client);
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access becomes an AssertionError, failing the test at the
            // point where the link is set.
            throw new AssertionError(e);
        }
    }

    @Override
    public synchronized String Request(String method, String data) {
        requests.add(method + " " + data);
        // Wakes await, which waits on this same monitor, as soon as a request is recorded, instead
        // of letting it sleep out its 100 ms.
        notifyAll();
        return super.Request(method, data);
    }

    /**
     * The data of the first request of this method, waiting up to 30 s for the worker threads (a
     * screen of another test may keep one busy) while the main looper runs what they post to it.
     */
    public synchronized String await(String method) throws InterruptedException {
        return await(method, "");
    }

    /**
     * The same for the first request of this method whose data holds the text (a thread that an
     * earlier test left may still send the same method for its own user).
     */
    public synchronized String await(String method, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (String request : requests) {
                if (request.startsWith(method + " ") && request.contains(text)) {
                    // Strips the method name and its space, so 'login {...}' gives back '{...}'.
                    return request.substring(method.length() + 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // wait releases the monitor, so worker threads can record requests while await sleeps.
            wait(100);
        }
        throw new AssertionError(method + " never reached the server link: " + requests);
    }
}
