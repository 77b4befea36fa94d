/*
 * Shows a skin style property as a read-only drop-down, optionally led by a title that summarizes
 * the current skin, followed by items that clear the skin or pick a Flash or image asset through a
 * dialog. initialize looks up the property's per-state companion properties and fills the combo.
 * setValue rebuilds the items each time, and attributeChanged calls it again whenever the master
 * or any state property changes. A selection is turned into a choice index. processChoice then
 * works out which properties get new embed values and which are emptied, and updateModel writes
 * them inside one edit batch. Picking a SWC also adds it to the project's library path.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.form.controls;

import com.adobe.flexbuilder.css.editor.ui.pi.dialogs.ImageFileCellEditor;
import com.adobe.flexbuilder.css.editor.ui.pi.dialogs.MultiFlashSkins;
import com.adobe.flexbuilder.css.editor.ui.pi.dialogs.MultiImageSkins;
import com.adobe.flexbuilder.css.editor.ui.pi.dialogs.SkinMessages;
import com.adobe.flexbuilder.css.editor.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.dialogs.DesignViewRefreshDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SkinProperty extends Property implements SelectionListener {

    /**
     * Ids of the per-state skin properties tied to this master property. It is null when the model
     * reports none; then the combo offers single-asset items and clearing touches only the master
     * id. initialize sets it before setValue reads it.
     */
    private String[] stateIds;

    private Combo combo;
    /**
     * When non-null, the label and combo are wrapped in their own two-column composite, which
     * changes what isFullWidth and getFullWidthColumns report.
     */
    private Image icon;

    public SkinProperty(String id, String name) {
        setId(id);
        setName(name);
    }

    public SkinProperty(String id, Image icon, String tooltip) {
        setId(id);
        this.icon = icon;
        setName(tooltip);
    }

    /**
     * Full width only in the icon form, which brings its own inner composite.
     */
    public boolean isFullWidth() {
        if (icon != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With an icon, the whole inner composite fills one parent column. Without one, the label and
     * combo each take a parent column, hence 2.
     */
    public int getFullWidthColumns() {
        if (icon != null) {
            return 1;
        }
        return 2;
    }

    protected void createControl(Composite parent) {
        if (icon != null) {
            // Reassigning parent makes both the icon label and the combo below land in the new
            // inner composite.
            parent = new Composite(parent, SWT.NULL);
            parent.setLayout(FormControlBuilder.createInternalGridLayout(2));
            FormControlBuilder.createIconLabel(parent, icon, fName, 1);
        } else {
            FormControlBuilder.createLabel(parent, fName, 1);
        }

        // Read-only, so the only input is picking one of the items built by setValue; selection
        // events go to widgetSelected.
        combo = new Combo(parent, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        combo.addSelectionListener(this);
    }

    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    public void widgetSelected(SelectionEvent e) {
        int index = combo.getSelectionIndex();
        // setValue always adds three action items and adds the title only when there is a current
        // value, so more than three items means index 0 is the title. Example: with a title,
        // picking the image item at combo index 3 becomes choice 2; without a title, combo index 2
        // is already choice 2.
        boolean hasValue = combo.getItemCount() > 3;
        if (hasValue) {
            if (index == 0) {
                // can't click on the title
                return;
            }
            index = index - 1;
        }

        // Making a large change, so batch the property and attribute changes
        fModel.getDesignModel().beginEditBatch();
        // The finally block closes the batch even if a dialog or the model update throws, so begin
        // and end stay paired.
        try {
            processChoice(index);
        } finally {
            fModel.getDesignModel().endEditBatch();
        }
    }

    /**
     * Turns choice 0 (clear), 1 (Flash) or 2 (image) into three parallel pieces: properties to
     * set, their values matched by position, and properties to empty. If propertiesToSet stays
     * null, as when a dialog returns null, the model update is skipped.
     */
    private void processChoice(int index) {
        String[] propertiesToSet = null;
        String[] values = null;
        String[] propertiesToClear = null;
        if (index == 0) {
            // Clear all properties
            propertiesToSet = new String[0];
            ArrayList<String> toClear = new ArrayList<String>();
            if (stateIds != null) {
                toClear.addAll(Arrays.asList(stateIds));
            }
            toClear.add(getId());
            propertiesToClear = toClear.toArray(new String[toClear.size()]);
        } else if (index == 1) { // Add Flash multi
            MultiFlashSkins dialog = new MultiFlashSkins(combo.getShell(), fModel);
            MultiFlashSkins.MultiFlashSkinsResult result = dialog.open(combo, getId());
            if (result != null) {
                String absFile = result.fileName;
                // SWCs need to be added to the library path
                if (absFile.endsWith(".swc")) {
                    // Adds the SWC before the embed values are written; ensureOnLibPath returns
                    // early if the file is already listed.
                    ensureOnLibPath(absFile);
                }

                values = result.symbols;
                for (int i = 0; i < values.length; i++) {
                    // Empty symbols are left as empty strings rather than wrapped, so the matching
                    // property is written as empty.
                    if (values[i].length() > 0) {
                        values[i] = fModel.wrapInEmbed(absFile, values[i]);
                    }
                }

                // if there's a single symbol, then put it on the master
                // property
                if (values.length == 1) {
                    propertiesToSet = new String[] {getId()};
                    propertiesToClear = (stateIds != null) ? stateIds : new String[0];
                } else {
                    // otherwise put them on the state properties
                    propertiesToSet = stateIds;
                    propertiesToClear = new String[] {getId()};
                }
            }
        } else if (index == 2) { // Add Image Multi
            // The third item means multi-image when state properties exist and single image
            // otherwise, matching the labels setValue chose.
            if (stateIds != null) {
                MultiImageSkins dialog = new MultiImageSkins(combo.getShell(), fModel);
                values = dialog.open(combo, getId());
                if (values != null) {
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].length() > 0) {
                            values[i] = fModel.wrapInEmbed(values[i]);
                        }
                    }
                    propertiesToSet = stateIds;
                    propertiesToClear = new String[] {getId()};
                }
            } else { // Add Single image
                // Browses from an empty starting path; a null result leaves propertiesToSet null,
                // so nothing changes.
                String fileName = ImageFileCellEditor.browseForSingleImage("", combo.getShell());
                if (fileName != null) {
                    propertiesToSet = new String[] {getId()};
                    values = new String[] {fModel.wrapInEmbed(fileName)};
                    propertiesToClear = new String[0];
                }
            }
        }

        // Puts the displayed text back to the first item so the picked action does not stay shown;
        // this runs whether or not a choice was made.
        combo.setText(combo.getItem(0));
        if (propertiesToSet != null) {
            updateModel(propertiesToSet, values, propertiesToClear);
        }
    }

    /**
     * A property is skipped when its old and new values both parse as embeds of the same asset, so
     * re-picking an unchanged asset makes no edit; a value that does not parse on either side is
     * always written. Only writing a new value asks for a design-view refresh; clearing does not.
     */
    private void updateModel(String[] propertiesToSet, String[] values, String[] propertiesToClear) {
        boolean newPropertyAdded = false;
        for (int i = 0; i < propertiesToSet.length; i++) {
            String property = propertiesToSet[i];
            AttributeItem attr = getAttributeItem(property);

            // Only update attribute if new embed value does not refer to
            // the same asset. If the assets are the same, then there's
            // no change.
            EmbedDirective oldEd = EmbedDirective.parse(attr.getStringValue());
            EmbedDirective newEd = EmbedDirective.parse(values[i]);
            if (oldEd == null || newEd == null || !oldEd.sameAsset(newEd)) {
                fModel.setDisplayAttribute(new AttrHolder(attr), values[i]);
                newPropertyAdded = true;
            }
        }

        for (int i = 0; i < propertiesToClear.length; i++) {
            String property = propertiesToClear[i];
            fModel.setDisplayAttribute(new AttrHolder(getAttributeItem(property)), "");
        }

        if (newPropertyAdded) {
            // We changed an embed, which may invalidate what's in the design
            // view.
            DesignViewRefreshDialog.showRefreshDialog();
        }

    }

    /**
     * Compares against each entry's resolved absolute path. If none matches, the SWC is stored
     * relative to the project location and appended after the existing entries.
     */
    private void ensureOnLibPath(String absPathToSWC) {
        final IActionScriptProject project = fModel.getProject();
        IPath projectLocation = project.getProjectSettings().getProjectLocation();
        IPath absPath = new Path(absPathToSWC);

        // Ensure it's not already on the library path
        IClassPathEntry[] curLibPath = project.getProjectSettings().getLibraryPath();
        for (int i = 0; i < curLibPath.length; i++) {
            IClassPathEntry entry = curLibPath[i];
            if (absPath.equals(entry.getResolvedPath())) {
                return;
            }
        }

        final IPath relPath = PathUtils.absoluteToRelative(absPath, projectLocation);
        IClassPathEntry newEntry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,
                relPath.toString(), project.getProjectSettings());
        ArrayList<IClassPathEntry> newLibPath = new ArrayList<IClassPathEntry>();
        newLibPath.addAll(Arrays.asList(curLibPath));
        newLibPath.add(newEntry);
        // Edits the settings copy from getProjectSettingsClone and hands it to
        // setProjectDescription inside the runnable.
        final IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
        settings.setLibraryPath(newLibPath.toArray(new IClassPathEntry[newLibPath.size()]));
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                try {
                    monitor.subTask(SkinMessages.getString("SkinProperty.UpdatingLibPath")); //$NON-NLS-1$

                    project.setProjectDescription(settings, monitor);
                } catch (CoreException e) {
                    // A failure is only logged; the skin values are still written by the caller.
                    GlobalLog.log("Error adding skin SWC to library path", e); //$NON-NLS-1$
                }
            }
        };

        try {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(combo.getShell());
            // Runs the update in a forked thread (true) with no cancel button (false); the call
            // returns once the runnable finishes.
            dialog.run(true, false, runnable);
        } catch (InvocationTargetException e) {
            GlobalLog.log("Error adding skin SWC to library path", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            // can't happen
        }
    }

    /**
     * Any change to the master or to one of its state properties rebuilds the combo from the
     * master value, since the title may be built from the state values.
     */
    public void attributeChanged(IAttributeHolder inAttribute) {
        String attrName = inAttribute.getAttribute().getTagName();
        boolean needsUpdate = attrName.equals(getId());

        if (!needsUpdate && stateIds != null) {
            for (int i = 0; i < stateIds.length; i++) {
                String id = stateIds[i];
                if (attrName.equals(id)) {
                    needsUpdate = true;
                    break;
                }
            }
        }

        if (needsUpdate) {
            setValue(getAttributeItem(getId()).getStringValue());
        }
    }

    /**
     * stateIds is read before setValue because setValue uses it both for the item labels and for
     * the summary.
     */
    protected void initialize(AttributeItem item) {
        if (item == null) {
            return;
        }

        // Requires fModel to be a CSSPropertiesModel; otherwise the cast throws
        // ClassCastException.
        CSSPropertiesModel model = (CSSPropertiesModel)fModel;

        stateIds = model.getSkinStateProperties(item.getTagName());
        setValue(item.getStringValue());
    }

    /**
     * Rebuilds from scratch in a fixed order that widgetSelected depends on: optional title,
     * Default, then two asset items whose labels depend on whether state properties exist. The
     * first item is then selected.
     */
    public void setValue(String value) {
        combo.removeAll();

        String currentValue = getCurrentValueForDisplay(value);
        if (currentValue != null) {
            combo.add(currentValue);
        }

        combo.add(SkinMessages.getString("SkinProperty.Default"));

        if (stateIds != null) {
            combo.add(SkinMessages.getString("SkinProperty.FlashMulti"));
            combo.add(SkinMessages.getString("SkinProperty.ImageMulti"));
        } else {
            combo.add(SkinMessages.getString("SkinProperty.FlashSingle"));
            combo.add(SkinMessages.getString("SkinProperty.ImageSingle"));
        }

        combo.select(0);
    }

    /**
     * Returns the title text, or null for no title. A non-empty master value wins: a graphic shows
     * its file, a symbol shows file and symbol, a class reference shows the class, and unparseable
     * text is shown as is. A parsed type other than those three falls through to the state
     * summary.
     */
    private String getCurrentValueForDisplay(String masterValue) {
        if (masterValue != null && masterValue.length() > 0) {
            EmbedDirective embed = EmbedDirective.parse(masterValue);
            if (embed == null) {
                return masterValue; // Couldn't parse, show the input value
            }
            switch (embed.getType()) {
            case EmbedDirective.TYPE_GRAPHIC:
                return embed.getFileName();
            case EmbedDirective.TYPE_SYMBOL:
                return embed.getFileName() + " - " + embed.getSymbol(); //$NON-NLS-1$
            case EmbedDirective.TYPE_CLASSREF:
                return embed.getClassReference();
            }
        }

        // Without state properties there is nothing else to summarize.
        if (stateIds == null) {
            return null;
        }

        // build an array of state values
        IActionScriptProject project = fModel.getProject();
        // The active file path goes to classRefToSymbol together with the project to resolve class
        // references.
        IPath embeddor = EditorUtility.getActiveFilePath();
        // Entries stay null for empty or unparseable state values, and findCommonType receives the
        // array with those nulls.
        EmbedDirective[] curValues = new EmbedDirective[stateIds.length];
        boolean valueEncountered = false;

        for (int i = 0; i < stateIds.length; i++) {
            String value = getAttributeItem(stateIds[i]).getStringValue();
            if (value != null && value.length() > 0) {
                valueEncountered = true;
                curValues[i] = EmbedDirective.parse(value);
                if (curValues[i] != null && curValues[i].getType() == EmbedDirective.TYPE_CLASSREF) {
                    // For class refs, use the matching symbol, if found
                    EmbedDirective asSymbol = curValues[i].classRefToSymbol(project, embeddor);
                    if (asSymbol != null) {
                        curValues[i] = asSymbol;
                    }
                }
            }
        }

        if (!valueEncountered) {
            return null;
        }

        // Show the part that all states have in common, if any; -1 means
        // the states have no common type.
        int commonType = EmbedDirective.findCommonType(curValues);
        // Case 2 prefixes a file name shared by all states to the multiple-symbols text, else
        // shows the multiple-assets text. Case 3 shows a shared class reference if one is found.
        // Any other type returns null, so no title.
        switch (commonType) {
        case -1:
            return SkinMessages.getString("SkinProperty.MultipleAssets"); //$NON-NLS-1$
        case 1:
            return SkinMessages.getString("SkinProperty.MultipleImages"); //$NON-NLS-1$
        case 2: {
            String commonFile = EmbedDirective.findCommonFileName(curValues);
            if (commonFile != null) {
                return commonFile + " - " + SkinMessages.getString("SkinProperty.MultipleSymbols"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return SkinMessages.getString("SkinProperty.MultipleAssets"); //$NON-NLS-1$
        }
        case 3: {
            String commonClass = EmbedDirective.findCommonClassReference(curValues);
            if (commonClass != null) {
                return commonClass;
            }
            return SkinMessages.getString("SkinProperty.MultipleClasses"); //$NON-NLS-1$
        }
        }

        return null;
    }

    /**
     * The combo is read-only, so there is no typed text to reject.
     */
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
