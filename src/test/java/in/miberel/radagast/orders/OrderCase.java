package in.miberel.radagast.orders;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.OrdersApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.DutySwitchSingleton;
import in.miberel.radagast.singletons.MqttSingleton;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Orders tests: the alert tone playable, and the ways a rider's orders reach the screen. */
public abstract class OrderCase extends BackendCase {

    protected static final int RIDER = 101;

    @Before
    public void alertTonePlayable() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.new_alert_tone),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    protected OrdersApi orders() {
        return backend.area(OrdersApi.class);
    }

    /** Sets an order's state on the servers, as an earlier session would have left it. */
    protected void serverStatus(String orderId, int status) {
        synchronized (backend) {
            orders().orders.get(orderId).status = status;
        }
    }

    protected int serverStatus(String orderId) {
        synchronized (backend) {
            return orders().orders.get(orderId).status;
        }
    }

    /**
     * Logs the rider in, opens the app and goes on duty with the switch; dispatch then sends the
     * waiting orders over MQTT once the app's MQTT service (started as the system would) is online.
     */
    protected MainActivity onDutyWithDispatch() {
        loginAs(RIDER);
        MainActivity main = launch(MainActivity.class, new Intent());
        DutySwitchSingleton.getInstance().getDutySwitch().performClick();
        waitFor("on duty", () -> SharedPrefs.getInstance().getIsRiderOnDuty());
        runStartedMqttService();
        waitFor("the MQTT link", () -> MqttSingleton.getInstance(RadagastApp.getInstance()).isConnected());
        return main;
    }

    /** Opens the app for a logged-in rider whose orders the servers already hold; they are fetched. */
    protected MainActivity appWithOrders() {
        loginAs(RIDER);
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor("the order list", () -> cardOf(main, "ORD1001") != null || cardOf(main, "ORD1002") != null);
        return main;
    }

    /** The card of the order shown in the list, or null. */
    protected static View cardOf(MainActivity main, String orderId) {
        if (!(BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof OrderListFragment)) {
            return null;
        }
        RecyclerView list = main.findViewById(R.id.recyclerView_orderList);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (showsText(card, orderId)) {
                return card;
            }
        }
        return null;
    }

    /** A touch swipe across the whole button, as the rider confirms a SwipeButton. */
    protected static void swipe(View button) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, button.getWidth() / 2f, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, button.getWidth(), y, 0));
    }

    /** Lets the app's clock run until the condition holds, while the stand-in answers on its threads. */
    protected static void runUntil(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the app's clock run (delayed posts, countdowns) and the stand-in answer. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        waitFor("the main looper", () -> true);
    }
}
