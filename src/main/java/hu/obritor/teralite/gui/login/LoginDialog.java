/*
 * Login view. create builds the view and calls onFinishInflate, which inflates dialog_login once
 * and triggers onViewChanged. onViewChanged finds the device-id text and code field, wires the
 * exit and login buttons to btnExit and btnLogin, and calls loadDeviceId. The constructor's
 * initViews registers the instance and assigns controller before inflation, because loadDeviceId
 * reads the stored id through it.
 */
package hu.obritor.teralite.gui.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.obritor.teralite.R;
import hu.obritor.teralite.control.preferences.AppPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginDialog extends LoginView implements HasViews, OnViewChangedListener {

    public LoginDialog(Context context, LoginListener listener) {
        super(context, listener);
        initViews();
    }

    public static LoginView create(Context context, LoginListener listener) {
        LoginDialog restoredObject = new LoginDialog(context, listener);
        restoredObject.onFinishInflate();
        return restoredObject;
    }

    private void initViews() {
        // Makes this view's notifier current just for the registration, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Needed before onViewChanged runs, since loadDeviceId reads and writes preferences
        // through controller.
        this.controller = AppPreferences.getInstance(getContext());

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; T is decided by the caller's target type, so a wrong type fails
        // there with ClassCastException.
        return (T) findViewById(id);
    }

    /**
     * Inicializalas
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // loadDeviceId writes tvDeviceId and btnLogin reads fieldLoginCode, so both are looked up
        // before any button can be pressed.
        tvDeviceId = (TextView) hasViews.internalFindViewById(R.id.tvDeviceId);
        fieldLoginCode = (EditText) hasViews.internalFindViewById(R.id.fieldLoginCode);
        View btnExit = hasViews.internalFindViewById(R.id.btnExit);
        // Listeners are attached only to buttons present in the layout.
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialog.this.btnExit();
                }
            });
        }
        View btnLogin = hasViews.internalFindViewById(R.id.btnLogin);
        if (btnLogin != null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialog.this.btnLogin();
                }
            });
        }
        // Called last, after tvDeviceId has been found.
        loadDeviceId();
    }

    /**
     * Keeps a repeated onFinishInflate call from inflating the layout twice.
     */
    private boolean inflated = false;

    /**
     * Initialized before the constructor body runs, so initViews can install it.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.dialog_login, this);
            // Fires onViewChanged now that the child views exist.
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
