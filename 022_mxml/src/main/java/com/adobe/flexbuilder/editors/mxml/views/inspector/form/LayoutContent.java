/*
 * Builds the Layout section of the MXML properties inspector and keeps child positions consistent
 * when a container's layout value changes. createContent disposes any previously built property
 * controls, decides from the model and the active Code Model project whether to build a form, and
 * shows the result as the top control of a StackLayout. The form has an optional layout list,
 * width/height fields, x/y fields and a ConstraintsProperty when a constraints model exists. The
 * layout list reports changes back through comboValueChanged, which edits the selected item's
 * visual children in one edit batch. getHeight measures whatever composite createContent last
 * placed on top.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editors.common.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.Divider;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.StaticListProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.EnumAttribute;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ConstraintsProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LayoutContent implements ISectionContent, InlineComboProperty.IComboChangeListener
{
	/**
	 * Pairs a built composite with the property controls created in it, so they can be disposed
	 * when the section is rebuilt or closed; the fProps initializer is replaced by the list passed
	 * to the constructor.
	 */
	private class ControlHolder
	{
		Composite fComposite;
		ArrayList fProps = new ArrayList();

		public ControlHolder(Composite composite, ArrayList props)
		{
			fComposite = composite;
			fProps = props;
		}
	}

	public LayoutContent()
	{
		fLayout = new StackLayout();
		fLayout.marginHeight = 0;
		fLayout.marginWidth = 0;
	}

	/**
	 * Can be called repeatedly on one instance: the outer composite is created once and reused,
	 * while the per-selection controls are torn down and rebuilt on every call.
	 */
	public Composite createContent(Composite inParent, IPropertiesModel inModel)
	{
		fModel = (IMXMLPropertiesModel) inModel;

		if (fComposite == null)
		{
			fComposite = new Composite(inParent, SWT.NULL);
			fComposite.setLayout(fLayout);
		}

		// Remove all old content
		for (Iterator iter = fViews.keySet().iterator(); iter.hasNext();)
		{
			ArrayList props = ((ControlHolder) fViews.get(iter.next())).fProps;
			for (Iterator propIter = props.iterator(); propIter.hasNext();)
			{
				IProperty prop = (IProperty) propIter.next();
				prop.dispose();
			}
			// Only the list is cleared here; the holder stays in fViews and is replaced by the put
			// under NO_CONSTRAINTS if a new form is built.
			props.clear();
		}

		for (int i = 0; i < fSeparators.size(); i++)
		{
			((Label)fSeparators.get(i)).dispose();
		}
		fSeparators.clear();
		
		String baseClassName = inModel.getCommonBaseClass();
		if (baseClassName == null)
		{
			// No common base class: derive it from the display tag name
			assert(inModel.getDisplayItemCount() == 0);
			baseClassName = TagUtilities.getClassNameForTag(inModel.getDisplayClassName());
			assert(baseClassName == null);
		}
		
		// Layout is only enabled if an open project has Code Model metadata 
		boolean enableLayout = false;
		// get the project
		synchronized (CMFactory.getLockObject()) {
			if (EditorUtility.getActiveCodeModelProject(MXMLPlugin.getDefault().getWorkbench().
						getActiveWorkbenchWindow().getActivePage(), false) != null ||
						EditorUtility.getActiveCodeModelProject(false) != null) {
				enableLayout = true;
			}
		}
		
		// The previous top composite is always disposed, so after this point fTemp is null unless
		// one of the branches below creates a new one.
		if (fTemp != null)
		{
			fTemp.dispose();
			fTemp = null;
		}
		// Three outcomes: a full form for visual components or when no Code Model project is
		// available; an empty composite for a single non-visual item with layout enabled; and, for
		// several non-visual items with layout enabled, no composite at all, leaving topControl
		// null so getHeight returns 0.
		if (inModel.getDisplayItemCount() > 1 || 
				FormUtilities.isVisualComponent(baseClassName) ||
					!enableLayout)
		{
			if (FormUtilities.isVisualComponent(baseClassName) || !enableLayout)
			{
				ArrayList props = new ArrayList();
				
				fTemp = new Composite(fComposite, SWT.NULL);
				GridLayout tlayout = new GridLayout(2, false);
				tlayout.marginWidth = 0;
				fTemp.setLayout(tlayout);
				
				AttributeItem layoutItem = inModel.getAttributeByName("layout");
				if (layoutItem != null)
				{
					// A layout attribute that is not an EnumAttribute still gets a list, just with
					// no entries.
					String[] values = new String[0];
					if (layoutItem instanceof EnumAttribute)
					{
						values = ((EnumAttribute)layoutItem).getEnumerations();
					}
					
					Composite layoutRow = getRow(fTemp, 1, 2);
					StaticListProperty layout = new StaticListProperty("layout", FormMessages.getString("LayoutContent.Layout"), null, values);
					layout.setShouldDisplayLabel(true);
					layout.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
					layout.connect(layoutRow, inModel);
					// Registers this object so that picking a new layout runs comboValueChanged.
					layout.addListener(this);
					props.add(layout);
					
					Divider divider = new Divider(fTemp, FormMessages.getString("LayoutContent.SizeHeader"));
					divider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				}

				// Create this container here, so that both the labels and constraints sections can use it
				Composite row = getRow(fTemp, 2, 2);

				TextProperty width = new TextProperty("width", FormMessages.getString("LayoutContent.Width"));
				width.connect(row, inModel);
				width.setTextSize(TEXT_WIDTH);
				props.add(width);
				
				TextProperty height = new TextProperty("height", FormMessages.getString("LayoutContent.Height"));
				height.connect(row, inModel);
				height.setTextSize(TEXT_WIDTH);
				props.add(height);
				
				if (fModel.getConstraintsModel() != null)
				{
					TextProperty x = new TextProperty("x", FormMessages.getString("LayoutContent.X"));
					x.connect(row, inModel);
					x.setTextSize(TEXT_WIDTH);

					// Indents the x field by the difference in label widths so its text box lines
					// up under the width box; e.g. a 40px "Width" label and a 10px "X" label give
					// an indent of 30.
					int xOffset = width.computeLabelSize(-1, -1).x - x.computeLabelSize(-1, -1).x;
					GridData xData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					xData.horizontalIndent = xOffset;
					x.setLayoutData(xData);

					props.add(x);
	
					TextProperty y = new TextProperty("y", FormMessages.getString("LayoutContent.Y"));
					y.connect(row, inModel);
					y.setTextSize(TEXT_WIDTH);

					GridData yData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					// The y field reuses the x indent plus a platform gap: 3px by default, 5px on
					// macOS, and 13px on macOS under the ja_JP locale.
					int yOffset = xOffset;
					if (Platform.getOS().equals("macosx"))
					{
						yData.horizontalIndent = yOffset + 5;
					}
					else
					{
						yData.horizontalIndent = yOffset + 3;
					}

					// On a Japanese Mac the widget needs a larger offset
					Locale ourLocale = Locale.getDefault();
					if ( (Platform.getOS().equals("macosx")) && (ourLocale.toString().equals("ja_JP")) )
					{
						yData.horizontalIndent = yOffset + 5 + 8;
					}

					y.setLayoutData(yData);

					props.add(y);

					Divider divider = new Divider(fTemp, FormMessages.getString("LayoutContent.ConstraintsHeader"));
					divider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

					Composite row2 = getRow(fTemp, 1, 2);
		
					inModel.getProject().getProjectSettings().getFlexSDK().getVersion();
					ConstraintsProperty cont = new ConstraintsProperty(inModel, "", 1);
					cont.connect(row2, inModel);
					props.add(cont);
					GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
					// Matches the 13px left margin that getRow gives every other row.
					layoutData.horizontalIndent = 13;
					cont.setLayoutData(layoutData);
				}

				ControlHolder holder = new ControlHolder(fTemp, props);
				fViews.put(NO_CONSTRAINTS, holder);
			}
		}
		else
		{
			if (fTemp == null)
			{
				fTemp = new Composite(fComposite, SWT.NULL);
			}
		}

		((StackLayout) fComposite.getLayout()).topControl = fTemp;
		
		fComposite.layout();
		
		return fComposite;
	}

	/**
	 * Returns 0 when there is nothing to show; otherwise the composite's preferred height (-1
	 * means SWT.DEFAULT) plus 5px, e.g. 120 becomes 125.
	 */
	public int getHeight()
	{
		if (fTemp == null || fTemp.isDisposed()) return 0;
		
		if (fTemp.getChildren().length == 0) return 0;
		return fTemp.computeSize(-1, -1).y + 5;
	}

	/**
	 * Creates a row in the form's two-column grid spanning span columns, with its own grid of the
	 * given column count, a 13px left margin, no vertical margin and 33px between columns.
	 */
	private Composite getRow(Composite composite, int columns, int span)
	{
		Composite row2 = new Composite(composite, SWT.NULL);
		GridLayout gridLayout = new GridLayout(columns, false);
		gridLayout.marginLeft = 13;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 33;
		row2.setLayout(gridLayout);
		GridData row2Data = new GridData(SWT.FILL, SWT.TOP, true, false, span, 1);
		row2.setLayoutData(row2Data);
		return row2;
	}

	/**
	 * Disposes the property controls first, then the outer composite; because fTemp is a child of
	 * fComposite, SWT disposes it along with its parent.
	 */
	public void dispose()
	{
		if (fViews != null)
		{
			// Remove all old content
			for (Iterator iter = fViews.keySet().iterator(); iter.hasNext();)
			{
				ArrayList props = ((ControlHolder) fViews.get(iter.next())).fProps;
				for (Iterator propIter = props.iterator(); propIter.hasNext();)
				{
					IProperty prop = (IProperty) propIter.next();
					prop.dispose();
				}
			}
			fViews.clear();
		}
		if (fComposite != null)
		{
			fComposite.dispose();
		}
		if (fTemp != null)
		{
			fTemp.dispose();
		}
		for (int i = 0; i < fSeparators.size(); i++)
		{
			((Label)fSeparators.get(i)).dispose();
		}
	}

	/**
	 * Called when the layout list changes. Switching away from "absolute" strips position and
	 * anchor properties from each visual child; switching to "absolute" writes each child's
	 * current rendered x and y as explicit properties so nothing moves. Changes between two
	 * non-absolute layouts leave the children untouched.
	 */
	public void comboValueChanged(String oldValue, String newValue, IDesignItem item)
	{
		// no changes were made, return immediately  
		if (oldValue.equals(newValue)) {
			return;
		}
		// components with no parent item need no processing
		if (item == null) {
			return;
		}
		
		// below steps add some attributes to keep the positions of children visual items 
		//the same as before the change of the layout property of the parent
		
		// retrieve the children of a DesignItem for processing 
		List childList = item.getChildren();
		ListIterator iter = childList.listIterator();
		
		// filtered list used to add only children of type IComponentInstance
		ArrayList filteredChildList = new ArrayList();
		
		// keep only the children that are visual component instances
		while (iter.hasNext()) {
			Object tempItem =  iter.next();
			if (tempItem instanceof IComponentInstance && ((IComponentInstance)tempItem).isVisual() ) {
				filteredChildList.add(tempItem);	
			}					
		}

		// 	start batch editing 
		item.getDesignModel().beginEditBatch();
	
		try
		{
			// iterate over the children and compute x and y values and add them as attributes 
			// to maintain the same position
			for (int i = 0; i < filteredChildList.size(); i++) 
			{ 
				IComponentInstance Child = (IComponentInstance)filteredChildList.get(i);
				if (oldValue.equals(LayoutContent.value_absolute))
				{
					// remove x,y attributes as well as the constraint ones 
					removeAbsoluteProperties(Child);
				}
				else
				{
					if (newValue.equals(LayoutContent.value_absolute))
					{
						try
						{
							// if the new value is absolute compute x, y
							MXMLDesignEditor editor = fModel.getMXMLEditor().getDesignEditor();
							// The coordinates come from the design editor's current rendering, not
							// from the model's attributes, which a non-absolute layout may not
							// have.
							String xValue = editor.getItemProperty(Child, "x");
							String yValue = editor.getItemProperty(Child, "y");
							// set the x and y coordinates to maintain the same 
							// position before and after setting the layout property
							Child.setProperty("x", xValue);
							Child.setProperty("y", yValue);						
						}
						catch(final ModelEditException ex) 
						{
							// Read-only failures are ignored quietly; any other edit failure is
							// printed and the loop moves on to the next child.
							if (!ex.isReadOnly())
							{
								ex.printStackTrace();
							}
						}
					}

				}
			}
	
		}
		finally
		{
		// finish batch editing 
		 item.getDesignModel().endEditBatch();
		}
	}

	// Value of the layout property for absolute positioning
	private static final String value_absolute = "absolute";

	/**
	 * Removes x, y and the first seven Anchor.labels entries; the first failing removal stops the
	 * rest for this component.
	 */
	private static void removeAbsoluteProperties(IComponentInstance inComponent)
	{
		try
		{
			removeProperty(inComponent, "x");
			removeProperty(inComponent, "y");
			for (int i = 0; i < 7; i++)
			{
				removeProperty(inComponent, Anchor.labels[i]);
			}
		}
		catch(final ModelEditException ex) 
		{
			if (!ex.isReadOnly())
			{
				ex.printStackTrace();
			}
		}
	}

	private static void removeProperty(IComponentInstance inComponent, String inProperty) throws ModelEditException
	{
		// remove the property if the component has it
		com.adobe.flexbuilder.designmodel.IProperty iProp = inComponent.getProperty(inProperty);
		if (iProp != null)
		{
			iProp.remove();
		}				
	}
	
	private StackLayout fLayout;
	private Composite fComposite;
	private Composite fTemp;
	// Cache views for layout types
	private HashMap fViews = new HashMap();
	private static final String NO_CONSTRAINTS = "nc";
	private ArrayList fSeparators = new ArrayList();
	private IMXMLPropertiesModel fModel;
	/**
	 * Width in characters-or-pixels units passed to setTextSize for every numeric field here and
	 * in NewConstraintsForm.
	 */
	public static final int TEXT_WIDTH = 50;
}
