package mx.core
{
import flash.display.Sprite;
import mx.styles.IStyleClient;

[Event(name="click", type="flash.events.MouseEvent")]
[Event(name="creationComplete", type="flash.events.Event")]
[Style(name="color", type="uint", format="Color", inherit="yes")]
[Style(name="fontSize", type="Number", format="Length", inherit="yes")]
[Style(name="fontFamily", type="String", inherit="yes")]
[Style(name="left", type="String", inherit="no")]
[Style(name="top", type="String", inherit="no")]
[Style(name="right", type="String", inherit="no")]
[Style(name="bottom", type="String", inherit="no")]
[Style(name="horizontalCenter", type="String", inherit="no")]
[Style(name="verticalCenter", type="String", inherit="no")]
public class UIComponent extends Sprite implements IUIComponent, IStyleClient
{
	public var id:String;
	public var styleName:Object;
	public var enabled:Boolean;
	public var toolTip:String;
	public var percentWidth:Number;
	public var percentHeight:Number;
	public var currentState:String;
	[ArrayElementType("mx.states.State")]
	public var states:Array;
}
}
