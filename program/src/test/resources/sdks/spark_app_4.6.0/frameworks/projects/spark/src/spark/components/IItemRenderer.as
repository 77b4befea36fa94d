package spark.components
{
public interface IItemRenderer
{
}
}
