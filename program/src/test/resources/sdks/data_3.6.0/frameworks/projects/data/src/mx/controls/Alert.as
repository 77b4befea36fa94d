package mx.controls
{
import mx.core.UIComponent;

public class Alert extends UIComponent
{
	public static function show(text:String):Alert
	{
		return null;
	}
}
}
