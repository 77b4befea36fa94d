package mx.states
{
[DefaultProperty("overrides")]
public class State
{
	public var name:String;
	public var basedOn:String;
	public var stateGroups:Array;
	[ArrayElementType("mx.states.IOverride")]
	public var overrides:Array;
}
}
