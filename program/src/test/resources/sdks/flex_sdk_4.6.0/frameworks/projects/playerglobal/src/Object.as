package
{
public class Object
{
}
}
