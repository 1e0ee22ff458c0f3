/*
 * Declares one handler per bus event type, each taking that event's own class, so an implementer
 * receives every listed event through a method of its own. It extends EventVisitor, so an
 * implementer is also that visitor; the interface fixes no order of calls and holds no state,
 * leaving both to the implementing class.
 */
package subscribers;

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
import events.InitEvent;
import events.LogoutEvent;
import events.PreLogoutCompletedEvent;
import events.ShutDownCompletedEvent;
import handlers.EventVisitor;

/**
 * Registered on the event bus; each bus event calls its own method here.
 */
public interface EventSubscriber extends EventVisitor {

    /**
     * An implementing class must define every method below, even for events it ignores, since none
     * has a default body.
     */
    void onBackground(BackgroundEvent event);

    void onBackgroundTimeout(BackgroundTimeoutEvent event);

    void onConnect(ConnectEvent event);

    void onDisconnect(DisconnectEvent event);

    void onForeground(ForegroundEvent event);

    void onNetworkAvailable(NetworkAvailableEvent event);

    void onNetworkLost(NetworkLostEvent event);

    void onRunTask(RunTaskEvent event);

    void onSecondaryConnect(SecondaryConnectEvent event);

    void onSecondaryTaskSuccess(SecondaryTaskSuccessEvent event);

    void onSendState(SendStateEvent event);

    void onServiceOff(ServiceOffEvent event);

    void onServiceOn(ServiceOnEvent event);

    void onShutDown(ShutDownEvent event);

    void onSocketProblem(SocketProblemEvent event);

    void onTaskFailed(TaskFailedEvent event);

    void onTaskSuccess(TaskSuccessEvent event);

    void onTaskTimeOut(TaskTimeOutEvent event);

    /**
     * These last four take event types from the events package rather than app.events, the package
     * of the handlers above.
     */
    void onInit(InitEvent event);

    void onLogout(LogoutEvent event);

    void onPreLogoutCompleted(PreLogoutCompletedEvent event);

    void onShutDownCompleted(ShutDownCompletedEvent event);
}
