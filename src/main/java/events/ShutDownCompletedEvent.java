package events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class ShutDownCompletedEvent extends BusEvent
{
	public ShutDownCompletedEvent()
	{
		super("ShutDownCompletedEvent");
	}
	
	/**
	 * Requires an EventSubscriber visitor; any other visitor throws ClassCastException.
	 */
	@Override
	public void dispatch (EventVisitor vis)
	{
		((EventSubscriber) vis).onShutDownCompleted(this);
	}
}
