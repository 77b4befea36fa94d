package mx.controls
{
public class CheckBox extends Button
{
}
}
