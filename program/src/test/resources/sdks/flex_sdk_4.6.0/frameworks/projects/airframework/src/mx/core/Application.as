package mx.core
{
public class Application extends Container
{
	public var layout:String;
	public var viewSourceURL:String;
}
}
