package events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class PreLogoutCompletedEvent extends BusEvent
{	
	public PreLogoutCompletedEvent()
	{
		super("PreLogoutCompletedEvent");
	}

	/**
	 * Requires an EventSubscriber visitor; any other visitor throws ClassCastException.
	 */
	@Override
	public void dispatch(EventVisitor vis)
	{
		((EventSubscriber) vis).onPreLogoutCompleted(this);
	}
}
