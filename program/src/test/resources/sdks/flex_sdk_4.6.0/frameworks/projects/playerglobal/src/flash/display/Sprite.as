package flash.display
{
public class Sprite extends DisplayObject
{
	public var buttonMode:Boolean;
	public function startDrag():void
	{
	}
	public function stopDrag():void
	{
	}
}
}
