package in.miberel.radagast.rider_alert_dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;

import in.miberel.radagast.event_doms.DismissDialogEvent;
import in.miberel.radagast.mvp.BasePresenterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * We use a separate AlertDialog class to take care of preventing any actions on the dialog
 * after the host context has gone.
 */
public class RiderAlertDialog extends AlertDialog {

    private final String TAG = this.getClass().getCanonicalName();

    private Context context;

    public RiderAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    public RiderAlertDialog(Context context, Spanned message) {
        super(context);
        this.context = context;
        setMessage(message);
    }

    public RiderAlertDialog(Context context, String message) {
        super(context);
        this.context = context;
        setMessage(message);
    }

    public RiderAlertDialog(Context context, String title, Spanned message) {
        super(context);
        this.context = context;
        setTitle(title);
        setMessage(message);
    }

    public RiderAlertDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        setTitle(title);
        setMessage(message);
    }

    @Override
    public void show() {
        // Shows only while the host is alive. The cast assumes the dialog was built with a
        // BasePresenterActivity; any other context throws ClassCastException here.
        if (context != null && !((BasePresenterActivity)context).isFinishing()) {
            super.show();
        }
    }

    @Override
    @Deprecated
    public void setIcon(Drawable icon) {
        // Always throws, so icons must be set through the resource-id overload.
        throw new RuntimeException("Don't use setIcon(Drawable) as it is incompatible with vectors." +
                " Instead, use setIcon(Res)");
    }

    @Override
    public void dismiss() {
        // Runs while the dialog's window is still added, so a finishing host can still dismiss it
        // during teardown. Skipped once the host has gone and its windows were removed.
        if (context != null && getWindow().getDecorView().getParent() != null) {
            super.dismiss();
        }
    }

    /**
     * A bus-driven dismiss goes through the guarded dismiss(), so it is ignored once the host has
     * gone.
     */
    @Subscribe
    public void onMessageEvent(DismissDialogEvent event) {
        dismiss();
    }

    /**
     * Register to the event bus so a DismissDialogEvent can dismiss the dialog
     */
    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so a restart must check first.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Remove ourselves from the event bus on stop
     */
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so a stopped dialog no longer receives DismissDialogEvent.
        EventBus.getDefault().unregister(this);
    }
}
