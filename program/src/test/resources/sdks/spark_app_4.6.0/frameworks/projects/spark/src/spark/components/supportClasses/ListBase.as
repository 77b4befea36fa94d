package spark.components.supportClasses
{
import spark.components.SkinnableDataContainer;

[Event(name="change", type="flash.events.Event")]
public class ListBase extends SkinnableDataContainer
{
	public var labelField:String;
	public var selectedIndex:int;
}
}
