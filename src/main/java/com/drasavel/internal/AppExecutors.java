/*
 * Bundles three executors so callers pick a thread by role: one for serial background I/O, a pool
 * for parallel work, and one that runs tasks on the Android main thread.
 */
package com.drasavel.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor ioExecutor;
    private final Executor mainExecutor;
    private final Executor workerExecutor;

    public AppExecutors(Executor ioExecutor, Executor workerExecutor, Executor mainExecutor) {
        this.ioExecutor = ioExecutor;
        this.workerExecutor = workerExecutor;
        this.mainExecutor = mainExecutor;
    }

    public Executor getIoExecutor() {
        return ioExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Executor getWorkerExecutor() {
        return workerExecutor;
    }


    /**
     * The default wiring runs I/O tasks one at a time in submission order, lets up to six worker
     * tasks run at once, and sends UI work to the main thread.
     */
    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(6),
                new MainThreadExecutor());
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Each task is posted to a Handler bound to the main Looper. Tasks run later on the UI
         * thread in post order, never inline on the caller's thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
