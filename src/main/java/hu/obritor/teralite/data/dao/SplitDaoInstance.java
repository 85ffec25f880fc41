/*
 * Keeps a single SplitDao per process on the shared TeraLiteDatabase, moving import and delete
 * work onto a background executor and posting progress and result callbacks to the UI thread. The
 * base importCsv and deleteByFileName run unchanged inside the background tasks. Their calls to
 * reportProgress and reportResult land on this class's overrides, so listeners run on the UI
 * thread while database work stays off it. The public calls therefore return before any work is
 * done.
 */
package hu.obritor.teralite.data.dao;

import android.content.Context;

import hu.obritor.teralite.data.TeraLiteDatabase;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplitDaoInstance extends SplitDao {

    private Context context;

    private static SplitDaoInstance instance = null;


    private SplitDaoInstance(Context context) {
        this.context = context;
    }


    public static SplitDaoInstance getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            context = context.getApplicationContext();
            instance = new SplitDaoInstance(context);
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }


    private void init() {
        // helper is assigned right after construction, before getInstance returns.
        helper = TeraLiteDatabase.getInstance(context);
    }


    @Override
    void reportProgress(final int progress, final ProgressListener listener) {
        // Posted with no delay; the base method then calls the listener on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplitDaoInstance.super.reportProgress(progress, listener);
            }
        }, 0L);
    }

    @Override
    public void importCsv(final File file, final ProgressListener listener) {
        // The caller returns at once; decryption, parsing and inserts all run later on a
        // background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplitDaoInstance.super.importCsv(file, listener);
                } catch (Throwable throwable) {
                    // Anything the base method lets escape is handed to the default uncaught
                    // handler instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }


    @Override
    public void deleteByFileName(final String fileName, final ProgressListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // getDatabase also runs on the background thread here, so any reopen and asset
                    // copy happens there.
                    SplitDaoInstance.super.deleteByFileName(fileName, listener);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }


    @Override
    void reportResult(final boolean result, final ProgressListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Result callbacks from both background operations are delivered here on the UI
                // thread.
                SplitDaoInstance.super.reportResult(result, listener);
            }
        }, 0L);
    }
}
