package mx.containers
{
public class TabNavigator extends ViewStack
{
}
}
