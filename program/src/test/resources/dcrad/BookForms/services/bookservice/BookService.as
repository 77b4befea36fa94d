package services.bookservice
{
public class BookService extends _Super_BookService
{
}
}
