package mx.core
{
public interface IFactory
{
	function newInstance():*;
}
}
