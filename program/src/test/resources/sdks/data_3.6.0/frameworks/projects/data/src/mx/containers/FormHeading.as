package mx.containers
{
import mx.core.UIComponent;

public class FormHeading extends UIComponent
{
	public var label:String;
}
}
