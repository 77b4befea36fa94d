package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Static helpers that build SWT controls with GridData that grabs and fills space; each one
 * expects a parent that uses GridLayout.
 */
public class ControlCreationAssistant
{
	// ///////////////////////////////////////////////////////
	// Creation methods
	// ///////////////////////////////////////////////////////

	/**
	 * Creates a label with GRAB_HORIZONTAL and no indent based on the input composite.
	 * 
	 * @param mainComposite
	 *            - parent for the label
	 * @param defaultColor
	 *            - background color for the label
	 * @param labelString
	 *            - string to display
	 * @param alignmentStyle
	 *            - SWT static for the alignment
	 * @return a new label based on label string and passed in composite parent
	 */
	public static Label createLabel(Composite mainComposite, Color defaultColor, String labelString,
		int alignmentStyle)
	{
		// Passes an indent of 0.
		return createLabel(mainComposite, defaultColor, labelString, alignmentStyle, 0);
	}

	/**
	 * Creates a label with GRAB_HORIZONTAL based on the input composite.
	 * 
	 * @param mainComposite
	 *            - parent for the label
	 * @param defaultColor
	 *            - background color for the label
	 * @param labelString
	 *            - string to display
	 * @param alignmentStyle
	 *            - SWT static for the alignment
	 * @param horizontalIndent
	 *            - number of pixels for the indent
	 * @return a new label based on label string and passed in composite parent
	 */
	public static Label createLabel(Composite mainComposite, Color defaultColor, String labelString,
		int alignmentStyle, int horizontalIndent)
	{
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalIndent = horizontalIndent;

		Label label2 = new Label(mainComposite, alignmentStyle);
		if (defaultColor != null)
		{
			label2.setBackground(defaultColor);
		}
		label2.setText(labelString);
		label2.setLayoutData(gridData);

		return label2;
	}

	/**
	 * Creates a Text Control with GRAB_HORIZONTAL based on the input composite.
	 * 
	 * @param mainComposite
	 *            - parent for the Text Control
	 * @param defaultColor
	 *            - background color for the Text Control
	 * @param labelString
	 *            - string to display
	 * @param alignmentStyle
	 *            - SWT static for the alignment
	 * @param horizontalIndent
	 *            - number of pixels for the indent
	 * @return a new Text Control based on label string and passed in composite
	 *         parent
	 */
	public static Text createText(Composite mainComposite, Color defaultColor, String labelString,
		int alignmentStyle, int horizontalIndent)
	{
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalIndent = horizontalIndent;

		Text label2 = new Text(mainComposite, alignmentStyle);
		if (defaultColor != null)
		{
			label2.setBackground(defaultColor);
		}
		label2.setText(labelString);
		label2.setLayoutData(gridData);

		return label2;
	}

	/**
	 * Creates a label with HORIZONTAL FILL based on the input composite.
	 * 
	 * @param mainComposite
	 *            - parent for the label
	 * @param defaultColor
	 *            - background color for the label
	 * @param labelString
	 *            - string to display
	 * @return a new label based on label string and passed in composite parent
	 */
	public static Label createLabel(Composite mainComposite, Color defaultColor, String labelString)
	{
		// Style 0 means no alignment bits are set, so SWT's default alignment is used.
		return createLabel(mainComposite, defaultColor, labelString, 0);
	}

	/**
	 * Creates a sash form with the passed in composite as the parent.
	 * 
	 * @param parent
	 *            - parent composite
	 * @param spacing
	 *            - spacing for marginHeight and marginWidth
	 * @return a new sash form created based on the passed in parent
	 */
	public static SashForm createSashForm(Composite parent, int spacing, Color defaultColor, int orientation)
	{
		// Fills the parent in both directions.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = spacing;
		gridLayout.verticalSpacing = spacing;
		gridLayout.marginWidth = spacing;
		gridLayout.marginHeight = spacing;
		gridLayout.makeColumnsEqualWidth = false;
		// SashForm lays out its own children, so this GridLayout is only applied to the sash as
		// given.
		gridLayout.numColumns = 0;

		// Sash
		SashForm sash = new SashForm(parent, orientation);
		if (defaultColor != null)
		{
			sash.setBackground(defaultColor);
		}
		sash.setLayoutData(gridData);
		sash.setLayout(gridLayout);

		return sash;
	}

