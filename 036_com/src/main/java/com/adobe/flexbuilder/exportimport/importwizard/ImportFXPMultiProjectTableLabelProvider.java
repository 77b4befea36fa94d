package com.adobe.flexbuilder.exportimport.importwizard;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the import table: the project name, then how it is imported.
 */
public class ImportFXPMultiProjectTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public Image getColumnImage(Object element, int columnIndex)
	{
		// No column shows an image.
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		// Rows that are not project items get an empty label in every column.
		if (!(element instanceof ImportFXPProjectItem))
			return ""; //$NON-NLS-1$
		ImportFXPProjectItem item = (ImportFXPProjectItem)element;
		// Column 0 shows the name. Every other index shows the label of the current choice.
		return columnIndex == 0 ? item.projectName : item.getCurrentChoice().getLabel();
	}
}
