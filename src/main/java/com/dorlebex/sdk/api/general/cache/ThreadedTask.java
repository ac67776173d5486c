/*
 * Small background worker. execute stores the input, and start builds a Handler on the main looper
 * and a new thread. That thread runs compute and then posts onResult with the output to the main
 * thread. Each start creates a fresh thread, and the output is passed between the two threads
 * through a field.
 */
package com.dorlebex.sdk.api.general.cache;

import android.os.Handler;
import android.os.Looper;

public abstract class ThreadedTask<S, T> {

    private S input = null;
    private T output = null;
    private Thread thread;
    private Handler handler;
    private Looper looper;
    private Runnable deliverRunnable;
    private Runnable workRunnable;

    public abstract T compute(S input);

    public abstract void onResult(T result);

    public void execute(S input) {
        this.input = input;
        this.start();
    }

    public void start() {
        setUp();
        thread.start();
    }

    private void setUp() {
        looper = Looper.getMainLooper();
        handler = new Handler(looper);

        deliverRunnable = new Runnable() {
            @Override
            public void run() {
                onResult(output);
            }
        };

        workRunnable = new Runnable() {
            @Override
            public void run() {
                output = compute(input);
                Thread t = handler.getLooper().getThread();
                // onResult is posted only while the main looper's thread is alive; otherwise the
                // result is dropped.
                if (t != null && t.isAlive()) {
                    handler.post(deliverRunnable);
                }
            }
        };
        thread = new Thread(workRunnable);
    }
}
