/*
 * Wraps a Runnable with a priority and a sequence number and delegates run to it; a null priority
 * becomes NORMAL.
 */
package com.elvetia.comm;

/**
 * 继承Runnable接口，并增加优先级的属性
 */
public class PriorityRunnable implements Runnable {
    public final Priority priority;
    private final Runnable task;
    public long sequence;

    public PriorityRunnable(Priority p, Runnable t) {
        priority = p == null ? Priority.NORMAL : p;
        task = t;
    }

    @Override
    public final void run() {
        task.run();
    }
}
