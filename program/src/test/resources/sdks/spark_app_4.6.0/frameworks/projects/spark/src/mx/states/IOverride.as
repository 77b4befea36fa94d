package mx.states
{
public interface IOverride
{
}
}
