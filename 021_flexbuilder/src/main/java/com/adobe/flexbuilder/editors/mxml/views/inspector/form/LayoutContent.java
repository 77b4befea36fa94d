/*
 * Builds the layout page of the property inspector inside a stacked composite: a layout list,
 * width and height fields and, when the model has a constraints model, x and y fields and a
 * constraints editor. Each createContent call first disposes the properties left from the previous
 * call, then works out which class is shown and whether a code model project is active. A single
 * non-visual item in an existing project gets an empty page and zero height; otherwise the page is
 * rebuilt and its measured height is kept for getHeight. Changes to the layout list come back
 * through comboValueChanged, which edits the x, y and anchor properties of the visual children.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.EnumAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ConstraintsProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.IProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.InlineComboProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.StaticListProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.TextProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implements the combo listener so the layout list built in createContent can report value changes
 * back to this object.
 */
public class LayoutContent implements ISectionContent, InlineComboProperty.IComboChangeListener {

	/**
	 * Compared against both the old and the new layout value in comboValueChanged to decide
	 * whether position properties are removed or written.
	 */
	private static final String value_absolute = "absolute";
	
	/**
	 * Pairs a built page with the properties placed on it and the height measured while building
	 * it.
	 */
	private class ControlHolder
	{
	    // this holds the composite of real controls
	    Composite fComposite;
	    // this is a list of proeprties
	    ArrayList fProps = new ArrayList();	    
	    /**
	     * Pixel height summed while the page was built.
	     */
	    int fSize;
	    
	    public ControlHolder(Composite composite, ArrayList props, int size)
	    {
	    	fComposite = composite;
	    	fSize = size;
	    	fProps = props;	    	
	    }
	    
	}
	
	/**
	 * Width used for height and width entry
	 */
	private static final int TEXT_WIDTH = 50;
	/**
	 * Outer composite with the stack layout; created on the first createContent call and reused
	 * after that, while the pages inside it are replaced.
	 */
	private Composite fComposite;
	private StackLayout fLayout;
	
	/**
	 * Only the NO_CONSTRAINTS key is ever put, so each rebuild replaces the one stored holder.
	 */
	private HashMap fViews = new HashMap();
	
	/**
	 * Height returned by getHeight before the first createContent call; later it is either 0 or
	 * the page's measured size plus 5.
	 */
	private int fSize = 24;
	
	private ArrayList fSeparators = new ArrayList();
	
