package
{
public class Class
{
}
}
