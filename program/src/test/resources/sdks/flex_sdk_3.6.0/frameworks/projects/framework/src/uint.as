package
{
public class uint
{
}
}
