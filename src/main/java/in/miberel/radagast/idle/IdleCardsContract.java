/*
 * Pairs the idle-cards presenter with its view. The presenter fetches card images for a screen
 * type, and the view receives either the card list or a no-images signal.
 */
package in.miberel.radagast.idle;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

import java.util.ArrayList;

public interface IdleCardsContract {
    interface Presenter extends BasePresenter<View> {
        void fetchIdleCardImages(String screenResolution);
    }

    interface View extends BaseView<Presenter> {
        void showImages(ArrayList<NoticeBoardData.Notices> allNoticeBoardImages);

        void noImages();
    }
}
