/*
 * Base login view. loadDeviceId reads or creates a six-digit device number kept in preferences and
 * shows it. btnLogin compares the typed code, ignoring case, with the first four hex digits of a
 * triple MD5 of that number and calls onLogin on a match. A subclass must assign tvDeviceId,
 * fieldLoginCode and controller first.
 */
package hu.obritor.teralite.gui.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import hu.obritor.teralite.R;
import hu.obritor.teralite.control.preferences.PreferenceStore;

import java.security.MessageDigest;
import java.util.Random;

public class LoginView extends LinearLayout {

    TextView tvDeviceId;
    EditText fieldLoginCode;

    PreferenceStore controller;

    private LoginListener listener;

    /**
     * Stays 0 if loadDeviceId returns early, and btnLogin then hashes "0".
     */
    private int deviceId;

    public LoginView(Context context, LoginListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Each round hashes the previous round's hex text; only the first four hex characters of the
     * last round are kept.
     */
    private String shortHash(String s) {
        String hash = md5Hex(md5Hex(md5Hex(s)));
        return hash.substring(0, 4);
    }

    private String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // b & 0xff turns the signed byte into 0..255, and padding makes every byte two
                // digits, e.g. 10 gives "a" then "0a", so the result is 32 characters.
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2)
                    hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    void loadDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without the service or the permission below, deviceId and the shown text are left
        // unchanged.
        if (telephonyManager == null)
            return;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // -1 means no id has been stored yet.
        deviceId = controller.getInt(getContext().getString(R.string.pref_key_azonosito), -1);

        if (deviceId == -1) {
            // nextInt(899999) gives 0..899998, plus 100000 yields 100000..999998, always six
            // digits, which the split below relies on.
            deviceId = new Random().nextInt(899999) + 100000;
            controller.putValue(getContext().getString(R.string.pref_key_azonosito), deviceId);
        }

        String b = deviceId + "";
        // Groups the digits for display, e.g. 123456 becomes "123 456".
        b = b.substring(0, 3) + " " + b.substring(3, 6);
        tvDeviceId.setText(b);
    }

    void btnExit() {
        listener.onExit();
    }

    private void showMessage(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    void btnLogin() {
        String codeText = fieldLoginCode.getText().toString();
        // An empty field only shows a message; no comparison is made.
        if (codeText.length() == 0) {
            showMessage("A mez\u0151 kit\u00f6lt\u00e9se k\u00f6telez\u0151!");
        } else {
            String code = shortHash(deviceId + "");

            // Case is ignored on both sides, so upper-case hex input also matches.
            if (!codeText.toLowerCase().equals(code.toLowerCase())) {
                showMessage("A k\u00f3d nem helyes!");
            } else {
                listener.onLogin();
            }
        }
    }

}