	/**
	 * Creates a composite with the passed in composite as the parent.
	 * 
	 * @param parent
	 *            - parent composite
	 * @param spacing
	 *            - spacing for marginHeight and marginWidth
	 * @return a new composite created based on the passed in parent
	 */
	public static Composite createComposite(Composite parent, int spacing, Color defaultColor)
	{
		// Uses the same spacing for both axes.
		return createComposite(parent, spacing, spacing, defaultColor);
	}

	/**
	 * Creates a composite with the passed in composite as the parent.
	 * 
	 * @param parent
	 *            - parent composite
	 * @param verticalSpacing
	 *            - vertical spacing for marginHeight
	 * @param horizontalSpacing
	 *            - horizontal spacing for marginWidth
	 * @return a new composite created based on the passed in parent
	 */
	public static Composite createComposite(Composite parent, int verticalSpacing, int horizontalSpacing,
		Color defaultColor)
	{
		// Fills in both directions with no indent.
		return createComposite(parent, verticalSpacing, horizontalSpacing, true, true, 0, defaultColor);
	}

	/**
	 * Creates a composite with the passed in composite as the parent.
	 * 
	 * @param parent
	 *            - parent composite
	 * @param verticalSpacing
	 *            - vertical spacing for marginHeight
	 * @param horizontalSpacing
	 *            - horizontal spacing for marginWidth
	 * @param verticalFill
	 *            - fill vertically
	 * @param horizontalFill
	 *            - fill horizontally
	 * @return a new composite created based on the passed in parent
	 */
	public static Composite createComposite(Composite parent, int verticalSpacing, int horizontalSpacing,
		boolean verticalFill, boolean horizontalFill, Color defaultColor)
	{
		return createComposite(parent, verticalSpacing, horizontalSpacing, verticalFill, horizontalFill, 0,
			defaultColor);
	}

	/**
	 * Creates a composite with the passed in composite as the parent.
	 * 
	 * @param parent
	 *            - parent composite
	 * @param verticalSpacing
	 *            - vertical spacing for marginHeight
	 * @param horizontalSpacing
	 *            - horizontal spacing for marginWidth
	 * @param verticalFill
	 *            - fill vertically
	 * @param horizontalFill
	 *            - fill horizontally
	 * @param indent
	 *            - layout indent
	 * @return a new composite created based on the passed in parent
	 */
	public static Composite createComposite(Composite parent, int verticalSpacing, int horizontalSpacing,
		boolean verticalFill, boolean horizontalFill, int indent, Color defaultColor)
	{
		GridData gridData = new GridData();
		if (horizontalFill)
		{
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
		}
		if (verticalFill)
		{
			gridData.grabExcessVerticalSpace = true;
			gridData.verticalAlignment = GridData.FILL;
		}
		gridData.horizontalIndent = indent;

		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = horizontalSpacing;
		gridLayout.verticalSpacing = verticalSpacing;
		// Margins reuse the spacing values, so one number controls both the gap between cells and
		// the outer border.
		gridLayout.marginWidth = horizontalSpacing;
		gridLayout.marginHeight = verticalSpacing;

		Composite composite = new Composite(parent, SWT.NONE);
		if (defaultColor != null)
		{
			composite.setBackground(defaultColor);
		}
		composite.setLayoutData(gridData);
		composite.setLayout(gridLayout);

		return composite;
	}

	/**
	 * Creates a Tree based on the input composite background color, label and
	 * display string.
	 * 
	 * @param parent
	 *            - parent control for the tree
	 * @param listener
	 *            - selection listener for this tree
	 * @param defaultColor
	 *            - background color for the tree label
	 * @param labelString
	 *            - label string
	 * @return a new tree based on the input composite and label string
	 */
	public static Tree createTree(Composite parent, SelectionListener listener, Color defaultColor,
		String labelString, int style)
	{
		// With a label, the control sits in a new zero-spacing composite under that label; without
		// one, it goes directly into parent. The returned control's parent differs between these
		// two cases.
		Composite composite = parent;
		if (labelString != null)
		{
			composite = createComposite(parent, 0, null);
			createLabel(composite, defaultColor, labelString);
		}

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;

		Tree tree = new Tree(composite, style);
		tree.setLayoutData(gridData);
		if (listener != null)
		{
			tree.addSelectionListener(listener);
		}
		return tree;
	}

