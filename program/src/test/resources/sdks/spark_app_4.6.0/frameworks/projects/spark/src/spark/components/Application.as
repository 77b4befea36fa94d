package spark.components
{
public class Application extends SkinnableContainer
{
	public var pageTitle:String;
}
}
