package events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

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
	 * A visitor that is not an EventSubscriber throws ClassCastException here.
	 */
	@Override
	public void dispatch (EventVisitor vis) 
	{
		((EventSubscriber) vis).onInit(this);
	}
	
	public EventOrigin getOrigin()
	{
		return origin;
	}
}
