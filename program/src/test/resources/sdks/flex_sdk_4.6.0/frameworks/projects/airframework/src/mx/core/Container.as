package mx.core
{
public class Container extends UIComponent
{
	public var label:String;
}
}
