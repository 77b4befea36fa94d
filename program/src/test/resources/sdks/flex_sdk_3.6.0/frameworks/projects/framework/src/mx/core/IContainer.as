package mx.core
{
public interface IContainer extends IUIComponent
{
}
}
