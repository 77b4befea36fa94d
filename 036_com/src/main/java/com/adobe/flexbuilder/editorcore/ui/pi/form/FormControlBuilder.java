/*
 * Static factory helpers that build SWT form controls laid out in a GridLayout, so each form
 * shares one set of margins, spacing and alignment rules. The two layout factories set up a parent
 * Composite's grid. Each widget factory creates one control under the given parent, attaches fresh
 * GridData whose horizontalSpan is the caller's column count, and returns the control for further
 * setup. Callers must give the parent a GridLayout first, because the GridData attached here is
 * read only by that layout.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form;

import com.adobe.flexide.editorcore.ui.controls.ButtonBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FormControlBuilder
{
    /**
     * Horizontal gap, in pixels, between grid columns in both layout factories below.
     */
    public static final int MAC_OS_PADDING = 4; 
    /**
     * Holds no state: every helper is static, so no instance is needed to use them.
     */
    public FormControlBuilder ()
    {
    }
    
    /**
     * Top-level form grid. Columns may differ in width (makeColumnsEqualWidth is false), with a
     * 10-pixel side margin, a 4-pixel column gap and a 5-pixel row gap. The top and bottom margins
     * keep the GridLayout defaults.
     */
    public static GridLayout createGridLayout(int inNumColumns)
    {
        GridLayout theGridLayout = new GridLayout(inNumColumns, false);
        theGridLayout.marginWidth = 10;
        theGridLayout.horizontalSpacing = MAC_OS_PADDING;
        theGridLayout.verticalSpacing = 5;
        return theGridLayout;
    }

    /**
     * Grid for a Composite nested inside another form grid. It uses the same column and row gaps
     * as createGridLayout but zero margins on every side, so nested controls are not inset a
     * second time by another 10 pixels.
     */
    public static GridLayout createInternalGridLayout(int inNumColumns)
    {
        GridLayout theGridLayout = new GridLayout(inNumColumns, false);
        theGridLayout.marginWidth = 0;
        theGridLayout.horizontalSpacing = MAC_OS_PADDING;
        theGridLayout.verticalSpacing = 5;
        theGridLayout.marginHeight = 0;
        return theGridLayout;
    }

    /**
     * The bar fills the spanned columns horizontally and takes spare width, but keeps its own
     * height: it spans one row and is vertically centered.
     */
    public static ButtonBar createButtonBar(Composite inParent, int inBarStyle, int inSpan) {
       ButtonBar theButtonBar = new ButtonBar(inParent, inBarStyle);
       theButtonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, inSpan, 1));
       return theButtonBar; 
    }
    
    /**
     * Field caption, right-aligned in its cell so it sits against the control to its right.
     * SWT.WRAP lets long text break onto several lines, and the GridData defaults leave it
     * vertically centered in its row.
     */
    public static Label createLabel(Composite inParent, String text, int inSpan)
    {
        Label theLabel = new Label(inParent, SWT.RIGHT|SWT.WRAP);
        theLabel.setText(text);
        GridData theGridData = new GridData();
        theGridData.horizontalSpan = inSpan;
        theGridData.horizontalAlignment = SWT.RIGHT;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }

    /**
     * Same as createLabel but pinned to the top of its row, so the caption stays level with the
     * first line of a taller control beside it.
     */
    public static Label createTopAlignedLabel(Composite inParent, String text, int inSpan)
    {
        Label theLabel = new Label(inParent, SWT.RIGHT|SWT.WRAP);
        theLabel.setText(text);
        GridData theGridData = new GridData();
        theGridData.horizontalSpan = inSpan;
        theGridData.horizontalAlignment = SWT.RIGHT;
        theGridData.verticalAlignment = SWT.TOP;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }

    /**
     * Image-only caption: the tooltip carries the text. No WRAP style is set because there is no
     * text to wrap.
     */
    public static Label createIconLabel(Composite inParent, Image image, String tooltip, int inSpan)
    {
        Label theLabel = new Label(inParent, SWT.RIGHT);
        theLabel.setImage(image);
        theLabel.setToolTipText(tooltip);
        GridData theGridData = new GridData();
        theGridData.horizontalSpan = inSpan;
        theGridData.horizontalAlignment = SWT.RIGHT;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }

    /**
     * Like createLabel, but left-aligned in its cell.
     */
    public static Label createLeftLabel(Composite inParent, String text, int inSpan)
    {
        Label theLabel = new Label(inParent, SWT.LEFT|SWT.WRAP);
        theLabel.setText(text);
        GridData theGridData = new GridData();
        theGridData.horizontalSpan = inSpan;
        theGridData.horizontalAlignment = SWT.LEFT;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }

    /**
     * Single-line bordered text box that stretches to fill its span and takes a share of spare
     * width. The parent's font is copied in so the field uses the same font as its container.
     */
    public static Text createTextField(Composite inParent, int inSpan)
    {
        Text theText = new Text(inParent,SWT.BORDER | SWT.SINGLE);
        theText.setFont(inParent.getFont());
        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = SWT.FILL;
        theGridData.grabExcessHorizontalSpace = true;
        theGridData.horizontalSpan = inSpan;
        theText.setLayoutData(theGridData);
        return theText;
    }

    /**
     * Same layout as the two-argument version, but the caller's style bits replace SWT.BORDER |
     * SWT.SINGLE entirely, so include them again if a border is still wanted.
     */
    public static Text createTextField(Composite inParent, int inSpan, int styles)
    {
        Text theText = new Text(inParent, styles);
        theText.setFont(inParent.getFont());
        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = SWT.FILL;
        theGridData.grabExcessHorizontalSpace = true;
        theGridData.horizontalSpan = inSpan;
        theText.setLayoutData(theGridData);
        return theText;
    }

    /**
     * One-pixel-high horizontal rule across the spanned columns, placed at the top of its row. It
     * does not grab spare width, so it fills only the width the columns already have.
     */
    public static Label createHorizonalSeperator(Composite inParent, int inSpan)
    {
        Label theLabel = new Label(inParent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = SWT.FILL;
        theGridData.verticalAlignment = SWT.BEGINNING;
        theGridData.heightHint = 1;
        theGridData.horizontalSpan = inSpan;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }

    /**
     * Same rule, with a caller-chosen heightHint in place of 1.
     */
    public static Label createHorizonalSeperator(Composite inParent, int inSpan, int hintHeight)
    {
        Label theLabel = new Label(inParent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = SWT.FILL;
        theGridData.verticalAlignment = SWT.BEGINNING;
        theGridData.heightHint = hintHeight;
        theGridData.horizontalSpan = inSpan;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }

    /**
     * Invisible filler. Zero width and height hints give it no size of its own, while grabbing
     * horizontal space lets it take spare width in the spanned columns.
     */
    public static Label createEmptySpace(Composite inParent, int inSpan)
    {
        Label theLabel = new Label(inParent, SWT.NONE);
        GridData theGridData = new GridData();
        theGridData.horizontalAlignment = SWT.FILL;
        theGridData.verticalAlignment = SWT.CENTER;
        theGridData.grabExcessHorizontalSpace = true;
        theGridData.grabExcessVerticalSpace = false;
        theGridData.horizontalSpan = inSpan;
        theGridData.horizontalIndent = 0;
        theGridData.widthHint = 0;
        theGridData.heightHint = 0;
        theLabel.setLayoutData(theGridData);
        return theLabel;
    }
    
    /**
     * Blank label whose heightHint adds inPixels of vertical space. For example, 10 pixels with a
     * span of 2 inserts a 10-pixel gap across two columns.
     */
    public static Label createVSpacer(Composite inParent, int inSpan, int inPixels) {
       Label theSpacer = new Label(inParent, SWT.NONE);
       GridData theSpacerData = new GridData();
       theSpacerData.horizontalSpan = inSpan;
       theSpacerData.heightHint = inPixels;
       theSpacer.setLayoutData(theSpacerData);
       return theSpacer;
    }
}
