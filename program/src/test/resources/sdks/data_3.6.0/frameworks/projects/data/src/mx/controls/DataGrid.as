package mx.controls
{
import mx.core.UIComponent;

[Event(name="change", type="flash.events.Event")]
public class DataGrid extends UIComponent
{
	public var dataProvider:Object;
	public var selectedItem:Object;
	[ArrayElementType("mx.controls.dataGridClasses.DataGridColumn")]
	public var columns:Array;
}
}
