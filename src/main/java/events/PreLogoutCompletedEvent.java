package events;

import eventbus.BusEvent;
import visitors.EventVisitor;
import handlers.EventHandler;

public class PreLogoutCompletedEvent extends BusEvent
{	
	public PreLogoutCompletedEvent()
	{
		super("PreLogoutCompletedEvent");
	}

	/**
	 * Requires an EventHandler visitor; any other visitor throws ClassCastException.
	 */
	@Override
	public void dispatch(EventVisitor vis)
	{
		((EventHandler) vis).visit(this);
	}
}
