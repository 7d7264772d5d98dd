/*
 * Builds new presenter instances; the activity hands one to each newly created PresenterLoader.
 */
package in.miberel.radagast.mvp;

import android.support.annotation.NonNull;

public interface PresenterFactory<T extends BasePresenter>  {

    @NonNull T create();
}
