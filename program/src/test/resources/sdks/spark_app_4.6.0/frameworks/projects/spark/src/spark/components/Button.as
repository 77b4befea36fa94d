package spark.components
{
import spark.components.supportClasses.SkinnableComponent;

public class Button extends SkinnableComponent
{
	public var label:String;
}
}
