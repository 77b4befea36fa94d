package
{
public class Function
{
}
}
