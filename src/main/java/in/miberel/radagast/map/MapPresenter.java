/*
 * Acts as the map screen's presenter. It holds its view only between attach and detach, and it can
 * post a fixed DemandEventData through UtilityMethods.
 */
package in.miberel.radagast.map;

import android.support.annotation.Nullable;

import in.miberel.radagast.event_doms.DemandEventData;
import in.miberel.radagast.utils.UtilityMethods;

public class MapPresenter implements MapContract.Presenter {

    @Nullable
    private MapContract.View view;

    @Override
    public void onViewAttached(MapContract.View view) {
        this.view = view;
    }

    @Override
    public void triggerDummyDemandEvent() {
        // MapFragment.onDemandEvent is subscribed to this event type.
        UtilityMethods.sendEventInEventBus(new DemandEventData("Big Pitcher", "2017-06-14T09:30:00Z", "28.695414", "77.152666"));
    }

    @Override
    public void onViewDetached() {
        view = null;
    }

    @Override
    public void onDestroyed() {

    }

}
