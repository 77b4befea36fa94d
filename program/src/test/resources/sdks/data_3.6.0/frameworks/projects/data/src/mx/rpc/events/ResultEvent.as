package mx.rpc.events
{
import flash.events.Event;

public class ResultEvent extends Event
{
	public function ResultEvent(type:String)
	{
		super(type);
	}
	public var result:Object;
}
}
