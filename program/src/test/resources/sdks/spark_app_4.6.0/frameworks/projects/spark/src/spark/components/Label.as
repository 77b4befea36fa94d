package spark.components
{
import mx.core.UIComponent;

public class Label extends UIComponent
{
	public var text:String;
}
}
