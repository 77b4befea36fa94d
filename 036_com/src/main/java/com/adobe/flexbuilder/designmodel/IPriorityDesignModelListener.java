package com.adobe.flexbuilder.designmodel;

/**
 * Interface option to IDesignModelListener that defines notification priority
 * to allows design model clients
 * to decide priority. Design model listeners will be notified at descending
 * priority order.
 *
 */
public interface IPriorityDesignModelListener extends IDesignModelListener
{
    /**
     * Lower numbers mean higher priority. Zero is the highest.
     */
    public static final int PRIORITY_HIGHEST = 0;

    public static final int PRIORITY_HIGH = 1;

    public int getPriority();
}
