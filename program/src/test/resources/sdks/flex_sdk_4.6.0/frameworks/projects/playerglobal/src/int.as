package
{
public class int
{
}
}
