package mx.rpc.events
{
import flash.events.Event;

public class FaultEvent extends Event
{
	public function FaultEvent(type:String)
	{
		super(type);
	}
	public var fault:Object;
}
}
