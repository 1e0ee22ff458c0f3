package events;

import eventbus.BusEvent;
import visitors.EventVisitor;
import handlers.EventHandler;

public class ShutDownCompletedEvent extends BusEvent
{
	public ShutDownCompletedEvent()
	{
		super("ShutDownCompletedEvent");
	}
	
	/**
	 * Requires an EventHandler visitor; any other visitor throws ClassCastException.
	 */
	@Override
	public void dispatch (EventVisitor vis)
	{
		((EventHandler) vis).visit(this);
	}
}