	/**
	 * Zero stack margins let the top page fill the whole outer composite.
	 */
	public LayoutContent()
	{
		fLayout = new StackLayout();
		fLayout.marginHeight = 0;
		fLayout.marginWidth = 0;
	}
	
	
	/**
	 * Returns the outer composite, not the page; the page becomes the stack's top control and its
	 * height is read afterwards through getHeight.
	 */
	public Composite createContent(Composite inComposites, IPropertiesModel inModel)
	{
		if (fComposite == null)
		{
			fComposite = new Composite(inComposites, SWT.NONE);
			fComposite.setLayout(fLayout);
		}
				
		// Go through all of the properties and dispose them prior to rebuilding
		
		Iterator iterator = fViews.keySet().iterator();
		
		// Disposing and then clearing each holder's list means dispose() later finds no stale
		// properties to dispose a second time.
		while (iterator.hasNext())
		{
			Object key = iterator.next();
			
			ControlHolder cHolder = (ControlHolder)fViews.get(key);
			ArrayList props = cHolder.fProps;
			
			Iterator it = props.iterator();
			
			// dispose all of the properties
			while (it.hasNext())
			{
				IProperty prop = (IProperty)it.next();
				prop.dispose();
			}
			
			props.clear();
		}
		
		for (int i = 0; i < fSeparators.size(); i++)
		{
			Label sep = (Label)fSeparators.get(i);
			sep.dispose();
		}
		
		fSeparators.clear();
		
		// Resolve the class whose layout properties are shown
		
		final String baseClassName;
		
		// A common base class, when the model reports one, wins over the tag-derived class of the
		// display item.
		String className = inModel.getDisplayClassName();
		String commonBaseClass = inModel.getCommonBaseClass();
		
		if (commonBaseClass != null) {
			baseClassName = commonBaseClass;
		} else {
			baseClassName = FormUtilities.getClassForTag(className);
		}		
			
		boolean projectExists = false;
		// The code model project lookup runs while holding the code model's shared lock object.
		synchronized (CMFactory.getLockObject()) {
			Object activeProject = 
				EditorUtility.getActiveCodeModelProject(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
			// Falls back to the lookup that does not take a workbench page when the active page
			// gives no project.
			if (activeProject == null) {
				// first try used the active editor page, if that fails, try just the active page
				activeProject = 
					EditorUtility.getActiveCodeModelProject(false);
			}
			
			projectExists = activeProject !=null;			
		}
		
	 
	   // A single non-visual component in an existing project has no layout properties
	   if (inModel.getDisplayItemCount() <= 1 && 
                !FormUtilities.isVisualComponent(baseClassName) &&
                projectExists )
		{
			// A height of 0 lets Section give this body no space.
			fSize = 0;
			
			// A new blank page is shown on top; the previous page stays in the stack but is no
			// longer visible.
			Composite temp = new Composite(fComposite, SWT.NONE);
			((StackLayout)fComposite.getLayout()).topControl = temp;
			fComposite.layout();
			
			return fComposite;
		}
		
		
		// Add the key of the inModel selection
		{			
			// Only one built page is kept, so the previous one is disposed before any rebuild.
			if (fTemp != null)
			{
				fTemp.dispose();
				fTemp = null;
			}

		
			// Reached when there are several items, the class is visual, or no project exists;
			// with several non-visual items in an existing project nothing is built and the top
			// control becomes null.
			if (FormUtilities.isVisualComponent(baseClassName) || !projectExists)
			{					
				int size = 0;
				ArrayList props = new ArrayList();
				
				// Two-column grid; rows from getRow and the dividers span both columns.
				fTemp = new Composite(fComposite, SWT.NONE);
				GridLayout tlayout = new GridLayout(2, false);
				tlayout.marginWidth = 0;
				
				fTemp.setLayout(tlayout);
				
				// if layout if available
				AttributeItem layoutAtt = inModel.getAttributeByName("layout");
				if (layoutAtt != null)
				{
					
					// Stays empty when the attribute is not an EnumAttribute, so the list is then
					// created with no choices.
					String[] values = new String[0]; //$NON-NLS-1$
					
					if (layoutAtt instanceof EnumAttribute)
					{
						
						values = ((EnumAttribute)layoutAtt).getEnumerations();
						
					}
					
					// One-column row that spans both columns of the page.
					Composite layoutRow = getRow(fTemp, 1, 2);
	
					
					StaticListProperty layout = new StaticListProperty("layout",
							FormMessages.getString("LayoutContent.Layout"), null, values);
					layout.setShouldDisplayLabel(true);
					layout.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
					
					layout.connect(layoutRow, inModel);					
					// Each measured row adds 5 pixels of spacing; a 22-pixel row adds 27.
					size += layout.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;
	
					// Registers this object so a layout change reaches comboValueChanged.
					layout.addListener(this);
					
					props.add(layout);
					
					Divider separator = new Divider(fTemp, FormMessages.getString("LayoutContent.SizeHeader"));
					
					separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
					// The divider's height is added without the extra 5 pixels.
					size += separator.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				}
	
				// Two column row for width, height, x and y
				Composite row2 = getRow(fTemp, 2, 2);
					
					
	
	
				// Width and height go into the same two-column row, so that row is measured only
				// once.
				TextProperty widthTextbox = new TextProperty("width", FormMessages.getString("LayoutContent.Width"));
				widthTextbox.connect(row2,inModel);
							
				widthTextbox.setTextSize(50);
	
				props.add(widthTextbox);
				
				TextProperty heightTextbox = new TextProperty("height", FormMessages.getString("LayoutContent.Height"));
	
				heightTextbox.connect(row2,inModel);			
			
				heightTextbox.setTextSize(50);
	
	
				// Only the height field is measured because it shares its line with the width
				// field.
				size += heightTextbox.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;
				props.add(heightTextbox);
				
				// X, y and the constraints editor are shown only when the model supplies a
				// constraints model.
				if (inModel.getConstraintsModel() != null)
				{
					
					TextProperty xTextbox = new TextProperty("x", FormMessages.getString("LayoutContent.X"));
					
					xTextbox.connect(row2,inModel);
					xTextbox.setTextSize(50);
					
					// figure out offset for text field
					Point widthAndParentPadding = widthTextbox.computeLabelSize(SWT.DEFAULT, SWT.DEFAULT);
					// Label sizes of the width and x fields are compared so the x text box lines
					// up under the width text box.
					Point xAndParentPadding = xTextbox.computeLabelSize(SWT.DEFAULT, SWT.DEFAULT);
					
					GridData xGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					
					
					// Example: a 40-pixel width label and a 12-pixel x label give an indent of 28.
					xGridData.horizontalIndent = widthAndParentPadding.x - xAndParentPadding.x;
					
					
					xTextbox.setLayoutData(xGridData);		
					
					props.add(xTextbox);
					
		
					TextProperty yTextbox = new TextProperty("y", FormMessages.getString("LayoutContent.Y"));
					
					yTextbox.connect(row2,inModel);
					yTextbox.setTextSize(50);
					GridData yGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					// The y field gets 3 more pixels of indent than x, or 5 on macOS.
					int offset = 3;
					if (Platform.getOS().equals("macosx"))
					{
						offset = 5;
					}
					yGridData.horizontalIndent = widthAndParentPadding.x - xAndParentPadding.x + offset;
					yTextbox.setLayoutData(yGridData);
		
		
					// X and y share the second line of the row, so y's height stands for that
					// line.
					size += yTextbox.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5;
					
					props.add(yTextbox);
					
					// Add constraints content
					Divider separator = new Divider(fTemp, FormMessages.getString("LayoutContent.ConstraintsHeader"));
					
					separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));			
									
					Composite constraintsComposite = getRow(fTemp, 1, 2);
	
					ConstraintsProperty cont = new ConstraintsProperty(inModel, "", 1);
					cont.connect(constraintsComposite, inModel);
					
					GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,1);
					// Indent 13 matches the left margin that getRow sets on the other rows.
					data.horizontalIndent = 13;
					cont.setLayoutData(data);					
					
					// The constraints editor adds its height with no spacing.
					size += cont.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				}
				
				ControlHolder cHolder = new ControlHolder(fTemp, props, size);
				// Saved so the next createContent call, or dispose, can dispose these properties.
				fViews.put(NO_CONSTRAINTS, cHolder );			
				
				// Example: layout row 22+5, divider 15 and size row 22+5 give size 69, so
				// getHeight returns 74.
				fSize = size + 5;
			} 			
		
