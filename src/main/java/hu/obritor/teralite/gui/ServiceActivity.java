/*
 * Base activity that starts, stops and binds to LocalService subclasses, checks and requests
 * runtime permissions, and shows one reusable toast. connectService builds a ServiceConnection
 * that hands the bound service object to a ServiceBindingListener. It also records that connection
 * in connections. Because of that record, a single unbindServices call can release every service a
 * subclass bound.
 */
package hu.obritor.teralite.gui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hu.obritor.teralite.control.service.LocalService;
import hu.obritor.teralite.control.service.ServiceBindingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * B\u0151v\u00edtett aktivit\u00e1s:
 * <ul>
 * <li>szolg\u00e1ltat\u00e1s ind\u00edt\u00e1sa/le\u00e1ll\u00edt\u00e1sa</li>
 * <li>szolg\u00e1ltat\u00e1shoz kapcsol\u00f3d\u00e1s; \u00e1llapot visszajelz\u00e9s</li>
 * </ul>
 */
public class ServiceActivity extends Activity {

	/**
	 * Created on the first showToast call and then reused, so a new message replaces the text of
	 * the existing toast instead of queueing another one.
	 */
	private Toast toast;

	/**
	 * Filled by connectService; this class only ever adds to it, so unbindServices tries every
	 * connection made so far.
	 */
	protected List<ServiceConnection> connections = new ArrayList<>();

	/**
	 * Szolg\u00e1ltat\u00e1s ind\u00edt\u00e1sa
	 * 
	 * @param serviceClass
	 *            Szolg\u00e1ltat\u00e1s oszt\u00e1lya
	 */
	protected void launchService(Class<? extends LocalService> serviceClass) {
		// A started service keeps running after unbinding until haltService stops it.
		startService(new Intent(this, serviceClass));
	}

	/**
	 * Kapcsol\u00f3d\u00e1s szolg\u00e1ltat\u00e1ssal
	 * 
	 * @param serviceClass
	 *            Szolg\u00e1ltat\u00e1s oszt\u00e1lya
	 * @param listener
	 *            Kapcsol\u00f3d\u00e1st v\u00e9grehajt\u00f3 \u00e9s elenz\u0151 oszt\u00e1ly
	 */
	protected void connectService(Class<? extends LocalService> serviceClass,
			final ServiceBindingListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}

			// Android calls this asynchronously after bindService; the cast requires the service's
			// onBind to return a LocalService.LocalBinder, otherwise a ClassCastException is
			// thrown here.
			public void onServiceConnected(ComponentName name, IBinder service) {
				LocalService.LocalBinder binder = (LocalService.LocalBinder) service;

				LocalService localService = binder.getService();

				// A null listener is allowed: the service is still bound, only no callback is
				// made.
				if (null != listener)
					listener.onServiceBound(localService);
			}
		};

		// Stored before binding so unbindServices can release it even if onServiceConnected has
		// not fired yet.
		connections.add(connection);

		// BIND_AUTO_CREATE creates the service if it is not running yet.
		bindService(new Intent(this, serviceClass), connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Enged\u00e9ly k\u00e9r\u00e9se
	 * 
	 * @param permissionId
	 *            Enged\u00e9ly azonos\u00edt\u00f3ja
	 */
	protected void requestPermission(String permission, int permissionId) {
		// permissionId comes back as the request code in the activity's permission result
		// callback, so callers can tell their requests apart.
		ActivityCompat.requestPermissions(this, new String[] { permission },
				permissionId);
	}

	/**
	 * Rendelkezik-e a szolg\u00e1ltat\u00e1s egy adott enged\u00e9llyel.
	 * 
	 * @param permission
	 *            Enged\u00e9ly neve
	 * @return Ha el\u00e9rhet\u0151
	 */
	protected boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Szolg\u00e1ltat\u00e1s le\u00e1ll\u00edt\u00e1sa
	 * 
	 * @param serviceClass
	 *            Szolg\u00e1ltat\u00e1s oszt\u00e1lya
	 */
	protected void haltService(Class<? extends LocalService> serviceClass) {
		stopService(new Intent(this, serviceClass));
	}

	/**
	 * \u00dczenet felj\u00edtt\u00e1s
	 * 
	 * @param message
	 *            \u00dczenet
	 */
	public void showToast(String message) {
		// The toast is created with LENGTH_LONG; later calls only change its text.
		if (null == toast)
			toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		else
			toast.setText(message);

		toast.show();
	}

	/**
	 * Kapcsol\u00f3d\u00e1s megsz\u00fcntet\u00e9se
	 */
	protected void unbindServices() {
		for (ServiceConnection connection : connections) {
			// unbindService throws IllegalArgumentException for a connection that is not
			// registered, for example on a second call; catching per item lets the remaining
			// connections still be released.
			try {
				unbindService(connection);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
