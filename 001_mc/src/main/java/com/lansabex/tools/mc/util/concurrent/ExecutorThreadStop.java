package com.lansabex.tools.mc.util.concurrent;

/**
 * Thrown when a generation running in an executor thread is stopped.
 */
public class ExecutorThreadStop extends RuntimeException {
    /**
     * Fixed because RuntimeException is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
