package
{
public class Date
{
}
}
