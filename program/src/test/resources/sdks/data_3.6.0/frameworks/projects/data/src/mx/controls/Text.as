package mx.controls
{
public class Text extends Label
{
}
}
