package spark.components
{
import spark.components.supportClasses.SkinnableContainerBase;

[DefaultProperty("mxmlContent")]
public class SkinnableContainer extends SkinnableContainerBase
{
	[ArrayElementType("mx.core.IUIComponent")]
	public var mxmlContent:Array;
}
}
