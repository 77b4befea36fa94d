package spark.components.supportClasses
{
import spark.components.Group;
import spark.components.IItemRenderer;

public class ItemRenderer extends Group implements IItemRenderer
{
	public var data:Object;
	public var label:String;
}
}
