package spark.components.supportClasses
{
public class Skin
{
	public var currentState:String;
}
}
