/*
 * Turns bus events into calls on the MessagingController it is built with. Socket open, close and
 * failure reach its connectionManager, shut-down passes on the event's reason, failed tasks go to
 * the host through its eventDispatcher, and a timed-out task is told to time out. The remaining
 * handlers only write a debug line. The controller reference is its only state.
 */
package messaging.core;

import app.events.BackgroundEvent;
import app.events.BackgroundTimeoutEvent;
import app.events.ConnectEvent;
import app.events.DisconnectEvent;
import app.events.ForegroundEvent;
import app.events.NetworkAvailableEvent;
import app.events.NetworkLostEvent;
import app.events.RunTaskEvent;
import app.events.SecondaryConnectEvent;
import app.events.SecondaryTaskSuccessEvent;
import app.events.SendStateEvent;
import app.events.ServiceOffEvent;
import app.events.ServiceOnEvent;
import app.events.ShutDownEvent;
import app.events.SocketProblemEvent;
import app.events.TaskFailedEvent;
import app.events.TaskSuccessEvent;
import app.events.TaskTimeOutEvent;

import auth.error.AuthErrorCode;

import events.InitEvent;
import events.LogoutEvent;
import events.PreLogoutCompletedEvent;
import events.ShutDownCompletedEvent;

import logging.Logger;

import subscribers.EventSubscriber;

/**
 * Receives the bus events for MessagingController: socket open/close/failure go to its
 * connection manager, task failures to the host's listener, task time-outs fail their task.
 * Events the controller does not act on are only logged.
 */
public class EventBusSubscriber implements EventSubscriber {

    private static final String TAG = "EventBusSubscriber";

    private final MessagingController controller;

    public EventBusSubscriber(MessagingController controller) {
        this.controller = controller;
    }

    @Override
    public void onConnect(ConnectEvent event) {
        Logger.debug(TAG, "onConnect: connected = " + event.isConnected());
        // Only a connected event moves the connection manager on; a ConnectEvent that reports not
        // connected is only logged.
        if (event.isConnected()) {
            controller.connectionManager.onSocketOpened();
        }
    }

    @Override
    public void onDisconnect(DisconnectEvent event) {
        Logger.debug(TAG, "onDisconnect");
        // Unlike onConnect, a disconnect is passed on without checking anything in the event.
        controller.connectionManager.onSocketClosed();
    }

    @Override
    public void onSocketProblem(SocketProblemEvent event) {
        Logger.debug(TAG, "onSocketProblem");
        controller.connectionManager.onSocketFailed();
    }

    @Override
    public void onShutDown(ShutDownEvent event) {
        Logger.debug(TAG, "onShutDown");
        controller.connectionManager.shutDown(event.getReason());
    }

    @Override
    public void onTaskFailed(TaskFailedEvent event) {
        Exception exception = event.getException();
        // The exception's message is preferred, and the task name stands in only when there is no
        // exception. For example, task X failing without an exception reports "X"; an exception
        // whose getMessage() is null reports null.
        String message = exception == null ? event.getTaskName() : exception.getMessage();
        Logger.debug(TAG, "onTaskFailed: " + event.getTaskName() + " " + event.getFailureType() + " " + message);
        // An expired token is singled out so the host gets onTokenExpired instead of an error.
        // Every other task error, null included, goes to notifyError with the event's failure
        // type.
        if (event.getTaskError() == AuthErrorCode.TOKEN_EXPIRED) {
            controller.eventDispatcher.notifyTokenExpired();
        } else {
            controller.eventDispatcher.notifyError(event.getFailureType(), message);
        }
    }

    @Override
    public void onTaskTimeOut(TaskTimeOutEvent event) {
        Logger.debug(TAG, "onTaskTimeOut: " + event.getTaskName());
        // The event carries its own time-out action, so this handler only triggers it and leaves
        // the controller alone.
        event.timeout();
    }

    @Override
    public void onBackground(BackgroundEvent event) {
        // Background and foreground changes are logged here and cause no action on the controller.
        Logger.debug(TAG, "onBackground");
    }

    @Override
    public void onBackgroundTimeout(BackgroundTimeoutEvent event) {
        Logger.debug(TAG, "onBackgroundTimeout");
    }

    @Override
    public void onForeground(ForegroundEvent event) {
        Logger.debug(TAG, "onForeground");
    }

    @Override
    public void onNetworkAvailable(NetworkAvailableEvent event) {
        Logger.debug(TAG, "onNetworkAvailable");
    }

    @Override
    public void onNetworkLost(NetworkLostEvent event) {
        Logger.debug(TAG, "onNetworkLost");
    }

    @Override
    public void onRunTask(RunTaskEvent event) {
        // The event is appended through its toString, so the line shows whatever that prints.
        Logger.debug(TAG, "onRunTask: " + event);
    }

    @Override
    public void onSecondaryConnect(SecondaryConnectEvent event) {
        Logger.debug(TAG, "onSecondaryConnect");
    }

    @Override
    public void onSecondaryTaskSuccess(SecondaryTaskSuccessEvent event) {
        Logger.debug(TAG, "onSecondaryTaskSuccess: " + event.getResult());
    }

    @Override
    public void onSendState(SendStateEvent event) {
        Logger.debug(TAG, "onSendState");
    }

    @Override
    public void onServiceOff(ServiceOffEvent event) {
        Logger.debug(TAG, "onServiceOff");
    }

    @Override
    public void onServiceOn(ServiceOnEvent event) {
        Logger.debug(TAG, "onServiceOn");
    }

    @Override
    public void onTaskSuccess(TaskSuccessEvent event) {
        Logger.debug(TAG, "onTaskSuccess: " + event.getResult());
    }

    @Override
    public void onInit(InitEvent event) {
        Logger.debug(TAG, "onInit");
    }

    @Override
    public void onLogout(LogoutEvent event) {
        Logger.debug(TAG, "onLogout");
    }

    @Override
    public void onPreLogoutCompleted(PreLogoutCompletedEvent event) {
        Logger.debug(TAG, "onPreLogoutCompleted");
    }

    @Override
    public void onShutDownCompleted(ShutDownCompletedEvent event) {
        Logger.debug(TAG, "onShutDownCompleted");
    }
}
