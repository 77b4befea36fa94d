package
{
public class String
{
}
}
