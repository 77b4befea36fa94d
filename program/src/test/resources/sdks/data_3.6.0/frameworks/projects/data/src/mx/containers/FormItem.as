package mx.containers
{
import mx.core.Container;

public class FormItem extends Container
{
	public var required:Boolean;
}
}
