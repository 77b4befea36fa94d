package
{
public class XML
{
}
}
