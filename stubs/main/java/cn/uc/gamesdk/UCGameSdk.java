// Stand-in for the UC channel SDK (sign-in and billing service): results go to the receivers' @Subscribe(event=N) methods on the main looper.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events: 1 init, 4 login (sid), 5 login failed, 7 order created, 8 pay window closed, 13 logout, 14 logout failed,
 * 15 exit, 16 exit cancelled. The pay window closes unpaid: an order counts as paid only when test code adds its
 * cpOrderId to {@code paid}.
 */
public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();

    private final CopyOnWriteArrayList<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    // sid -> account id, as the channel's server checks a session
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    // cpOrderId -> the channel's order
    private final Map<String, OrderInfo> orders = new ConcurrentHashMap<>();
    // roleId -> the role data the game submitted last
    private final Map<String, SDKParams> roles = new ConcurrentHashMap<>();
    // cpOrderIds paid by the user; only tests add to it
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final String accountId = "uc" + UUID.randomUUID().toString().substring(0, 8);
    private boolean init;
    private String sid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Log.i(TAG, "initSdk " + params);
        init = true;
        post(1);
    }

    /**
     * A receiver registered again (the game inits the SDK again) is kept once.
     */
    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.addIfAbsent(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * The sign-in window: signing in gives a new session id (event 4), closing it fails the login (event 5).
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity)
                .setTitle("UC")
                .setMessage("Sign in as " + accountId)
                .setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    sid = UUID.randomUUID().toString();
                    sessions.put(sid, accountId);
                    post(4, sid);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> post(5, "login cancelled"))
                .show();
    }

    /**
     * The account id of a session, null for an unknown one (the server side's session check).
     */
    public String verifySession(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (sid == null) {
            post(14);
            return;
        }
        sessions.remove(sid);
        sid = null;
        post(13);
    }

    /**
     * The pay window: it creates the order (event 7) and closes unpaid (event 8).
     */
    public void pay(Activity activity, SDKParams params) throws Exception {
        check(activity);
        String cpOrderId = String.valueOf(params.get("cpOrderId"));
        OrderInfo orderInfo = new OrderInfo(UUID.randomUUID().toString().replace("-", ""),
                Float.parseFloat(String.valueOf(params.get("amount"))), 0, "");
        orders.put(cpOrderId, orderInfo);
        post(7, orderInfo);
        post(8, orderInfo);
    }

    /**
     * Whether the order the game placed under cpOrderId was paid (the server side's order check).
     */
    public boolean isPaid(String cpOrderId) {
        return orders.containsKey(cpOrderId) && paid.contains(cpOrderId);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        Log.i(TAG, "submitRoleData " + params);
        roles.put(String.valueOf(params.get("roleId")), params);
    }

    /**
     * The exit window: confirming exits (event 15), cancelling stays (event 16).
     */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity)
                .setTitle("UC")
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> post(15, "exit"))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> post(16, "exit cancelled"))
                .show();
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!init) {
            throw new AliNotInitException();
        }
    }

    private void post(int event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                deliver(receiver, event, args);
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object[] args) {
        for (Class<?> c = receiver.getClass(); c != null && c != SDKEventReceiver.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
                } catch (Exception e) {
                    Log.e(TAG, "event " + event, e);
                }
            }
        }
    }
}
