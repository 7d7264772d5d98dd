/*
 * Supplies the idle-cards presenter. Each create call builds a new one, and the title is stored
 * but not passed on.
 */
package in.miberel.radagast.idle;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class IdleCardsPresenterFactory implements PresenterFactory<IdleCardsContract.Presenter>{
    private String title;

    public IdleCardsPresenterFactory(@NonNull String title){
        this.title = title;
    }

    @Override
    public IdleCardsPresenter create() {
        return new IdleCardsPresenter();
    }
}
