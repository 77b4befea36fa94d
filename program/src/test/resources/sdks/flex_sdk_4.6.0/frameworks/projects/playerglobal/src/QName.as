package
{
public class QName
{
}
}
