package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.dcrad.ui.CheckBoxEmulationLabelProvider;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.graphics.Image;

/**
 * A tree column showing a native-looking check box, only on the rows that need one, and no text.
 */
public abstract class EmulatedNativeCheckBoxLabelProvider extends CheckBoxEmulationLabelProvider
{
	public EmulatedNativeCheckBoxLabelProvider(ColumnViewer viewer)
	{
		super(viewer);
	}

	/**
	 * @return true when the row shows a check box
	 */
	protected abstract boolean isImageNeeded(Object element);

	@Override
	protected boolean isEnabled(Object element)
	{
		// Every check box shown can be toggled; rows that should have none are left out by
		// getImage, not here.
		return true;
	}

	@Override
	public Image getImage(Object element)
	{
		return isImageNeeded(element) ? super.getImage(element) : null;
	}

	@Override
	public String getText(Object element)
	{
		// The column shows only the image, never text.
		return ""; //$NON-NLS-1$
	}
}
