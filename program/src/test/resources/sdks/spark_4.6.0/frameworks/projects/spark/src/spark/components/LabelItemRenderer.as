package spark.components
{
public class LabelItemRenderer
{
	public var data:Object;
	public var label:String;
}
}
