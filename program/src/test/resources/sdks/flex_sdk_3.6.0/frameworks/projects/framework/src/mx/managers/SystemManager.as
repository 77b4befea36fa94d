package mx.managers
{
public class SystemManager
{
}
}
