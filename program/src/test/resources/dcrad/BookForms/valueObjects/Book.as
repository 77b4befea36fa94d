package valueObjects
{
[Bindable]
public class Book extends _Super_Book
{
}
}
