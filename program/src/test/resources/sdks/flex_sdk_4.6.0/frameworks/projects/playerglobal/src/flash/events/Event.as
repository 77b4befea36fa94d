package flash.events
{
public class Event
{
	public function Event(type:String)
	{
		this.type = type;
	}
	public var type:String;
}
}
