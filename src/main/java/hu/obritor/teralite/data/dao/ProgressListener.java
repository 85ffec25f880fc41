/*
 * Callbacks for long data operations: rising progress percentages, then one final success flag.
 */
package hu.obritor.teralite.data.dao;

public interface ProgressListener {

    void onProgress(int progress);

    void onResult(boolean success);
}
