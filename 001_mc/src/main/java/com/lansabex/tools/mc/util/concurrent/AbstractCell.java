package com.lansabex.tools.mc.util.concurrent;

import com.lansabex.tools.mc.util.tree.AbstractNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A node of a cell hierarchy that is built by executing every cell after all
 * of its children.
 */
public abstract class AbstractCell<T extends AbstractCell<T>> extends AbstractNode<T> {

    protected AbstractCell(String name) {
        super(name);
    }

    public abstract void execute();

    /**
     * Builds the hierarchy on as many threads as there are processors.
     */
    public void build() throws InterruptedException {
        build(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Builds the hierarchy on the given number of threads: each cell is
     * executed once, after all of its children.
     */
    public void build(int threads) throws InterruptedException {
        ExecutorService executor = Executors.newFixedThreadPool(threads);
        Map<T, Future<Void>> futures = new HashMap<T, Future<Void>>();
        try {
            // children come first in postorder, so a cell's task is queued after theirs
            for (final T cell : postnodes()) {
                final List<Future<Void>> children = new ArrayList<Future<Void>>();
                for (T child : cell.getChildren()) {
                    children.add(futures.get(child));
                }
                futures.put(cell, executor.submit(new Callable<Void>() {
                    public Void call() throws Exception {
                        for (Future<Void> child : children) {
                            child.get();
                        }
                        cell.execute();
                        return null;
                    }
                }));
            }
            for (Future<Void> future : futures.values()) {
                future.get();
            }
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } finally {
            executor.shutdownNow();
        }
    }
}
