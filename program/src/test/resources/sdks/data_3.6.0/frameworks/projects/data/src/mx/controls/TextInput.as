package mx.controls
{
import mx.core.UIComponent;

public class TextInput extends UIComponent
{
	public var text:String;
}
}
