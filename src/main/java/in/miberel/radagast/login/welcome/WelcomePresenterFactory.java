/*
 * Builds a new WelcomePresenter on every create() call; the constructor stores the given title in
 * a field.
 */
package in.miberel.radagast.login.welcome;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class WelcomePresenterFactory implements PresenterFactory<WelcomeContract.Presenter>
{
    private String title;

    public WelcomePresenterFactory(@NonNull String title)
    {
        this.title = title;
    }


    @Override
    public WelcomePresenter create()
    {
        return new WelcomePresenter();
    }
}
