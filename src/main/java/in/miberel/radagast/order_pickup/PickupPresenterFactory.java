/*
 * Builds a new PickupPresenter on each call to create, which has no view until onViewAttached is
 * called.
 */
package in.miberel.radagast.order_pickup;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class PickupPresenterFactory implements PresenterFactory<PickupContract.Presenter> {
    private String title;

    public PickupPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @Override
    public PickupPresenter create() {
        return new PickupPresenter();
    }
}
