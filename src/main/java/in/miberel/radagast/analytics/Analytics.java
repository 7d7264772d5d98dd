/*
 * Sends named events and user properties to Firebase Analytics. Event names and bundle keys have
 * spaces turned into underscores before logging, so "Logout Success" is logged as
 * "Logout_Success". Most events carry a "Time" attribute plus either the stored rider id or, when
 * that id is -1, the rider's phone number, both read from SharedPrefs. Login and logout also set
 * or clear the Firebase user id and the Rider_ID, Number and Full_Name user properties.
 */
package in.miberel.radagast.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for sending analytics events to Firebase
 */

public class Analytics {

  /**
   * A null context makes the call a no-op; otherwise a fresh attribute map is filled with Time and
   * the rider identity.
   */
  public static void triggerEvent(String eventName, Context context) {
    if(context != null) {
      Map<String, String> attributes = new HashMap<>();
      setupAttributes(context, attributes);
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      firebaseAnalytics.logEvent(eventName.replaceAll(" ", "_"), mapToBundle(attributes));
    }
  }

  /**
   * Writes Time and Rider_ID or Phone into the caller's own map, so that map has these extra
   * entries after the call.
   */
  public static void triggerEvent(String eventName, HashMap<String, String> attributes, Context context) {
    if(context != null) {
      setupAttributes(context, attributes);
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      firebaseAnalytics.logEvent(eventName.replaceAll(" ", "_"), mapToBundle(attributes));
    }
  }

  /**
   * Sends only a Time attribute with the standard LOGIN event, without rider identity, then
   * attaches the user properties; context must be non-null here because it is not checked.
   */
  public static void triggerLogin(Context context) {
    HashMap<String, String> map = new HashMap<>();
    map.put("Time", DateTimeUtils.currDateTimeInString());
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, mapToBundle(map));
    setUser(context);
  }

  public static void setUser(Context context) {
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    String userId = String.valueOf(SharedPrefs.getInstance().getRiderId());
    firebaseAnalytics.setUserId(userId);
    firebaseAnalytics.setUserProperty("Rider_ID", userId);
    firebaseAnalytics.setUserProperty("Number", SharedPrefs.getInstance().getRiderNumber());
    firebaseAnalytics.setUserProperty("Full_Name", SharedPrefs.getInstance().getRiderName());
  }

  public static void unSetUser(Context context) {
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    firebaseAnalytics.setUserId(null);
    firebaseAnalytics.setUserProperty("Rider_ID", null);
    firebaseAnalytics.setUserProperty("Number", null);
    firebaseAnalytics.setUserProperty("Full_Name", null);
  }

  /**
   * Logs the logout event before clearing the user, so the logout event still carries the rider
   * attributes that were read before the reset.
   */
  public static void triggerLogout(Context context) {
    if(context != null) {
      Map<String, String> attributes = new HashMap<>();
      setupAttributes(context, attributes);
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      firebaseAnalytics.logEvent(AnalyticsEvents.LOGOUT_SUCCESS_EVENT.replaceAll(" ", "_"), mapToBundle(attributes));
      unSetUser(context);
    }
  }

  /**
   * The stored rider id is parsed as an int, so a non-numeric id makes Integer.parseInt throw
   * NumberFormatException; an id of "42" adds Rider_ID=42, while "-1" adds the stored phone number
   * as Phone instead.
   */
  private static void setupAttributes(Context context, Map<String, String> attributes) {
    if(context != null) {
      attributes.put("Time", DateTimeUtils.currDateTimeInString());
      String riderId = SharedPrefs.getInstance().getRiderId();
      if(Integer.parseInt(riderId) != -1) {
        attributes.put("Rider_ID", riderId);
      } else {
        attributes.put("Phone", SharedPrefs.getInstance().getRiderNumber());
      }
    }
  }

  /**
   * Records the current time under the given property key; the name is underscored here and again
   * inside triggerEvent, which changes nothing the second time.
   */
  public static void triggerTutEvent(Context context, String eventName, String property) {
    if(context != null) {
      HashMap<String, String> map = new HashMap<>();
      map.put(property, DateTimeUtils.currDateTimeInString());
      triggerEvent(eventName.replaceAll(" ", "_"), map, context);
    }
  }

  /**
   * Copies each entry as a string extra, replacing spaces in keys, so a key "Rider ID" would
   * become "Rider_ID"; values are kept as they are.
   */
  @Nullable
  private static Bundle mapToBundle(Map<String,String> map) {
    Bundle bundle = new Bundle();
    for(Map.Entry<String,String> entry : map.entrySet()) {
      bundle.putString(entry.getKey().replaceAll(" ","_"),entry.getValue());
    }
    return bundle;
  }
}