	/**
	 * Creates a TreeViewer based on the input composite background color, label and
	 * display string.
	 * 
	 * @param parent
	 *            - parent control for the tree
	 * @param listener
	 *            - selection listener for this tree
	 * @param defaultColor
	 *            - background color for the tree label
	 * @param labelString
	 *            - label string
	 * @return a new tree viewer based on the input composite and label string
	 */
	public static TreeViewer createTreeViweer(Composite parent, SelectionListener listener, Color defaultColor,
		String labelString, int style)
	{
		// Same wrapping as createTree: a non-null label adds an intermediate composite.
		Composite composite = parent;
		if (labelString != null)
		{
			composite = createComposite(parent, 0, null);
			createLabel(composite, defaultColor, labelString);
		}

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;

		TreeViewer treeViewer = new TreeViewer(composite, style);
		treeViewer.getTree().setLayoutData(gridData);
		if (listener != null)
		{
			treeViewer.getTree().addSelectionListener(listener);
		}
		return treeViewer;
	}

	/**
	 * Creates a TableViewer based on the input composite background color, label and
	 * display string.
	 * 
	 * @param parent
	 *            - parent composite for the table
	 * @param listener
	 *            - selection listener for this table
	 * @param defaultColor
	 *            - background color for the table label
	 * @param labelString
	 *            - label string
	 * @return a new table viewer based on the input composite and label string
	 */
	public static TableViewer createTableViweer(Composite parent, SelectionListener listener, Color defaultColor,
		String labelString, int style)
	{
		// Same wrapping as createTree; the table shows headers and grid lines.
		Composite composite = parent;
		if (labelString != null)
		{
			composite = createComposite(parent, 0, null);
			createLabel(composite, defaultColor, labelString);
		}

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;

		TableViewer tableViewer = new TableViewer(composite, style);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setLayoutData(gridData);
		if (listener != null)
		{
			tableViewer.getTable().addSelectionListener(listener);
		}
		return tableViewer;
	}

	/**
	 * Creates a Table based on the input composite background color, label and
	 * display string.
	 * 
	 * @param parent
	 *            - parent composite for the table
	 * @param listener
	 *            - selection listener for this table
	 * @param defaultColor
	 *            - background color for the table label
	 * @param labelString
	 *            - label string
	 * @return a new table based on the input composite and label string
	 */
	public static Table createTable(Composite parent, SelectionListener listener, Color defaultColor,
		String labelString)
	{
		// Same wrapping as createTree; the style is fixed to full-row selection with a border.
		Composite composite = parent;
		if (labelString != null)
		{
			composite = createComposite(parent, 0, null);
			createLabel(composite, defaultColor, labelString);
		}

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;

		Table table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);
		if (listener != null)
		{
			table.addSelectionListener(listener);
		}
		return table;
	}
	
	/**
	 * Builds a three-column row of icon, fixed caption and value label, and returns the value
	 * label so the caller can update the count.
	 */
	public static Label createCompositeLabelForStatusBar(Composite parent, String typeSearchString, String LabelString) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
        
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		gl.horizontalSpacing = 2;
		gl.marginHeight = 5;
		gl.marginWidth = 0;
		
		composite.setLayout(gl);

		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		
		composite.setLayoutData(gd);
		// An unknown type leaves the path empty; it is still passed to the image lookup and used
		// in the message key.
		String imagePath = "";
		// typeSearchString must not be null, and it also picks the message key suffix.
		if (typeSearchString.equals("Runs")) 
		{
			imagePath = "icons/total.png";
		}
		else if (typeSearchString.equals("Errors"))
		{
			imagePath = "icons/error.png";
		}
		else if (typeSearchString.equals("Passes"))
		{
			imagePath = "icons/success.png";
		}
		else if (typeSearchString.equals("Failures"))
		{
			imagePath = "icons/failure.png";
		}
		else if (typeSearchString.equals("Ignores"))
		{
			imagePath = "icons/testresulttree/TestResultIgnored.png";
		}
		
		// Creates the Image
		Label image = new Label(composite, SWT.NONE);
		image.setImage(FlexImageDatabase.get(imagePath));
		
		// This is the type of Test: Runs, Errors, Passes, Failures, Ignores
		String fixedTypeFromMessages = FlexUnitMessages.getString("StatusBarLabelFixedString." + typeSearchString);
		Label viewLabel = new Label(composite, SWT.NONE);
		viewLabel.setText(fixedTypeFromMessages);
        
		// Creates the text which is the actual number of Runs, Errors, etc
		return createLabel(composite, null, LabelString);
	}
	

}
