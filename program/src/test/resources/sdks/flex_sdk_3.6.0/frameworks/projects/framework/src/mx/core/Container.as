package mx.core
{
[Style(name="backgroundColor", type="uint", format="Color", inherit="no")]
public class Container extends UIComponent implements IContainer
{
	public var label:String;
}
}
