package mx.containers
{
import mx.core.Container;

public class Form extends Container
{
}
}
