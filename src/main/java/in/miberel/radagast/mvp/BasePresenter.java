/*
 * Lifecycle callbacks a presenter receives as its view is attached, detached and destroyed.
 */
package in.miberel.radagast.mvp;

public interface BasePresenter<V> {

    void onViewAttached(V view);

    void onViewDetached();

    void onDestroyed();
}
