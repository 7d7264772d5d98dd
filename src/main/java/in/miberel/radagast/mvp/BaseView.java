/*
 * Contract for screens that can show a blocking progress dialog and a coloured snackbar message.
 */
package in.miberel.radagast.mvp;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

public interface BaseView<T> {

    void toggleProgressDialog(boolean isShow);

    void showSnackbar(@NonNull final String message, int duration, @ColorRes int textColorId);

}
