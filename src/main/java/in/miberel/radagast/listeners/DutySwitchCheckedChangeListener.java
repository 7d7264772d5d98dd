package in.miberel.radagast.listeners;

import android.widget.CompoundButton;

import in.miberel.radagast.utils.RiderLifecycleUtils;

/**
 * Sends every switch toggle straight to the duty status update, so programmatic setChecked calls
 * trigger it too.
 */
public class DutySwitchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /***
     * Marks the duty status according to the switch state
     * @param buttonView Switch whose state changed
     * @param isChecked Duty state to be set
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RiderLifecycleUtils.toggleDutyStatus(isChecked, true);
    }
}
