/*
 * Fetches notice-board cards for a screen type and keeps the local database in step with the
 * server reply. A successful non-empty reply replaces every stored card, and the view then gets
 * the rows read back from the database. A successful empty reply clears the store and reports
 * noImages. Failed or unsuccessful calls report noImages and leave the stored cards untouched. The
 * view reference is set on attach and cleared on detach, so every callback checks it for null
 * first.
 */
package in.miberel.radagast.idle;

import android.support.annotation.Nullable;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.db.SqliteHelper;
import in.miberel.radagast.network.NetworkWrapperSingleton;

import retrofit2.Call;
import retrofit2.Response;

public class IdleCardsPresenter implements IdleCardsContract.Presenter {
    @Nullable
    private IdleCardsContract.View view;

    @Override
    public void onViewAttached(IdleCardsContract.View view) {
        this.view = view;
    }

    @Override
    public void fetchIdleCardImages(String screenResolution) {
        Call<NoticeBoardData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().idleCardsCall(screenResolution);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, false, new NetworkWrapperSingleton.NetworkCallback<NoticeBoardData>() {
            @Override
            public void onResponse(Call<NoticeBoardData> call, Response<NoticeBoardData> response) {
                if(response.isSuccessful()){
                    SqliteHelper sqliteHelper = DbSingleton.getInstance();
                    if(response.body().getNoticeList().size()>0){
                        // Replace the stored cards with the fresh list
                        sqliteHelper.deleteAllNoticeBoardImages();
                        sqliteHelper.insertNoticeBoardImageData(response.body().getNoticeList());
                        if(view!=null)
                        view.showImages(sqliteHelper.getAllNoticeBoardImages());
                    } else {
                        // After this clear, the view's noImages check finds zero rows and shows
                        // the empty state instead of the old cards.
                        sqliteHelper.deleteAllNoticeBoardImages();
                        if(view!=null)
                        view.noImages();
                    }
                } else {
                    if(view!=null)
                    view.noImages();
                }
            }

            @Override
            public void onFailure(Call<NoticeBoardData> call, Throwable t) {
                if(view!=null)
                view.noImages();
            }
        });
    }

    @Override
    public void onViewDetached() {
        view=null;
    }

    @Override
    public void onDestroyed() {

    }
}
