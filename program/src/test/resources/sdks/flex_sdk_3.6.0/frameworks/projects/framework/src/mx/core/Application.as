package mx.core
{
[Frame(factoryClass="mx.managers.SystemManager")]
public class Application extends Container
{
	[Inspectable(category="General", enumeration="vertical,horizontal,absolute", defaultValue="vertical")]
	public var layout:String;
}
}
