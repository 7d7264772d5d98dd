/*
 * Hands the base fragment a new MapPresenter on every create call, and keeps the title passed to
 * its constructor.
 */
package in.miberel.radagast.map;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class MapPresenterFactory implements PresenterFactory<MapContract.Presenter> {

    private String title;

    public MapPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @Override
    public MapPresenter create() {
        return new MapPresenter();
    }
}
