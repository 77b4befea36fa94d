package spark.components.supportClasses
{
import mx.core.UIComponent;

[Style(name="skinClass", type="Class")]
public class SkinnableComponent extends UIComponent
{
}
}
