package
{
public class Number
{
}
}
