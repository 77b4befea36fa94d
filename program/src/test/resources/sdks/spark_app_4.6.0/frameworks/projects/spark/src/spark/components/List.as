package spark.components
{
import spark.components.supportClasses.ListBase;

public class List extends ListBase
{
	public var allowMultipleSelection:Boolean;
}
}
