/*
 * Adds no members to BasePresenterFragment; it only ties presenter type P to view type V.
 */
package in.miberel.radagast;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BasePresenterFragment;

public abstract class HomeFragment<P extends BasePresenter<V>, V> extends BasePresenterFragment<P, V> {
}
