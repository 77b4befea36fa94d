package flash.display
{
public class DisplayObject
{
}
}
