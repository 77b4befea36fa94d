package spark.components.supportClasses
{
public class SkinnableComponent
{
	public var skin:Object;
}
}
