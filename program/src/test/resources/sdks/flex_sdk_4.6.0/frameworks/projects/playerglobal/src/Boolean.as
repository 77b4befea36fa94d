package
{
public class Boolean
{
}
}
