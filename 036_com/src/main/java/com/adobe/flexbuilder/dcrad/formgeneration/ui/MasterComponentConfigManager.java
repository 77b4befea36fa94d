package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows which components can be the master of a details form: the list-based controls. For each it
 * gives the event sent when the selection changes and the property holding the selected item.
 */
public class MasterComponentConfigManager
{
	/**
	 * Created on the first getInstance() call and kept for the life of the class.
	 */
	private static MasterComponentConfigManager fInstance;

	/** Component class -> { change event, selected item property }. */
	private final Map<String, String[]> fMasterComponents = new HashMap<String, String[]>();

	public static MasterComponentConfigManager getInstance()
	{
		if (fInstance == null)
		{
			fInstance = new MasterComponentConfigManager();
		}
		return fInstance;
	}

	private MasterComponentConfigManager()
	{
		// This one array is shared by the entries that use "change" and "selectedItem". Changing
		// it would change all of them.
		String[] change = { "change", "selectedItem" }; //$NON-NLS-1$ //$NON-NLS-2$
		fMasterComponents.put("mx.controls.DataGrid", change); //$NON-NLS-1$
		fMasterComponents.put("mx.controls.AdvancedDataGrid", change); //$NON-NLS-1$
		fMasterComponents.put("mx.controls.List", change); //$NON-NLS-1$
		fMasterComponents.put("mx.controls.TileList", change); //$NON-NLS-1$
		fMasterComponents.put("mx.controls.HorizontalList", change); //$NON-NLS-1$
		fMasterComponents.put("mx.controls.ComboBox", change); //$NON-NLS-1$
		fMasterComponents.put("spark.components.List", change); //$NON-NLS-1$
		fMasterComponents.put("spark.components.DropDownList", change); //$NON-NLS-1$
		fMasterComponents.put("spark.components.ComboBox", change); //$NON-NLS-1$
		// Spark's DataGrid reports a new selection with selectionChange instead of change.
		fMasterComponents.put("spark.components.DataGrid", new String[] { "selectionChange", "selectedItem" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the master description of the component, or null when it cannot be a master
	 */
	public MasterComponentInfo getConfiguration(IComponentInstance component)
	{
		if (component == null)
			return null;
		// The value of getAsClass() must equal a key exactly. Any other class name, or a null one,
		// is no master.
		String[] config = fMasterComponents.get(component.getAsClass());
		if (config == null)
			return null;
		// A new info object is made on every call. Index 0 of the array is the event, index 1 the
		// property.
		MasterComponentInfo info = new MasterComponentInfo(component);
		info.setChangeEventName(config[0]);
		info.setSelectedItemPropertyName(config[1]);
		return info;
	}
}
