package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A class that implements the <code>IProperty</code> interface for use with
 * the properties view.
 * 
 */
public class TextProperty extends InlineTextProperty {
	/** Parent composite for the property. */
	private Composite fComposite;

	/** Layout data specified before the control is created. */
	private Object fData;

	/**
	 * Creates a new text property.
	 * 
	 * @param inPropertyID
	 *            Unique ID for this property, for example "top".
	 * @param inPropertyName
	 *            This property's name, for example "y".
	 * @see InlineTextProperty
	 */
	public TextProperty(String inPropertyID, String inPropertyName) {
		super(inPropertyID, inPropertyName);
	}

	public void setLayoutData(Object inData) {
		if (fComposite == null) {
			fData = inData;
		} else
			fComposite.setLayoutData(inData);
	}

	public Object getLayout() {
		if (fComposite != null)
			return fComposite.getLayout();
		return null;
	}

	@Override
	public void createControl(Composite inParent) {
		Composite composite = new Composite(inParent, SWT.NONE);
		composite.setLayout(FormControlBuilder.createInternalGridLayout(2));

		// Layout data stored by setLayoutData before creation is applied here.
		if (fData != null) {
			composite.setLayoutData(fData);
		}
		// fComposite is assigned before the superclass builds its controls, so setLayoutData calls
		// made during that step go straight to the composite.
		fComposite = composite;
		super.createControl(fComposite);
	}

	@Override
	public Point computeSize(int inWidthHint, int inHeightHint)
	{
		if(fComposite.isDisposed())
			return new Point(inWidthHint, inHeightHint);
		return fComposite.computeSize(inWidthHint, inHeightHint);
	}

	@Override
	public void dispose() {
		super.dispose();
		// fComposite is still null if the control was never created.
		if (fComposite != null)
			fComposite.dispose();
	}

	@Override
	public IProperty newIPropertyFromObject() {
		return new TextProperty(fId, fName);
	}
}
