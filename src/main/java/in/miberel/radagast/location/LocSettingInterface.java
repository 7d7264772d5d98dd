/*
 * Callback pair for reporting whether a location settings check succeeded or failed.
 */
package in.miberel.radagast.location;

public interface LocSettingInterface {

    void onSuccess();
    void onFailure();
}
