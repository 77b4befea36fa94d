/*
 * Shows a style-name attribute as a label with an edit button that jumps to the CSS class rule
 * named by that attribute. When the attribute is empty, editSubstyle first derives a name from the
 * selection's common base class and the property id. It then creates the rule and stores the name,
 * both in one edit batch. Afterwards it looks the rule up by the same selector and follows the
 * link to it. The button is the only control, so initialize and setValue do nothing.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.form.controls;

import com.adobe.flexbuilder.css.editor.ui.pi.form.CSSFormMessages;
import com.adobe.flexbuilder.css.editor.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class StyleNameProperty extends Property {

    /**
     * Passed along with the found rule to followLinkTo; nothing else reads it.
     */
    private String styleClass;
    private Button button;

    public StyleNameProperty(String id, String styleClass, String label) {
        setId(id);
        this.styleClass = styleClass;
        setName(label);
    }

    protected void createControl(Composite parent) {
        FormControlBuilder.createLabel(parent, fName, 1);
        button = new Button(parent, SWT.NONE);
        button.setText(CSSFormMessages.getString("StyleName.Edit")); //$NON-NLS-1$
        button.setToolTipText(CSSFormMessages.getString("StyleName.EditTip")); //$NON-NLS-1$
        button.setImage(FlexImageDatabase.get("C_Jump_Style_md.png")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                editSubstyle();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

        });
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void editSubstyle() {
        // If we don't have a backing style name, generate one.
        String styleName = getAttributeItem(fId).getStringValue();
        if (styleName == null || styleName.length() == 0) {
            // style name on the subcomponent is the common base class of the
            // selected items, with the first character downcased, plus the Id
            String className = shortClassName(fModel.getCommonBaseClass());
            className = Character.toLowerCase(className.charAt(0)) + className.substring(1);
            String partName = getId();
            if (partName.endsWith("StyleName")) { //$NON-NLS-1$
                partName = partName.substring(0, partName.length() - "StyleName".length()); //$NON-NLS-1$
            }
            partName = Character.toUpperCase(partName.charAt(0)) + partName.substring(1);
            styleName = className + partName;

            // Attempt to add the style rule.
            // Make it atomic since it adds a rule and updates the attribute.
            fModel.getDesignModel().beginEditBatch();
            try {
                // The rule is created before the attribute is updated; if newRule throws,
                // updateAttribute is skipped and the error is only logged.
                getCSSRoot().newRule(new StyleSelector(null, null, "." + styleName, null).getFullName(), -2); //$NON-NLS-1$

                updateAttribute(styleName);
            } catch (ModelEditException e) {
                GlobalLog.log("Unable to create StyleName rule", e); //$NON-NLS-1$
            } finally {
                fModel.getDesignModel().endEditBatch();
            }
        }

        // Uses the same selector form as the creation step, so it finds both a newly created rule
        // and one named by an already stored value.
        IStyleRule rule = getCSSRoot().findRule(new StyleSelector(null, null, "." + styleName, null).getFullName()); //$NON-NLS-1$
        CSSPropertiesModel model = (CSSPropertiesModel)fModel;
        model.followLinkTo(rule, styleClass);
    }

    private String shortClassName(String qualifiedName) {
        // With no dot, lastIndexOf returns -1 and substring(0) returns the whole name;
        // mx.controls.Button becomes Button.
        int dot = qualifiedName.lastIndexOf('.');
        return qualifiedName.substring(dot+1);
    }

    private ICSSRoot getCSSRoot() {
        // Requires the design model to be an ICSSModel; otherwise the cast throws.
        return ((ICSSModel) fModel.getDesignModel()).getRoot();
    }

    /**
     * Nothing to load, since the button shows no value.
     */
    protected void initialize(AttributeItem item) {
        return;
    }

    public void setValue(String value) {
        // Nothing, since the value is just a button
    }

    public boolean isInputValid(String input) {
        return true;
    }

    /**
     * This and the following base-class members are not supported here and throw if called.
     */
    public String getValidationErrorMessage() {
        throw new UnsupportedOperationException();
    }

    protected void reset() {
        throw new UnsupportedOperationException();
    }

    public Point computeSize(int wHint, int hHint) {
        throw new UnsupportedOperationException();
    }

    public IProperty newIPropertyFromObject() {
        throw new UnsupportedOperationException();
    }
}
