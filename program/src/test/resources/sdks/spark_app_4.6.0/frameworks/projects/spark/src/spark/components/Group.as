package spark.components
{
import mx.core.UIComponent;

[DefaultProperty("mxmlContent")]
public class Group extends UIComponent
{
	[ArrayElementType("mx.core.IUIComponent")]
	public var mxmlContent:Array;
}
}
