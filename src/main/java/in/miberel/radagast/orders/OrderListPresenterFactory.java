/*
 * Supplies the fragment's presenter: each create call returns a new OrderListPresenter, which
 * holds no view until one attaches.
 */
package in.miberel.radagast.orders;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class OrderListPresenterFactory implements PresenterFactory<OrderListContract.Presenter> {
    private String title;

    public OrderListPresenterFactory(@NonNull final String title) {
        this.title = title;
    }

    @Override
    public OrderListPresenter create() {
        return new OrderListPresenter();
    }
}
