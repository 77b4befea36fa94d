package
{
public class Error
{
}
}
