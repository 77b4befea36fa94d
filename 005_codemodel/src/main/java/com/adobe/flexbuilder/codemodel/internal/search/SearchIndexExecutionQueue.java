/*
 * Runs keyed jobs on an ExecutorService in the order their keys were first queued. add stores the
 * job under its key and submits this queue as a task. Each run takes the oldest pending job, marks
 * its key as executing, runs it without holding the lock, then clears the mark and signals.
 * waitForEmpty blocks until nothing is pending or running. shutdown makes later runs return at
 * once and waits for running jobs to finish.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.google.common.collect.Iterables;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SearchIndexExecutionQueue<T> implements Runnable
{
    private final Lock lock;
    private final Condition changed;
    private final ExecutorService executorService;
    /**
     * Pending jobs by key in insertion order. Adding a key that is already pending replaces its
     * job but keeps its place.
     */
    private final Map<T, Runnable> map;
    /**
     * Keys whose jobs are running now; waitForEmpty and shutdown wait on this set.
     */
    private final Set<T> executingSet;
    private boolean shutdownRequested;

    public static <U> SearchIndexExecutionQueue<U> create(final ExecutorService executorService)
    {
        return new SearchIndexExecutionQueue<U>(executorService);
    }

    private SearchIndexExecutionQueue(final ExecutorService executorService)
    {
        assert executorService != null;
        this.lock = new ReentrantLock();
        this.changed = this.lock.newCondition();
        this.executorService = executorService;
        this.map = new LinkedHashMap<T, Runnable>();
        this.executingSet = new HashSet<T>();
        this.shutdownRequested = false;
    }

    /**
     * Each call submits one run. Example: add(a, x) then add(a, y) leaves only y pending with two
     * runs submitted, and whichever run finds the map empty returns.
     */
    void add(final T key, final Runnable item)
    {
        this.lock.lock();
        try
        {
            this.map.put(key, item);
            this.executorService.execute(this);
        }
        finally
        {
            this.lock.unlock();
        }
    }

    void waitForEmpty() throws InterruptedException
    {
        this.lock.lock();
        try
        {
            // Loops because a signal only means something changed; both conditions are checked
            // again after each wake-up.
            while (!map.isEmpty() || !executingSet.isEmpty())
            {
                changed.await();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    void shutdown()
    {
        this.lock.lock();
        try
        {
            this.shutdownRequested = true;

            // Pending jobs stay in the map but are never started; only jobs already running are
            // waited for, and interrupts do not end the wait.
            while (!executingSet.isEmpty())
            {
                changed.awaitUninterruptibly();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }

    @Override
    public void run()
    {
        this.lock.lock();
        try
        {
            if (this.shutdownRequested)
            {
                return;
            }

            if (this.map.isEmpty())
            {
                return;
            }

            // The first entry in insertion order is the oldest pending key.
            final Map.Entry<T, Runnable> entry = Iterables.getFirst(this.map.entrySet(), null);
            if (entry == null)
            {
                return;
            }

            final T key = entry.getKey();
            final Runnable item = entry.getValue();
            this.map.remove(key);
            this.executingSet.add(key);
            // Released while the job runs so other threads can add, wait or start other jobs. The
            // inner finally takes the lock again, which balances the outer unlock.
            this.lock.unlock();
            try
            {
                item.run();
            }
            finally
            {
                this.lock.lock();
                this.executingSet.remove(key);
                // signalAll wakes both waitForEmpty and shutdown callers, since either may be
                // waiting on this key.
                this.changed.signalAll();
            }
        }
        finally
        {
            this.lock.unlock();
        }
    }
}
