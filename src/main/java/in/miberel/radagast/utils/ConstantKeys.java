/*
 * Holds app-wide constants: intent keys for a location result receiver, the profile picture file
 * name, environment names with their API and MQTT hosts, and notification IDs.
 */
package in.miberel.radagast.utils;

import in.miberel.radagast.RadagastApp;

public class ConstantKeys {

    /**
     * This is read when the class is first loaded, so RadagastApp.getInstance() must already
     * return the running application at that point. The three keys below are prefixed with it,
     * e.g. package a.b gives a.b.LOC_RECEIVER.
     */
    public static final String PACKAGE_NAME = RadagastApp.getInstance().getPackageName();

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final String RECEIVER = PACKAGE_NAME + ".LOC_RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".LOC_RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String PROFILE_PIC_IMAGE_NAME = "profile_picture.png";

    public static final String ENVO_DEV = "Dev", ENVO_DEMO = "Demo", ENVO_STAGING = "Staging", ENVO_PROD = "Production", ENVO_CUSTOM = "CUSTOM";
    public static final String HOBBIT_DEV = "hobbit.dev.example:8021", HOBBIT_DEMO = "hobbit.demo.example", HOBBIT_STAGING = "hobbit.staging.example", HOBBIT_PROD = "api.example";
    public static final String FRODO_DEV = "hobbit.dev.example:8023", FRODO_DEMO = "frodo.demo.example", FRODO_STAGING = "frodo.staging.example", FRODO_PROD = "frodo.example";

    public static final String MQTT_DEV = "tcp://legolas1.us-west.dev.example:1883", MQTT_STAGING = "tcp://legolas1.us-east.staging.example:1883", MQTT_PROD = "tcp://legolas1.us-west.prod.example:1883", MQTT_DEMO = "tcp://legolas.us-east.demo.example:1883";

    /**
     * Each notification kind has its own ID, so posting or cancelling one leaves the others alone;
     * BatteryUtils uses the battery ID both to show and to cancel.
     */
    public static final int NOTIFICATION_ID_LOCATION_DISABLED = 1101;
    public static final int NOTIFICATION_ID_LOCATION_TRACKING_ON = 1102;
    public static final int NOTIFICATION_ID_BATTERY_LOW = 1103;
    public static final int NOTIFICATION_ID_NEW_ORDER = 1104;
    public static final int NOTIFICATION_ID_ORDER_MOD = 1105;
    public static final int NOTIFICATION_ID_DEMAND_ALERT = 1106;
    public static final int NOTIFICATION_ID_ALERT_RECEIVER = 1107;
}
