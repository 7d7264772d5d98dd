/*
 * Supplies the bank screen's presenter; each create call returns a new BankPresenter instance.
 */
package in.miberel.radagast.bank;

import in.miberel.radagast.mvp.PresenterFactory;

class BankPresenterFactory implements PresenterFactory<BankContract.Presenter> {
    private final String title;

    public BankPresenterFactory(String title) {
        this.title = title;
    }

    @Override
    public BankPresenter create() {
        return new BankPresenter();
    }
}
