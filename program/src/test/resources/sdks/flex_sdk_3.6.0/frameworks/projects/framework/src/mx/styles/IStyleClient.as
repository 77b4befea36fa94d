package mx.styles
{
public interface IStyleClient
{
}
}
