package mx.core
{
public interface IUIComponent
{
}
}
