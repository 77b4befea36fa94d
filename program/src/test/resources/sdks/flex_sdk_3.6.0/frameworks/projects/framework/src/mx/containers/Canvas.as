package mx.containers
{
import mx.core.Container;

public class Canvas extends Container
{
}
}
