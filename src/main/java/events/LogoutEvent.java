package events;

import eventbus.BusEvent;
import eventbus.EventSource;
import visitors.EventVisitor;
import handlers.EventHandler;

/**
 * pending stays false and initEvent stays null until the setters are called.
 */
public class LogoutEvent extends BusEvent
{	
	private boolean pending;
	private InitEvent initEvent = null;
	private EventSource source;
	
	public LogoutEvent (EventSource src)
	{
		super("LogoutEvent");
		this.source = src;
	}
	
	/**
	 * Only EventHandler visitors are accepted; any other visitor throws ClassCastException.
	 */
	@Override
	public void dispatch(EventVisitor vis)
	{
		((EventHandler) vis).visit(this);
	}
	
	public InitEvent getInitEvent()
	{
		return initEvent;
	}
	
	public EventSource getSource()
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
