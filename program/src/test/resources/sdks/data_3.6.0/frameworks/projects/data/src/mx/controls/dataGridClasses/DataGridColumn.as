package mx.controls.dataGridClasses
{
public class DataGridColumn
{
	public var headerText:String;
	public var dataField:String;
}
}
