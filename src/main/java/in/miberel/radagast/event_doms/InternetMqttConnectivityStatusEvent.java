package in.miberel.radagast.event_doms;

/**
 * Event generated when there is Internet or MQTT connectivity change
 */
public class InternetMqttConnectivityStatusEvent {
    /**
     * Carries no state, so receivers must read the current connectivity elsewhere.
     */
    public InternetMqttConnectivityStatusEvent() {
    }
}
