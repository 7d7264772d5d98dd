/*
 * Keeps one shared duty switch and its loading spinner so any screen can swap between them.
 * initializeSwitch must store both views before showDutySwitch or hideDutySwitch runs, and each of
 * those leaves exactly one of the pair visible.
 */
package in.miberel.radagast.singletons;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;

public class DutySwitchSingleton{

    private static DutySwitchSingleton mInstance = null;
    private SwitchCompat dutySwitch;
    private ProgressBar switchLoadingIndicator;

    private DutySwitchSingleton(){}

    public static DutySwitchSingleton getInstance(){
        if(mInstance == null) {
            mInstance = new DutySwitchSingleton();
        }
        return mInstance;
    }

    /**
     * Each call replaces the stored pair, so the screen that called it last is the one controlled.
     */
    public void initializeSwitch(SwitchCompat dSwitch, ProgressBar switchLoader){
        dutySwitch = dSwitch;
        switchLoadingIndicator = switchLoader;
    }

    public SwitchCompat getDutySwitch(){
        return dutySwitch;
    }

    public View getSwitchLoadingIndicator() {
        return switchLoadingIndicator;
    }

    public void showDutySwitch(){
        switchLoadingIndicator.setVisibility(View.GONE);
        dutySwitch.setVisibility(View.VISIBLE);
    }

    public void hideDutySwitch(){
        dutySwitch.setVisibility(View.GONE);
        switchLoadingIndicator.setVisibility(View.VISIBLE);
    }
}
