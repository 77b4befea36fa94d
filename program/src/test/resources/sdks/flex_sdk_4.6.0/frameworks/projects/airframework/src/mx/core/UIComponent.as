package mx.core
{
import flash.display.Sprite;

public class UIComponent extends Sprite implements IUIComponent
{
	public var id:String;
	public var percentWidth:Number;
	public var percentHeight:Number;
}
}
