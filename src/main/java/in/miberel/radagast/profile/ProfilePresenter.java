/*
 * Keeps the view passed to onViewAttached; the detach and destroy callbacks leave that reference
 * and all other state unchanged.
 */
package in.miberel.radagast.profile;

public class ProfilePresenter implements ProfileContract.Presenter {


    private ProfileContract.View view;

    @Override
    public void onViewAttached(ProfileContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewDetached() {

    }

    @Override
    public void onDestroyed() {

    }


}
