/*
 * Builds a new MainPresenter on each create() call, for code that obtains presenters through a
 * PresenterFactory.
 */
package in.miberel.radagast.main;

import in.miberel.radagast.mvp.PresenterFactory;

public class MainPresenterFactory implements PresenterFactory<MainContract.Presenter>{
    private final String title;
    public MainPresenterFactory(String title){
        this.title = title;
    }

    @Override
    public MainPresenter create() {
        return new MainPresenter();
    }
}
