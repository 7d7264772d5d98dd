/*
 * Each create call returns a new DropPresenter with no view attached, so the caller must attach a
 * view through onViewAttached before results can be shown.
 */
package in.miberel.radagast.order_drop;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class DropPresenterFactory implements PresenterFactory<DropContract.Presenter> {
    private String title;

    public DropPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @Override
    public DropPresenter create() {
        return new DropPresenter();
    }
}
