package mx.core
{
public class WindowedApplication extends Application
{
	public var title:String;
}
}
