package mx.states
{
[DefaultProperty("overrides")]
public class State
{
	public var name:String;
	public var basedOn:String;
	[ArrayElementType("mx.states.IOverride")]
	public var overrides:Array;
}
}
