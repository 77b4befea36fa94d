package mx.containers
{
import mx.core.Container;

[Event(name="change", type="flash.events.Event")]
public class ViewStack extends Container
{
	public var selectedIndex:int;
}
}
