package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

import logging.Logger;
import errors.ErrorCode;
import threading.ExceptionHandler;

/**
 * A helper class wraps HandlerThread with utility functions.
 */
public class DispatchThread extends HandlerThread implements MessageQueue.IdleHandler {

    /**
     * Assigned on the looper thread in onLooperPrepared. Volatile, together with the latch, makes
     * it visible to caller threads.
     */
    private volatile Handler handler = null;
    private MessageQueue messageQueue;
    /**
     * Counted down once the handler exists. Every public method waits on it first, so a call made
     * before the looper starts blocks instead of seeing a null handler.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private MessageCallback callback = new MessageCallback.Default();

    public DispatchThread(String name) {
        this(name, android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    public DispatchThread(String name, int priority) {
        this(name, priority, null);
    }

    public DispatchThread(String name, int priority, ExceptionHandler handler) {
        super(name, priority);
        // The thread starts here, so callers never call start(). A second start() would throw
        // IllegalThreadStateException.
        start();
    }

    /**
     * Reached only through setCallbackAsync, so the write happens on the looper thread, where
     * handleMessage reads it.
     */
    private void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    /**
     * Hold the caller thread till the handler is ready. If something blocks from our job thread, the caller thread
     * might block forever if the handler is never ready.
     */
    public void clear() {
        try {
            // An interrupted wait lands in the catch, and the call then does nothing.
            readyLatch.await();
            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Logger.INSTANCE.error("DispatchQueue" + getName(), ErrorCode.ERR_00000006, "Handler is not ready", e);
        }
    }

    /**
     * Hold the caller thread till the handler is ready. If something blocks from our job thread, the caller thread
     * might block forever if the handler is never ready.
     */
    public void dispose() {
        try {
            readyLatch.await();
            if (messageQueue != null) {
                 messageQueue.removeIdleHandler(this);
            }
            // Quitting discards any messages still pending, including delayed ones.
            handler.getLooper().quit();
            quit();
            Logger.INSTANCE.debug("DispatchQueue", "dispose "+ Thread.currentThread().getName());
        } catch (Exception e) {
            Logger.INSTANCE.error("DispatchQueue" + getName(), ErrorCode.ERR_00000007, "Handler is not ready", e);
        }
    }

    /**
     * Hold the caller thread till the handler is ready. If something blocks from our job thread, the caller thread
     * might block forever if the handler is never ready.
     */
    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Hold the caller thread till the handler is ready. If something blocks from our job thread, the caller thread
     * might block forever if the handler is never ready.
     */
    public void postDelayed(Runnable runnable, long delay) {
        try {
            readyLatch.await();
            handler.postDelayed(runnable, delay);
        } catch (Exception e) {
            Logger.INSTANCE.error("DispatchQueue" + getName(), ErrorCode.ERR_00000003, "Handler is not ready", e);
        }
    }

    /**
     * Removes any pending posts of messages with code 'what'
     * that are in the message queue.
     */
    public boolean removeMessagesIfPending(int what) {
        try {
            readyLatch.await();
            // Returns true only when a message with this code was pending and has been removed.
            if (handler.hasMessages(what)) {
                handler.removeMessages(what);
                return true;
            }
        } catch (Exception e) {
            Logger.INSTANCE.error("DispatchQueue" + getName(), ErrorCode.ERR_00000005, "Handler is not ready", e);
        }
        return false;
    }

    /**
     * Remove any pending posts of Runnable r that are in the message queue.
     */
    public void removeCallback(Runnable callback) {
        try {
            readyLatch.await();
            handler.removeCallbacks(callback);
        } catch (Exception e) {
            Logger.INSTANCE.error("DispatchQueue" + getName(), ErrorCode.ERR_00000004, "Handler is not ready", e);
        }
    }

    /**
     * Hold the caller thread till the handler is ready. If something blocks from our job thread, the caller thread
     * might block forever if the handler is never ready.
     */
    public void send(Message message) {
        sendDelayed(message, 0);
    }

    /**
     * Hold the caller thread till the handler is ready. If something blocks from our job thread, the caller thread
     * might block forever if the handler is never ready.
     */
    public void sendDelayed(Message message, int delay) {
        try {
            readyLatch.await();
            handler.sendMessageDelayed(message, delay);
        } catch (Exception e) {
            Logger.INSTANCE.error("DispatchQueue" + getName(), ErrorCode.ERR_00000002, "Handler is not ready", e);
        }
    }

    /**
     * Set the callback when our handler's ready. Posted to and guaranteed to run on our job thread as thread-safety.
     */
    public void setCallbackAsync(MessageCallback callback) {
        // Messages queued before this post are still handled with the previous callback.
        post(() -> this.setCallback(callback));
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread before its loop starts, so the handler is bound to this thread's
        // looper.
        handler = new HandlerImpl(getLooper(), this);
        readyLatch.countDown();
    }

    @Override
    public boolean queueIdle() {
        // Returning false removes this idle handler after its first call.
        return false;
    }

    private static class HandlerImpl extends Handler {

        /**
         * A weak reference, so a pending message does not keep the thread object reachable.
         * Messages handled after it is collected are dropped.
         */
        private final WeakReference<DispatchThread> ownerRef;

        HandlerImpl(Looper looper, DispatchThread hostThread) {
            super(looper);
            ownerRef = new WeakReference<>(hostThread);
        }

        @Override
        public void handleMessage(Message msg) {
            DispatchThread dispatchThread = ownerRef.get();
            if (dispatchThread != null) {
                dispatchThread.callback.handle(msg);
            }
        }
    }
}
