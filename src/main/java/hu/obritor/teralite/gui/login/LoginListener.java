/*
 * Callbacks from the login view: onLogin after a correct code, onExit on the exit button.
 */
package hu.obritor.teralite.gui.login;

public interface LoginListener {

    void onLogin();

    void onExit();

}
