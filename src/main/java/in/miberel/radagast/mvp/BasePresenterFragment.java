package in.miberel.radagast.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import in.miberel.radagast.R;

/**
 * Base for screen fragments that keep their presenter in a Loader of their own LoaderManager, so
 * it survives configuration changes; the toolbar and progress dialog belong to the hosting
 * BasePresenterActivity.
 */
public abstract class BasePresenterFragment<P extends BasePresenter<V>, V> extends Fragment {

    private static final int LOADER_ID = 103;
    private static final String TAG = "base-fragment";

    /**
     * Presenter of this view.
     */
    private P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLoader returns the retained loader after recreation, or a new one.
        PresenterLoader<P> loader = (PresenterLoader<P>) getLoaderManager().initLoader(loaderId(), null,
                new LoaderManager.LoaderCallbacks<P>() {

                    @Override public final Loader<P> onCreateLoader(int id, Bundle args) {
                        Log.i(TAG, "onCreateLoader-" + tag());
                        return new PresenterLoader<>(getContext(), getPresenterFactory(), tag());
                    }

                    @Override public final void onLoadFinished(Loader<P> loader, P presenter) {
                        Log.i(TAG, "onLoadFinished-" + tag());
                        BasePresenterFragment.this.presenter = presenter;
                        onPresenterCreatedOrRestored(presenter);
                    }

                    @Override public final void onLoaderReset(Loader<P> loader) {
                        Log.i(TAG, "onLoaderReset-" + tag());
                        BasePresenterFragment.this.presenter = null;
                    }
                });

        // The LoaderManager of a fragment starts its loaders only once the fragment's lifecycle
        // reaches STARTED, which is after onStart has returned. Starting the loader here builds
        // (or restores) the presenter now, so it is ready for the subclass's views, onStart and
        // onResume; the later start by the LoaderManager delivers the same presenter again.
        loader.startLoading();
        presenter = loader.getPresenter();
        onPresenterCreatedOrRestored(presenter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart-" + tag());
        //noinspection unchecked
        presenter.onViewAttached((V) this);
    }

    @Override
    public void onStop() {
        // Detached before the fragment stops, so the presenter stops using a view that is going
        // away.
        presenter.onViewDetached();
        super.onStop();
        Log.i(TAG, "onStop-" + tag());
    }

    public void toggleProgressDialog(boolean isShow) {
        ((BasePresenterActivity) getActivity()).toggleProgressDialog(isShow);
    }

    public void setToolbarTitle(String title) {
        ((BasePresenterActivity) getActivity()).setToolbarTitle(title);
    }

    /**
     * Goes back from this screen as the back key does: pops the activity's back stack, or closes
     * the activity when the stack is empty.
     */
    public void popBack() {
        getActivity().onBackPressed();
    }

    /**
     * Shows the fragment in the container of the activity, with animations, and puts it on the
     * back stack under its tag so that back returns to the current screen.
     * The context must be a BasePresenterActivity.
     */
    public static void addToBackStackWithTransitions(Context context, BasePresenterFragment fragment) {
        ((BasePresenterActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.framelayout_fragcontainer, fragment, fragment.tag())
                .addToBackStack(fragment.tag())
                .commit();
    }

    /**
     * Clears the back stack and shows the fragment as the only screen in the container of the
     * activity. The context must be a BasePresenterActivity.
     */
    public static void replaceStack(Context context, BasePresenterFragment fragment) {
        FragmentManager fragmentManager = ((BasePresenterActivity) context).getSupportFragmentManager();
        // Both are queued, so the pop runs before the replace.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.framelayout_fragcontainer, fragment, fragment.tag())
                .commit();
    }

    @NonNull protected abstract String tag();

    @NonNull protected abstract PresenterFactory<P> getPresenterFactory();

    /**
     * Fragments of one activity each have their own LoaderManager, so ids may repeat across them.
     */
    protected int loaderId() {
        return LOADER_ID;
    }

    protected abstract void onPresenterCreatedOrRestored(@NonNull P presenter);
}