			((StackLayout)fComposite.getLayout()).topControl = fTemp;
			fComposite.layout();
		}

		// The caller gets the outer stack composite in both branches.
		return fComposite;
	}
	/**
	 * Page currently on top of the stack after a rebuild; disposed by the next rebuild or by
	 * dispose.
	 */
	private Composite fTemp;
	private final static String NO_CONSTRAINTS = "nc";
	/**
	 * Read by Section right after createContent to size its body.
	 */
	public int getHeight() {
		
		return fSize;
	}
	
	/**
	 * Builds a row composite with the given column count, a 13-pixel left margin and 33 pixels
	 * between columns, spanning the given number of columns in the parent grid.
	 */
	private Composite getRow(Composite parent, int columns, int span)
	{
		Composite row2 = new Composite(parent, SWT.NONE);				
 

		GridLayout gridLayout = new GridLayout(columns,false);
		gridLayout.marginLeft = 13;
		gridLayout.marginHeight = 0;
		
		gridLayout.horizontalSpacing = 33;
		
		row2.setLayout(gridLayout);
		
		GridData row2Data = new GridData(SWT.FILL, SWT.TOP, true, false,span,1);
		row2.setLayoutData(row2Data);

		return row2;
	}

	/**
	 * Properties are disposed first, then the outer composite and the current page.
	 */
	public void dispose() {
		if (fViews != null)
		{
			Iterator iterator = fViews.keySet().iterator();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				
				ControlHolder holder = (ControlHolder)fViews.get(key);
				ArrayList props = holder.fProps;
				Iterator it = props.iterator();
				while (it.hasNext()) {
					((IProperty)it.next()).dispose();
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
			Label sep = (Label)fSeparators.get(i);
			sep.dispose();
		}
	}
	

	
	
	
	/**
	 * @see com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.InlineComboProperty.IComboChangeListener#comboValueChanged(java.lang.String, java.lang.String, com.adobe.flexbuilder.mxmlmodel.IMXMLItem,
	 *      com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor)
	 */
	public void comboValueChanged(String oldVal, String newVal,
			IMXMLItem model, MXMLDesignEditor editor) {
		// if it was an absolute layout, then remove the x & y properties of the visual children
		
		if (oldVal.equals(newVal) || model == null)
			return;
		
		// Only visual component children are collected; other children are left untouched.
		List children = model.getChildren();
		ListIterator iter = children.listIterator();
				
		List componentInstanceChildren = new ArrayList();
		while(iter.hasNext()) {
			Object next = iter.next();
			if (next instanceof IComponentInstance && ((IComponentInstance) next).isVisual()) {
				componentInstanceChildren.add(next);
			}
		}
		
		// All child edits go into one edit batch, and the finally block closes the batch even when
		// an unchecked exception escapes.
		model.getModel().beginEditBatch();
		try {
			for(int i = 0; i < componentInstanceChildren.size(); i++) {
				Object child = componentInstanceChildren.get(i);
				IComponentInstance componentInstance = (IComponentInstance) child;
				
				// The early return excludes equal values, so leaving absolute removes properties
				// and entering absolute writes them; changes between two other layouts do nothing.
				if (oldVal.equals(value_absolute)) {
					// old value was absolute
					removeAbsoluteProperties(componentInstance);
				} else if (newVal.equals(value_absolute)) {
					// new value is absolute
					try {
						// Reads the child's current x and y from the design editor and writes them
						// back as explicit properties.
						String xString = editor.getItemProperty(componentInstance, "x");
						String yString = editor.getItemProperty(componentInstance, "y");
						componentInstance.setProperty("x", xString);
						componentInstance.setProperty("y", yString);
					} catch (ModelEditException mee) {
						// Read-only files are skipped quietly; other failures are printed and the
						// loop goes on with the next child.
						if (mee.isReadOnly()) {
							// nothing to do
						} else {
							mee.printStackTrace();
						}
					}
				}
			}
		}
		finally {
			model.getModel().endEditBatch();
		}
	}
	
	/**
	 * Removes x, y and the first six Anchor labels; a failure stops the remaining removals for
	 * that component only.
	 */
	private static void removeAbsoluteProperties(IComponentInstance component) {
		try {
			removeProperty(component, "x");
			removeProperty(component, "y");
			for(int i = 0; i < 6; i++) {
				removeProperty(component, Anchor.labels[i]);
			}
		} catch (ModelEditException mee) {
			if (mee.isReadOnly()) {
				// nothing happens, can't remove properties in read only files
			} else {
				mee.printStackTrace();
			}
		}
	}
	
	/**
	 * A property that is not set is skipped instead of raising an error.
	 */
	private static void removeProperty(IComponentInstance component, String property) throws ModelEditException {
		com.adobe.flexbuilder.mxmlmodel.IProperty propertyToBeRemoved = component.getProperty(property);
		if (propertyToBeRemoved != null)
			propertyToBeRemoved.remove();
	}
}
