package mx.controls
{
import mx.core.UIComponent;

[Event(name="change", type="flash.events.Event")]
public class List extends UIComponent
{
	public var dataProvider:Object;
	public var selectedItem:Object;
	public var labelField:String;
}
}
