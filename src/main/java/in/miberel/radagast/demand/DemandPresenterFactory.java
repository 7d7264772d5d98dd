/*
 * Lets DemandFragment's presenter loader build presenters; each create call returns a new
 * DemandPresenter with no view attached.
 */
package in.miberel.radagast.demand;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class DemandPresenterFactory implements PresenterFactory<DemandContract.Presenter> {

    private String title;

    public DemandPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public DemandPresenter create() {
        return new DemandPresenter();
    }
}
