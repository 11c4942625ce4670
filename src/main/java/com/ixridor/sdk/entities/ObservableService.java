package com.ixridor.sdk.entities;

import android.os.Handler;
import android.os.Looper;

import com.ixridor.sdk.network.network.NetworkTask;

import java.io.Serializable;
import java.util.Observable;

/**
 * A service that sends network tasks on a schedule and passes what they bring to its observers.
 * It is started, paused, resumed, frozen (kept as it is, sending nothing more until restarted) and
 * stopped; subclasses hear each change through the on*Service hooks and schedule their tasks with
 * {@link #scheduleRequest(NetworkTask, long)}. A scheduled task runs on the main thread when its
 * delay is over, only while the service is running, and only when
 * {@link #doBeforeExecution(NetworkTask)} gives it back. Pausing, freezing and stopping drop the
 * scheduled task and cancel the one in flight.
 */
public abstract class ObservableService<T extends NetworkTask> extends Observable implements Serializable {

    public enum Status {
        STOPPED, RUNNING, PAUSED, FROZEN
    }

    private Status status = Status.STOPPED;

    /**
     * How many tasks have been sent since the service was started.
     */
    protected int requestSequenceNumber = 0;

    private transient Handler handler;
    private transient Runnable scheduledRequest;
    private transient T runningTask;

    protected abstract void onStartService();

    protected abstract void onStopService();

    protected abstract void onPauseService();

    protected abstract void onFreezeService();

    protected abstract void onResumeService();

    /**
     * Prepares a task just before it is sent; returning null skips it.
     */
    protected T doBeforeExecution(T networkTask) {
        return networkTask;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Starts a stopped service.
     */
    public void startService() {
        if (status != Status.STOPPED) {
            return;
        }
        status = Status.RUNNING;
        requestSequenceNumber = 0;
        onStartService();
    }

    /**
     * Stops the service from any other state.
     */
    public void stopService() {
        if (status == Status.STOPPED) {
            return;
        }
        cancelRequests();
        status = Status.STOPPED;
        onStopService();
    }

    /**
     * Pauses a running service.
     */
    public void pauseService() {
        if (status != Status.RUNNING) {
            return;
        }
        cancelRequests();
        status = Status.PAUSED;
        onPauseService();
    }

    /**
     * Resumes a paused service.
     */
    public void resumeService() {
        if (status != Status.PAUSED) {
            return;
        }
        status = Status.RUNNING;
        onResumeService();
    }

    /**
     * Freezes a running or paused service.
     */
    public void freezeService() {
        if (status != Status.RUNNING && status != Status.PAUSED) {
            return;
        }
        cancelRequests();
        status = Status.FROZEN;
        onFreezeService();
    }

    /**
     * Sends the task after delay ms, in place of any task scheduled before.
     */
    protected void scheduleRequest(final T networkTask, long delay) {
        removeScheduledRequest();
        scheduledRequest = new Runnable() {
            @Override
            public void run() {
                scheduledRequest = null;
                if (status != Status.RUNNING || networkTask == null) {
                    return;
                }
                T task = doBeforeExecution(networkTask);
                if (task == null) {
                    return;
                }
                requestSequenceNumber++;
                runningTask = task;
                task.execute();
            }
        };
        getHandler().postDelayed(scheduledRequest, Math.max(delay, 0));
    }

    /**
     * The time in ms that scheduling measures from.
     */
    protected long getCurrent() {
        return System.currentTimeMillis();
    }

    /**
     * Passes data to every observer.
     */
    protected void triggerObservers(Object data) {
        setChanged();
        notifyObservers(data);
    }

    private void cancelRequests() {
        removeScheduledRequest();
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
    }

    private void removeScheduledRequest() {
        if (scheduledRequest != null) {
            getHandler().removeCallbacks(scheduledRequest);
            scheduledRequest = null;
        }
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
