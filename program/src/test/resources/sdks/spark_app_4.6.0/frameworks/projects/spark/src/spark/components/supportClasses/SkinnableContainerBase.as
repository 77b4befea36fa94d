package spark.components.supportClasses
{
public class SkinnableContainerBase extends SkinnableComponent
{
}
}
