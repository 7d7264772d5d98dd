package in.miberel.radagast.mvp;

import android.content.Context;
import android.support.v4.content.Loader;
import android.util.Log;

/**
 * Holds a presenter across configuration changes. The presenter is built from the factory the
 * first time the loader starts and is handed back, unchanged, on every later start.
 */
public class PresenterLoader<P extends BasePresenter> extends Loader<P> {

    private final PresenterFactory<P> factory;
    private final String tag;
    private P presenter;

    public PresenterLoader(Context context, PresenterFactory<P> factory, String tag) {
        super(context);
        this.factory = factory;
        this.tag = tag;
    }

    @Override
    protected void onStartLoading() {
        Log.i("loader", "onStartLoading-" + tag);
        if (presenter == null) {
            presenter = factory.create();
        }
        // Delivered synchronously, so onLoadFinished has run by the time startLoading returns.
        deliverResult(presenter);
    }

    /**
     * Called when the loader is destroyed for good, i.e. its screen is finishing and not being
     * recreated.
     */
    @Override
    protected void onReset() {
        Log.i("loader", "onReset-" + tag);
        if (presenter != null) {
            presenter.onDestroyed();
            presenter = null;
        }
    }

    /**
     * Null until the loader has been started once.
     */
    public P getPresenter() {
        return presenter;
    }
}
