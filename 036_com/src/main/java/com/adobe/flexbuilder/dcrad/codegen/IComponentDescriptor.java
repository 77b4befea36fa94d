package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.util.Pair;

/**
 * The backend supports these main cases
 * i) Component has collection of list objects (TextInput, CheckBox, RadioButtons, Combobox etc.)
 * ii) Component has a single object (e.g. DateChooser, ColorPicker)
 * iii) Component has an object within a collection (e.g. DataGrid, TabNavigator, Accordion, TileList etc)
 * iv) Component has a property that should be used for binding i.e. textField, labelField etc.
 *
 */
public interface IComponentDescriptor
{
	// This is for use by components which needs help for binding i.e where no binding is set after "Bind to Data"
	/**
	 * This method should return the operation (if any) that the component that described is bound to
	 * The operation is used by the implicit deserializers. If you know the entity, implement getDataBindingEntity instead.
	 * If the operation is provided, the entity needn't be also specified.
	 * @param mxmlItem The item to set the rpc element's object for binding
	 * @param dataProvider The name of the property that has the bindable collection e.g. dataProvider
	 * @return IFlexServiceOperation null if there is none to bind to
	 *
	 */
	public IFlexServiceOperation getDataBindingOperation(IComponentInstance mxmlItem, String dataProvider);

	/**
	 * This method should return the entity + array info (if any) that the component that described is bound to
	 * The entity typically comes from an itemRenderer's data property. The array if any is used to make sure the
	 * generated code is inside the correct initializer.
	 * If the entity is provided, the operation needn't be also specified. You shouldn't provide both.
	 * @param mxmlItem The item to set the rpc element's object for binding
	 * @param dataProvider The name of the property that has the bindable collection e.g. dataProvider
	 * @return Pair<IDataType, String> - the data type (a.k.a entity) along with the full path of the property that has the array e.g. myGridComponent.itemRenderer.data.details.employees
	 *
	 */
	public Pair<IDataType, String> getDataBindingEntity(IComponentInstance mxmlItem, String dataProvider);

	/**
	 * This method should return the id of the rpc responder tag that will be used for binding by the component described
	 * helps find the operation, for components that have no other way of getting the operation they need to bind their source data.
	 * @param mxmlItem The item to set the rpc element's object for binding
	 * @param dataProvider The name of the property that has the bindable collection e.g. dataProvider
	 * @return String
	 */
	public String getResponderId(IComponentInstance mxmlItem, String dataProvider);
}
