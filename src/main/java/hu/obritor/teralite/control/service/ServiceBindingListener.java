/*
 * Callback that receives a local service once binding to it completes.
 */
package hu.obritor.teralite.control.service;

public interface ServiceBindingListener {

    void onServiceBound(LocalService localService);
}
