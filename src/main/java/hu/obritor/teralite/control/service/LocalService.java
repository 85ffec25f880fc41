package hu.obritor.teralite.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LocalService extends Service {

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Binder that hands this service instance to its clients.
     */
    public class LocalBinder extends Binder {
        /**
         * Only valid within this process; clients cast it to the concrete service.
         */
        public LocalService getService() {
            // Return this instance of LocalService so clients can call public methods
            return LocalService.this;
        }
    }
}
