/*
 * Routes server responses by method name to public static handler methods found by reflection,
 * with optional per-method rate limits. register scans a class for public static methods taking
 * (int, String) and maps each name to a ResponseObject holding the class and an executor, while
 * initQuotas sets up sliding-window limits keyed by the same names. invoke looks up the name,
 * records the arrival time against any quota, and then calls the handler on the executor when it
 * returns void or inline when it returns a Boolean. register and initQuotas must run before invoke
 * for a name to be handled or limited.
 */
package cn.velmeria.common.torvedor.utils;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.Quota;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.Combo3;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class PpcpResponseMapper {
    // 3-combo: <int, int, Deque<Long>>:
    // The first integer is the length of the counting window, in milliseconds.
    // The second integer is the maximum number of responses accepted within the window
    // The third element is the queue for storing recent time points
    private static Map<String, Combo3<Integer, Integer, Deque<Long>>> sSecurityQueue = new HashMap<>();

    private static Queue<Combo3<String, Integer, String>> sDiscardQueue = new LinkedBlockingQueue<>(50);

    /**
     * Keyed by bare method name, so a handler with the same name in a later registered class
     * replaces the earlier one.
     */
    private static Map<String, ResponseObject> sResponseMap = new HashMap<>();

    public static void register(Class<?> clazz, ExecutorService executor) {
        // getMethods also returns inherited public methods, so static handlers declared in
        // superclasses are registered too.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            int modifiers = method.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 2 &&
                        parameterTypes[0] == int.class &&
                        parameterTypes[1] == String.class) {
                    String methodName = method.getName();
                    if (DebugConfig.isEnabled()) {
                        AppLogger.v("REG response method: " + clazz.getSimpleName() + "." + methodName, false);
                    }

                    sResponseMap.put(methodName, new ResponseObject(methodName, clazz, executor));
                }
            }
        }

        if (DebugConfig.isEnabled()) {
            AppLogger.d("--------------------------（#￣▽￣#） --------------------------", false);
        }
    }

    /**
     * Each window deque starts with count zero timestamps, so the first count responses compare
     * against time zero and pass. A name already present is skipped, so the first quota seen for
     * that name is kept.
     */
    public static void initQuotas(List<Quota> quotaList) {
        for (Quota quota : quotaList) {
            if (!sSecurityQueue.containsKey(quota.getName())) {
                List<Long> fillList = new ArrayList<>();
                for (int i = 0; i < quota.getCount(); ++i) {
                    fillList.add(0L);
                }

                Combo3<Integer, Integer, Deque<Long>> combo3 = new Combo3<>(
                        quota.getDuration(),
                        quota.getCount(), new ArrayDeque<Long>(fillList));
                sSecurityQueue.put(quota.getName(), combo3);

                if (DebugConfig.isEnabled()) {
                    AppLogger.d("REG response quota: " + quota.getName() + ":"
                            + quota.getCount() + ":" + quota.getDuration(), false);
                }
            }
        }
    }

    public static boolean invoke(int result, String methodName, String jsonMsg) {
        if (sResponseMap.containsKey(methodName)) {
            boolean invokeResult = false;
            try {
                boolean security = true;
                if (sSecurityQueue.containsKey(methodName)) {
                    Combo3<Integer, Integer, Deque<Long>> combo3 = sSecurityQueue.get(methodName);
                    Integer duration = combo3.getV1();
                    Integer count = combo3.getV2();
                    Deque<Long> queue = combo3.getV3();
                    // The arrival is recorded even when the response is then discarded, so a
                    // steady flood keeps the window full.
                    queue.addLast(System.currentTimeMillis());
                    // Frequency control after the number of arrivals
                    if (queue.size() >= count && queue.getLast() - queue.getFirst() < duration) {
                        // With count 3 and duration 1000, after arrivals at 5000, 5100 and 5200 an
                        // arrival at 5300 makes the deque 5000 to 5300; 5300 minus 5000 is below
                        // 1000, so this response is dropped, allowing at most count arrivals in
                        // any span shorter than duration.
                        security = false;
                        AppLogger.e("DISCARD response method: " + methodName + ", json = " + jsonMsg, false);
                    }
                    // Dropping the oldest entry brings the deque back to count entries for the
                    // next call.
                    queue.removeFirst();
                }

                // Result code 51 shows the chat_room_status_error_tip toast for every method
                // except onSelfStopVideoDisplay; with an empty payload the handler is then not
                // called and false is returned.
                if (!methodName.equals("onSelfStopVideoDisplay") && result == 51) {
                    AppUtils.showToast(R.string.chat_room_status_error_tip);
                    // Nothing more to handle when the payload is empty
                    if (TextUtils.isEmpty(jsonMsg)) {
                        return false;
                    }
                }

                if (security) {
                    // Skipped for a discarded response, which leaves invokeResult false.
                    invokeResult = sResponseMap.get(methodName).invoke(result, jsonMsg);
                }
            } catch (NoSuchMethodException | NullPointerException e) {
                e.printStackTrace();
                AppLogger.printExceptionStackTrace(e, "pengpeng", true);
                invokeResult = false;
            }
            return invokeResult;
        }
        // An unregistered name is logged and returns false.
        AppLogger.e("MISS response method: " + methodName, false);
        return false;
    }

    /**
     * Looks the handler Method up by name again on every call instead of storing it.
     */
    private static class ResponseObject {
        private static Class<?>[] sParameterTypes = {int.class, String.class};
        private String mMethodName;
        private Class<?> mClass;
        private ExecutorService mExecutor;

        public ResponseObject(String methodName, Class<?> clazz, ExecutorService executor) {
            mMethodName = methodName;
            mClass = clazz;
            mExecutor = executor;
        }

        public boolean invoke(int result, String jsonMsg) throws NoSuchMethodException {
            Method targetMethod = mClass.getMethod(mMethodName, sParameterTypes);
            Class<?> returnType = targetMethod.getReturnType();
            // void handlers run on the executor and report true at once, before they finish; other
            // handlers run on the calling thread and their Boolean result is returned.
            if (returnType == void.class) {
                // If it is 'void', it is submitted asynchronously to the thread pool
                invokeAsync(result, jsonMsg);
                return true;
            } else {
                return invokeSync(result, jsonMsg);
            }
        }

        public void invokeAsync(final int result, final String jsonMsg) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long time = System.currentTimeMillis();

                        // Exceptions from the handler are logged here and never reach the caller
                        // of invoke, which has already received true.
                        mClass.getMethod(mMethodName, sParameterTypes).invoke(null, result, jsonMsg);

                        long delta = System.currentTimeMillis() - time;
                        // A handler taking over 200 ms is logged with its elapsed time.
                        if (delta > 200) {
                            AppLogger.e("handler response spent too much time: " + mMethodName + ", " + delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e("alu-test", "Line-152: " + e.toString());
                    }
                }
            });
        }

        public boolean invokeSync(int result, String jsonMsg) {
            try {
                long time = System.currentTimeMillis();

                Boolean value = (Boolean) mClass.getMethod(mMethodName, sParameterTypes).invoke(null, result, jsonMsg);

                long delta = System.currentTimeMillis() - time;
                if (delta > 200) {
                    AppLogger.e("handler response spent too much time: " + mMethodName + ", " + delta);
                }

                // A null or non-Boolean return fails on the cast or unboxing inside this try and,
                // like any handler exception, ends in the catch and yields false.
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }
}
