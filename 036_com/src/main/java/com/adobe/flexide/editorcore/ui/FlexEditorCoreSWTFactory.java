/*
 * Static helpers that build common SWT controls inside a parent composite and give each one
 * GridData layout data, so the parent is expected to use a GridLayout. Each creator constructs the
 * control and applies any optional text, image, tooltip or font. It then calls one of the two
 * setHSpan overloads to set how many grid columns the control spans and, where a fill argument is
 * taken, how it fills its cell. Most controls copy the parent's font; createLabel uses the font it
 * is given, and createPushButton sets none.
 */
package com.adobe.flexide.editorcore.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FlexEditorCoreSWTFactory {

    /**
     * Label, image and tooltip are each optional and skipped when null. fill is a GridData style
     * such as GridData.FILL_HORIZONTAL.
     */
    public static Button createPushButton(Composite parent, String label, Image image, String toolTip, int hspan, int fill) {
        Button objButton = new Button(parent, SWT.PUSH);
        if (label != null) {
            objButton.setText(label);
        }
        if (image != null) {
            objButton.setImage(image);
        }
        if (toolTip != null) {
            objButton.setToolTipText(toolTip);
        }

        setHSpan(objButton, hspan, fill);
        return objButton;
    }
    
    public static Label createLabel(Composite parent, String text, Font font, int hspan) {
        Label objLabel = new Label(parent, SWT.NONE);
        objLabel.setFont(font);
        objLabel.setText(text);

        setHSpan(objLabel, hspan);
        return objLabel;
    }

    public static Label createLabel(Composite parent, String text, Font font, int hspan, int style, int fill) {
        Label objLabel = new Label(parent, style);
        objLabel.setFont(font);
        objLabel.setText(text);

        setHSpan(objLabel, hspan, fill);
        return objLabel;
    }

    public static Text createText(Composite parent, int style, String text, int hspan) {
        Text objText = new Text(parent, style);
        objText.setFont(parent.getFont());
        objText.setText(text);

        // This overload always stretches the field horizontally; the overload with a fill argument
        // allows other layouts.
        setHSpan(objText, hspan, GridData.FILL_HORIZONTAL);
        return objText;
    }


    public static Text createText(Composite parent, int style, String text, int hspan, int fill) {
        Text objText = new Text(parent, style);
        objText.setFont(parent.getFont());
        objText.setText(text);

        setHSpan(objText, hspan, fill);
        return objText;
    }

    public static Combo createCombo(Composite parent, int style, String[] items, int hspan) {
        Combo objCombo = new Combo(parent, style);
        objCombo.setFont(parent.getFont());
        if (items != null) {
            objCombo.setItems(items);
        }
        // Selects the first entry so the combo shows a value rather than starting blank when items
        // are given.
        objCombo.select(0);
        setHSpan(objCombo, hspan);
        return objCombo;
    }


    public static Button createCheckButton(Composite parent, String label, Image image, boolean checked, int hspan) {
        Button objButton = new Button(parent, SWT.CHECK);
        objButton.setFont(parent.getFont());
        objButton.setSelection(checked);
        if (label != null) {
            objButton.setText(label);
        }
        if (image != null) {
            objButton.setImage(image);
        }

        setHSpan(objButton, hspan);
        return objButton;
    }

    public static Button createRadioButton(Composite parent, String label, int hspan) {

        Button objButton= new Button(parent, SWT.RADIO);
        objButton.setFont(parent.getFont());
        if (label != null) {
            objButton.setText(label);
        }

        setHSpan(objButton, hspan);
        return objButton;
    }
    
    public static Composite createComposite(Composite parent, int columns, int hspan, int fill) {
        Composite objComposite = new Composite(parent, SWT.NONE);
        objComposite.setFont(parent.getFont());
        GridLayout gridLayout = new GridLayout(columns, false);
        // Zero margins let the nested grid line up with the controls in the parent instead of
        // being inset. The overload below takes explicit margins instead.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        objComposite.setLayout(gridLayout);

        setHSpan(objComposite, hspan, fill);
        return objComposite;
    }

    public static Composite createComposite(Composite parent, int columns, int hspan, int fill, int marginWidth, int marginHeigth) {
        Composite objComposite = new Composite(parent, SWT.NONE);
        objComposite.setFont(parent.getFont());
        GridLayout gridLayout = new GridLayout(columns, false);
        gridLayout.marginWidth = marginWidth;
        gridLayout.marginHeight = marginHeigth;
        objComposite.setLayout(gridLayout);

        setHSpan(objComposite, hspan, fill);
        return objComposite;
    }


    public static Group createGroup(Composite parent, String text, int columns, int hspan, int fill) {
        Group objGroup = new Group(parent, SWT.NONE);
        // Unlike createComposite, the group's GridLayout keeps its default margins, so its content
        // is not flush against the group's edge.
        objGroup.setLayout(new GridLayout(columns, false));
        objGroup.setText(text);
        objGroup.setFont(parent.getFont());
        
        setHSpan(objGroup, hspan, fill);
        return objGroup;
    }

    /**
     * Uses a default GridData, so the control keeps its preferred size and does not fill any extra
     * space in its cell.
     */
    private static void setHSpan(Control control, int hspan) {
        GridData gd = new GridData();
        gd.horizontalSpan = hspan;
        control.setLayoutData(gd);
    }


    private static void setHSpan(Control control, int hspan, int fill) {
        // fill is passed as GridData style bits. An hspan of 2 makes the control cover two columns
        // of the parent's grid.
        GridData gd = new GridData(fill);
        gd.horizontalSpan = hspan;
        control.setLayoutData(gd);
    }
}
