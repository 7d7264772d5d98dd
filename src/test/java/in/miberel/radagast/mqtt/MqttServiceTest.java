/*
 * Checks the MQTT link the app keeps for an on-duty rider against the backend's broker. After
 * login and launch, the running MqttService must be in the foreground and publish a retained
 * online status under the rider's id. It must ack each message on the rider's channels without
 * acking its own acks, and a forced disconnect must leave its will on the status topic. The second
 * test starts the service once before any rider exists and again after login; the link must then
 * use the new rider's id. lastRecord reads the broker's received log and skips what the backend
 * itself published.
 */
package in.miberel.radagast.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import backend.Backend;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.login.LoginTest;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.MqttSingleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest extends BackendCase {

    @Test
    public void onDutyTheLinkIsUpInTheForegroundAndAcksWhatTheRiderChannelsCarry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginAs(101);
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        launch(MainActivity.class, new Intent());
        MqttService service = runStartedMqttService();
        assertEquals(1102, shadowOf(service).getLastForegroundNotificationId());

        // The status payload must be "1", and the publisher's client id must be the rider id.
        assertEquals("1", backend.awaitPublished("status/101", 10000));
        assertEquals("101", lastRecord("status/101").clientId);
        // The status is retained: a later subscriber still reads it.
        Map<String, String> status = new ConcurrentHashMap<>();
        // A separate client on the same broker, with in-memory persistence. It subscribes after
        // the status was published, so it can only receive it as a retained message.
        MqttClient watcher = new MqttClient(backend.mqttUrl(), "watcher", new MemoryPersistence());
        watcher.connect();
        watcher.subscribe("status/101", (topic, message) -> status.put(topic, new String(message.getPayload())));
        waitFor("the retained status", () -> "1".equals(status.get("status/101")));

        // Each message on the rider's channels is acked on its topic; the app's own acks are not.
        backend.publish("rider/101/toggle_duty", "duty-check", 1, false);
        waitFor("the first ack", () -> lastRecord("rider/101/toggle_duty") != null);
        backend.publish("fetch/101", "fetch-check", 1, false);
        waitFor("the second ack", () -> lastRecord("fetch/101") != null);
        assertTrue(lastRecord("rider/101/toggle_duty").payload.startsWith("APP ACK: duty-check\nTimestamp: "));
        assertTrue(lastRecord("fetch/101").payload.startsWith("APP ACK: fetch-check\nTimestamp: "));
        assertTrue(lastRecord("fetch/101").payload.endsWith("\n Rider App: v1.0"));
        // Any payload holding "APP ACK: APP ACK" would mean the app acked one of its own acks.
        for (Backend.MqttRecord record : backend.mqttReceived()) {
            assertFalse(record.toString(), record.payload.contains("APP ACK: APP ACK"));
        }

        // Losing the link without a goodbye leaves the will on the status channel.
        MqttSingleton.getInstance(app).disconnectForcibly(0, 0, false);
        waitFor("the will", () -> "0".equals(status.get("status/101")));
        watcher.disconnect();
    }

    @Test
    public void aRiderWhoLogsInAfterALoggedOutStartConnectsUnderTheirOwnId() throws Exception {
        LoginActivity login = LoginTest.otpScreen("9876543210");
        // Started by LoginActivity with no rider yet: it makes the client and stops itself
        runStartedMqttService();
        LoginTest.enterOtp(login, backend.otpFor("9876543210"));
        waitFor("MainActivity", () -> LoginTest.nextStartedIs(MainActivity.class));
        launch(MainActivity.class, new Intent());
        runStartedMqttService();
        backend.awaitPublished("status/101", 10000);
        // The status must come from a client with id 101, not from the client made before anyone
        // was logged in.
        assertEquals("101", lastRecord("status/101").clientId);
    }

    /**
     * Scans the whole received log and keeps the last match, so later messages win. Records from
     * client id "backend" are skipped. Returns null when nothing matches, which the waits above
     * poll against.
     */
    private Backend.MqttRecord lastRecord(String topic) {
        Backend.MqttRecord last = null;
        for (Backend.MqttRecord record : backend.mqttReceived()) {
            if (record.topic.equals(topic) && !"backend".equals(record.clientId)) {
                last = record;
            }
        }
        return last;
    }
}
