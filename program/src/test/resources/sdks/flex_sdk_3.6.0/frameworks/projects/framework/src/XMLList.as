package
{
public class XMLList
{
}
}
