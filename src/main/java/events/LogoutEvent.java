/*
 * Bus event that hands a logout's origin to a subscriber's onLogout, and carries a pending flag
 * and an optional InitEvent that callers set and read back.
 */
package events;

import bus.BusEvent;
import handlers.EventVisitor;
import subscribers.EventSubscriber;

public class LogoutEvent extends BusEvent
{	
	/**
	 * Starts false until setPending is called.
	 */
	private boolean pending;
	/**
	 * Stays null until setInitEvent is called, so getInitEvent returns null before that.
	 */
	private InitEvent initEvent = null;
	private EventOrigin source;
	
	public LogoutEvent (EventOrigin src)
	{
		super("LogoutEvent");
		this.source = src;
	}
	
	/**
	 * Only EventSubscriber visitors are accepted; any other visitor throws ClassCastException.
	 */
	@Override
	public void dispatch(EventVisitor vis)
	{
		((EventSubscriber) vis).onLogout(this);
	}
	
	public InitEvent getInitEvent()
	{
		return initEvent;
	}
	
	public EventOrigin getSource()
	{
		return source;
	}
	
	public void setInitEvent(InitEvent evt)
	{
		initEvent = evt;
	}
	
	public void setPending(boolean value)
	{
		pending = value;
	}
	
	public boolean isPending()
	{
		return pending;
	}
}
