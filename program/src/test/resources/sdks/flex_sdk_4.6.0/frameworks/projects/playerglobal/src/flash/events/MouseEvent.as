package flash.events
{
public class MouseEvent extends Event
{
	public function MouseEvent(type:String)
	{
		super(type);
	}
}
}
