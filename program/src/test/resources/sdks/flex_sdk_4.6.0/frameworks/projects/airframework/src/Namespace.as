package
{
public class Namespace
{
}
}
