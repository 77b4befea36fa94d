package mx.rpc
{
[Event(name="result", type="mx.rpc.events.ResultEvent")]
[Event(name="fault", type="mx.rpc.events.FaultEvent")]
public class CallResponder
{
	public var token:Object;
	public var lastResult:*;
}
}
