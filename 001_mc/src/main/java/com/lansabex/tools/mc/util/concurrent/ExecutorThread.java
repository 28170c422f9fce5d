package com.lansabex.tools.mc.util.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread that runs a generation. The threads made since the last reset can
 * be stopped, suspended and resumed together (the GUI's Cancel and Exit).
 */
public class ExecutorThread extends Thread {
    private static final List<ExecutorThread> threads = new ArrayList<ExecutorThread>();

    private ExecutorThread(Runnable target, String name) {
        super(target, name);
    }

    public static synchronized ExecutorThread newInstance(Runnable target, String name) {
        ExecutorThread thread = new ExecutorThread(target, name);
        threads.add(thread);
        return thread;
    }

    /** Forgets the threads made so far. */
    public static synchronized void reset() {
        threads.clear();
    }

    @SuppressWarnings("removal")
    public static synchronized void stopAll() {
        for (ExecutorThread thread : threads) {
            thread.stop();
        }
    }

    @SuppressWarnings("removal")
    public static synchronized void suspendAll() {
        for (ExecutorThread thread : threads) {
            thread.suspend();
        }
    }

    @SuppressWarnings("removal")
    public static synchronized void resumeAll() {
        for (ExecutorThread thread : threads) {
            thread.resume();
        }
    }
}
