/*
 * Runs one HTTP request on its own thread and hands the response string to a listener. startWork
 * starts a thread that executes run, which builds an HttpTask as a url-encoded form or a multipart
 * body, submits it to a one-thread executor and polls the future every millisecond. Polling ends
 * when a String result is delivered, when an exception occurs (the listener then gets an empty
 * string) or when close sets cancelled. The executor is then shut down and any future still queued
 * is cancelled.
 */
package com.elvetia.comm.net;

import com.elvetia.comm.net.mode.FOSReqEntity;
import com.elvetia.comm.util.FOSAWLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NetProcessor implements Runnable {
    private final ExecutorService executor;

    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetProcessor #" + counter.getAndIncrement());
        }
    };

    private FOSResponseListener listener;
    private List<FOSReqEntity> entities;
    private final LinkedList<Future<Object>> futures = new LinkedList<Future<Object>>();
    private Error error = null;
    private boolean started = false;
    /**
     * Volatile because close sets it from another thread while run keeps polling it.
     */
    private volatile boolean cancelled = false;
    protected final Map<String, Object> params;
    private final Map<String, String> headers;
    private String url;
    // 为 true 时以普通表单方式提交，否则以 multipart 方式提交
    private boolean simple;

    /**
     * Form constructor: sets simple, so run sends params url-encoded.
     */
    public NetProcessor(String url,
                        Map<String, Object> params,
                        Map<String, String> headers,
                        FOSResponseListener listener) {
        simple = true;
        executor = Executors.newFixedThreadPool(1, threadFactory);

        this.url = url;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * Multipart constructor: simple stays false, so run sends params and the extra entities as a
     * multipart body with headers.
     */
    public NetProcessor(String url,
                        Map<String, Object> params,
                        Map<String, String> headers,
                        List<FOSReqEntity> entities,
                        FOSResponseListener listener) {

        // threadFactory is an instance field, so the thread counter starts at 1 for each
        // processor.
        executor = Executors.newFixedThreadPool(1, threadFactory);
        this.url = url;
        this.entities = entities;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
    }

    private void cancel() {
        FOSAWLogger.d(" cancel() ");
        cancelled = true;
    }

    /**
     * Returns false only after a String result has been handed to the listener. It returns true
     * while the head future is missing or not done, or once cancelled is set. An exception thrown
     * by the task comes out of future.get and propagates to run.
     */
    private boolean pollResult() throws Exception {
        while (!cancelled) {
            Future<Object> future = futures.peek();
            if (future == null || !future.isDone()) {
                break;
            }
            futures.remove(future);
            Object result = future.get();
            if (result instanceof String) {
                if (listener != null) {
                    listener.getResult((String) result);
                    // Clearing the listener keeps run's exception path from notifying it a second
                    // time after a result has been delivered.
                    listener = null;
                }
                return false;
            }
            // A non-String result is discarded, and the next queued future is checked after 1 ms.
            Thread.sleep(1);
        }
        return true;
    }

    /**
     * Only sets the flag: run sees it at its next poll, about a millisecond later while the
     * request is pending, then cancels the request without calling the listener.
     */
    public void close() {
        FOSAWLogger.d(" close() ");
        cancel();
    }

    @Override
    public void run() {
        FOSAWLogger.d(" run() start ");

        HttpTask task = simple ? new HttpTask(url, HttpUtil.toUrlEncodedEntity(params)) :
                new HttpTask(url, headers, HttpUtil.toMultipartEntity(params, entities));
        Future<Object> f = executor.submit(task);
        futures.offer(f);

        // Spins while the result is pending; a delivered result or an exception sets cancelled and
        // leaves the loop.
        while (!cancelled) {
            try {
                if (pollResult()) {
                    Thread.sleep(1);
                    continue;
                }
                cancelled = true;
            } catch (Exception e) {
                e.printStackTrace();
                FOSAWLogger.e("Exception:" + e.getMessage());
                if (listener != null) {
                    listener.getResult("");
                }
                cancelled = true;
            }
            break;
        }
        while (!cancelled) {
            try {
                if (pollResult()) {
                    Thread.sleep(1);
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FOSAWLogger.e("Exception:" + e.getMessage());
                if (listener != null) {
                    listener.getResult("");
                }
            }
            break;
        }

        // shutdown refuses new tasks, and cancel(true) interrupts a request still in flight, for
        // example after close.
        executor.shutdown();
        for (Future<Object> future : futures) {
            future.cancel(true);
        }
        FOSAWLogger.d(" run() finish ");
    }


    /**
     * Starts the worker thread at most once per instance, and does nothing after close.
     */
    public void startWork() {
        FOSAWLogger.d(" startWork() ");
        if (cancelled)
            return;
        if (!started) {
            this.started = true;
            Thread t = new Thread(this);
            t.start();
        }
    }

}
