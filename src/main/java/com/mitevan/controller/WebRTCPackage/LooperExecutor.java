/*
 * Serializes work onto one background thread through Android's Handler and Looper queue. The lock
 * guards only the thread and handler references, so requestStart(), requestStop() and execute()
 * can be called from any thread.
 */
package com.mitevan.controller.WebRTCPackage;

import android.os.Handler;
import android.os.HandlerThread;

import com.mitevan.utilities.Log;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another, in the order given, on its own thread with a Looper. The thread
 * exists between requestStart() and requestStop().
 */
public class LooperExecutor implements Executor {

    private HandlerThread thread;
    private Handler handler;

    /**
     * Starts the thread; does nothing when it is already running.
     */
    public synchronized void requestStart() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("LooperExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Lets the tasks already queued finish, then ends the thread. Tasks given after this are
     * dropped until requestStart() is called again.
     */
    public synchronized void requestStop() {
        if (thread == null) {
            return;
        }
        // quitSafely runs the messages already due before the looper ends; messages posted after
        // that are not delivered.
        thread.quitSafely();
        thread = null;
        handler = null;
    }

    /**
     * Queues the task. Called from a task of this executor, it runs the new task at once instead.
     * While the executor is not started the task is dropped and a message is logged.
     */
    @Override
    public void execute(Runnable runnable) {
        HandlerThread currentThread;
        Handler currentHandler;
        // Both references are copied under the lock and then used outside it, so posting never
        // holds the monitor and a concurrent requestStop() can't clear them in mid-use.
        synchronized (this) {
            currentThread = thread;
            currentHandler = handler;
        }
        if (currentHandler == null) {
            Log.normal("LooperExecutor", "task dropped: the executor is not started");
            return;
        }
        // Running the task inline means a task that schedules a follow-up doesn't wait behind
        // itself; the follow-up finishes before the current task goes on.
        if (Thread.currentThread() == currentThread) {
            runnable.run();
        } else {
            currentHandler.post(runnable);
        }
    }
}
