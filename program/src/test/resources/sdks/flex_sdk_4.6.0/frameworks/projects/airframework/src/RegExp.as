package
{
public class RegExp
{
}
}
