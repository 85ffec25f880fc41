package hu.obritor.teralite;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hu.obritor.teralite.gui.main.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host: Robolectric stands in for the phone. The launcher activity is
 * built as Android builds it, each permission request is answered with Allow, and what the screen
 * then shows is printed. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppHost.allowPermissions(activity);
        // Only the latest dialog is looked at; it is null when none was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("A képernyőn: " + (dialog != null && dialog.isShowing() ? "aktiváló párbeszédablak" : "nincs párbeszédablak"));
        if (dialog != null) {
            // Printing starts at the dialog's root, reached through its device ID field.
            print(dialog.findViewById(R.id.tvDeviceId).getRootView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked before TextView, its superclass, so fields print their hint and
        // text; empty text views print nothing.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
