package mx.core
{
import flash.display.Sprite;

[Event(name="click", type="flash.events.MouseEvent")]
[Event(name="creationComplete", type="flash.events.Event")]
[Style(name="color", type="uint", format="Color", inherit="yes")]
[Style(name="fontSize", type="Number", format="Length", inherit="yes")]
[Style(name="fontWeight", type="String", enumeration="normal,bold", inherit="yes")]
public class UIComponent extends Sprite implements IUIComponent
{
	public var id:String;
	public var styleName:Object;
	public var enabled:Boolean;
	public var percentWidth:Number;
	public var percentHeight:Number;
	public var currentState:String;
	[ArrayElementType("mx.states.State")]
	public var states:Array;
}
}
