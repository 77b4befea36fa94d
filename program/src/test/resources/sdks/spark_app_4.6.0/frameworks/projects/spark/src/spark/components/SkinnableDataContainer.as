package spark.components
{
import mx.core.IFactory;
import spark.components.supportClasses.SkinnableContainerBase;

public class SkinnableDataContainer extends SkinnableContainerBase
{
	public var dataProvider:Object;
	public var itemRenderer:IFactory;
}
}
