/*
 * Static helpers that build the form's SWT controls and grid layouts with consistent spacing. Each
 * control factory creates the control in the given parent and attaches GridData spanning the
 * requested number of columns. The parent is therefore expected to use a GridLayout, such as one
 * from createGridLayout or createInternalGridLayout, for that data to take effect.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.mxml.ui.controls.ButtonBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FormControlBuilder {

    public static GridLayout createGridLayout(int inNumColumns) {
        GridLayout theGridLayout = new GridLayout(inNumColumns, false);
        theGridLayout.marginWidth = 10;
        theGridLayout.horizontalSpacing = 4;
        theGridLayout.verticalSpacing = 5;
        return theGridLayout;
    }
    
    /**
     * Same spacing as createGridLayout but with no outer margins, for grids nested inside another
     * grid cell so they line up with its edges.
     */
    public static GridLayout createInternalGridLayout(int inNumColumns) {
        GridLayout theGridLayout = new GridLayout(inNumColumns, false);
        theGridLayout.marginWidth = 0;
        theGridLayout.horizontalSpacing = 4;
        theGridLayout.verticalSpacing = 5;
        theGridLayout.marginHeight = 0;
        return theGridLayout;
    }

    public static ButtonBar createButtonBar(Composite inParent, int inStyle, int inNumColumns) {

        ButtonBar theButtonBar = new ButtonBar(inParent, inStyle);

        // Fills the row width and grabs extra horizontal space, centered vertically, spanning
        // inNumColumns columns and one row.
        GridData buttonBarData = new GridData(SWT.FILL, SWT.CENTER, true,
                false, inNumColumns, 1);
        theButtonBar.setLayoutData(buttonBarData);
        return theButtonBar;
    }

    public static Label createLabel(Composite inParent, String inText, int inNumColumns) {

        // Create the label.
        Label myLabel = new Label(inParent, SWT.RIGHT | SWT.WRAP);
        myLabel.setText(inText);

        // The cell is right-aligned and does not grab space, so the label keeps its preferred
        // width and sits against the right edge of its span.
        GridData theGridData = new GridData();
        theGridData.horizontalSpan = inNumColumns;
        theGridData.horizontalAlignment = SWT.RIGHT;

        myLabel.setLayoutData(theGridData);

        return myLabel;
    }

    public static Label createLeftLabel(Composite inParent, String inText, int inNumColumns) {
        
        Label myLabel = new Label(inParent, SWT.LEFT | SWT.WRAP);
        myLabel.setText(inText);
        
        GridData theGridData = new GridData();
        theGridData.horizontalSpan = inNumColumns;
        theGridData.horizontalAlignment = SWT.LEFT;
        
        myLabel.setLayoutData(theGridData);
        
        return myLabel;
    }

    public static Text createTextField(Composite inParent, int inNumColumns) {

        // Create the text field.
        Text myTextField = new Text(inParent, SWT.SINGLE | SWT.BORDER);
        // The field takes the parent's font, and its cell fills and grabs extra width so the field
        // stretches as the form widens.
        myTextField.setFont(inParent.getFont());

        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = GridData.FILL;
        theGridData.grabExcessHorizontalSpace = true;
        theGridData.horizontalSpan = inNumColumns;

        myTextField.setLayoutData(theGridData);

        return myTextField;
    }

    public static Label createHorizonalSeperator(Composite inParent, int inNumColumns) {
        // Create the separator.
        Label mySeperator = new Label(inParent, SWT.SEPARATOR | SWT.HORIZONTAL);

        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = GridData.FILL;
        theGridData.verticalAlignment = GridData.BEGINNING;
        // A height hint of 1 keeps the separator a single-pixel line, pinned to the top of its
        // cell.
        theGridData.heightHint = 1;
        theGridData.horizontalSpan = inNumColumns;

        mySeperator.setLayoutData(theGridData);

        return mySeperator;

    }
    
    public static Label createEmptySpace(Composite inParent, int inNumColumns) {
        // Create the empty label.
        Label myEmptyLabel = new Label(inParent, SWT.NONE);

        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = GridData.FILL;
        theGridData.verticalAlignment = SWT.CENTER;
        theGridData.grabExcessHorizontalSpace = true;
        theGridData.grabExcessVerticalSpace = false;
        theGridData.horizontalSpan = inNumColumns;
        theGridData.horizontalIndent = 0;
        // Zero width and height hints combined with grabbing horizontal space make the label an
        // invisible filler that occupies its columns and absorbs spare width without adding
        // height.
        theGridData.widthHint = 0;
        theGridData.heightHint = 0;

        myEmptyLabel.setLayoutData(theGridData);

        return myEmptyLabel;
    }

}
