package flash.display
{
public class Sprite extends DisplayObject
{
	public var x:Number;
	public var y:Number;
	public var width:Number;
	public var height:Number;
	public var visible:Boolean;
	public var alpha:Number;
}
}
