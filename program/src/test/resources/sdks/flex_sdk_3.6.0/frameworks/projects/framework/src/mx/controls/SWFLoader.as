package mx.controls
{
import mx.core.UIComponent;

[Event(name="complete", type="flash.events.Event")]
public class SWFLoader extends UIComponent
{
	public var source:Object;
	public var autoLoad:Boolean;
}
}
