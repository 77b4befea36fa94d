/*
 * Shows a label and an Edit button for a style-name property; pressing the button jumps to the CSS
 * rule named by the property's value. When that value is empty, editSubstyle first generates a
 * name, creates a class rule for it and stores the name in the property, all in one edit batch.
 * The name is the short name of the model's common base class with a lowercase first letter,
 * followed by the property id with any "StyleName" suffix removed and a capital first letter. The
 * control holds no editable value, so initialize and setValue do nothing.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.form.controls;

import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.ui.pi.form.CSSFormMessages;
import com.adobe.flexbuilder.editors.css.ui.pi.model.CSSPropertiesModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class StyleNameProperty extends Property
{
	private Button button;
	/**
	 * Passed to followLinkTo together with the found rule.
	 */
	private String styleClass;
	
	public StyleNameProperty(String overviewId, String styleClass, String displayName)
	{
		setId(overviewId);
		this.styleClass = styleClass;
		setName(displayName);
	}
	
	protected void createControl(Composite parent)
	{
		FormControlBuilder.createLabel(parent, fName, 1);
		button = new Button(parent, SWT.NONE);
		button.setText(CSSFormMessages.getString("StyleName.Edit"));
		button.setToolTipText(CSSFormMessages.getString("StyleName.EditTip"));
		button.setImage(FlexImageDatabase.get("C_Jump_Style_md.png"));
		button.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e)
			{
				editSubstyle();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}});
	}
	
	public void setEnabled(boolean enabled)
	{
		button.setEnabled(enabled);
	}
	
	public void editSubstyle()
	{
		// what's the style name value?
		AttributeItem item = fModel.getAttributeByName(fId);
		String value = item.getStringValue();
		if (value == null || value.length() == 0)
		{
			// generate new value and update property
			String shortBase = shortClassName(fModel.getCommonBaseClass());
			// Example: base "mx.controls.Button" and id "textStyleName" give "button" + "Text", so
			// the name is "buttonText" and the rule selector is ".buttonText".
			shortBase = Character.toLowerCase(shortBase.charAt(0)) + shortBase.substring(1);
			String shortId = getId();
			if (shortId.endsWith("StyleName"))
			{
				shortId = shortId.substring(0, shortId.length() - "StyleName".length());
			}
			shortId = Character.toUpperCase(shortId.charAt(0)) + shortId.substring(1);
			value = shortBase + shortId;
			// update and create rule 
			fModel.getDesignModel().beginEditBatch();
			try
			{
				ICSSRoot root = getCSSRoot();
				// Creating the rule and updating the attribute share one batch; a
				// ModelEditException is only logged, and the lookup below still runs.
				root.newRule("." + value, -2);
				updateAttribute(value);
			}
			catch (ModelEditException e)
			{
				CSSEditorPlugin.log("Unable to create StyleName rule", e);
			}
			finally
			{
				fModel.getDesignModel().endEditBatch();
			}
		}
		// find the rule
		IStyleRule rule = getCSSRoot().findRule("." + value);
		// switch to the rule in the code editor
		CSSPropertiesModel model = (CSSPropertiesModel) fModel;
		// The rule is looked up by the selector "." + value whether it already existed or was just
		// created, then handed to followLinkTo.
		model.followLinkTo(rule, styleClass);
	}
	
	private String shortClassName(String longName)
	{
		// lastIndexOf returns -1 when there is no dot, so the whole name comes back; "a.b.C" gives
		// "C".
		return longName.substring(longName.lastIndexOf('.') + 1);
	}
	
	private ICSSRoot getCSSRoot()
	{
		// The cast requires the design model to be an ICSSModel.
		ICSSModel css = (ICSSModel) fModel.getDesignModel();
		return css.getRoot();
	}

	protected void initialize(AttributeItem attribute)
	{
		// doesn't need the attribute; just an Edit button
	}

	public void setValue(String text)
	{
	}

	public boolean isInputValid(String text)
	{
		return true;
	}

	public String getValidationErrorMessage()
	{
		throw new UnsupportedOperationException();
	}

	protected void reset()
	{
		throw new UnsupportedOperationException();
	}

	public Point computeSize(int wHint, int hHint)
	{
		throw new UnsupportedOperationException();
	}

	public IProperty newIPropertyFromObject()
	{
		throw new UnsupportedOperationException();
	}

}
