package mx.controls
{
import mx.core.UIComponent;

[Event(name="change", type="flash.events.Event")]
[DefaultTriggerEvent("click")]
public class Button extends UIComponent
{
	[Inspectable(category="General", defaultValue="")]
	public var label:String;
	public var selected:Boolean;
	public var toggle:Boolean;
}
}
