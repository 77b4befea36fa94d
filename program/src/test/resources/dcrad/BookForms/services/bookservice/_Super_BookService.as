package services.bookservice
{
import mx.rpc.AsyncToken;
import mx.rpc.AbstractService;

public class _Super_BookService
{
	protected var _serviceControl:AbstractService;

	public function getBooks(category:String):AsyncToken
	{
		return _serviceControl.getOperation("getBooks").send(category);
	}

	public function getBook(id:String):AsyncToken
	{
		return _serviceControl.getOperation("getBook").send(id);
	}

	public function getBooksPaged(start:String, count:String):AsyncToken
	{
		return _serviceControl.getOperation("getBooksPaged").send(start, count);
	}

}
}
