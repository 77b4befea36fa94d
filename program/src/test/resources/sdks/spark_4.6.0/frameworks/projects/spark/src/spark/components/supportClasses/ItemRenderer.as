package spark.components.supportClasses
{
public class ItemRenderer
{
	public var data:Object;
	public var label:String;
}
}
