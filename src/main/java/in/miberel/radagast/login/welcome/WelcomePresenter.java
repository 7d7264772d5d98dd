/*
 * Welcome screen presenter that only holds the attached view, nulling it on detach so the
 * presenter keeps no reference to a detached fragment.
 */
package in.miberel.radagast.login.welcome;

import android.support.annotation.Nullable;

public class WelcomePresenter implements WelcomeContract.Presenter
{

    @Nullable
    private WelcomeContract.View welcomeView;


    @Override
    public void onViewAttached(WelcomeContract.View view)
    {
        welcomeView = view;
    }

    @Override
    public void onViewDetached()
    {
        welcomeView = null;
    }

    @Override
    public void onDestroyed()
    {
    }

}
