package events;

import eventbus.BusEvent;
import eventbus.EventOrigin;
import visitors.EventVisitor;
import handlers.EventHandler;

/**
 * Stores the origin exactly as given, so it may be null.
 */
public class InitEvent extends BusEvent
{
	private EventOrigin origin;
	
	public InitEvent (EventOrigin source)
	{
		super("InitEvent");
		this.origin = source;
	}
	
	/**
	 * A visitor that is not an EventHandler throws ClassCastException here.
	 */
	@Override
	public void dispatch (EventVisitor vis) 
	{
		((EventHandler) vis).visit(this);
	}
	
	public EventOrigin getOrigin()
	{
		return origin;
	}
}
