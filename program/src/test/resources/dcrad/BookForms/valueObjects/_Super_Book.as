package valueObjects
{
import mx.collections.ArrayCollection;

[Bindable]
public class _Super_Book
{
	public var id:int;
	public var title:String;
}
}
