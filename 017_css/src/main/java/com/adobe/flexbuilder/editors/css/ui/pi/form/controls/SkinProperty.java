/*
 * Shows a CSS skin property as a read-only drop-down. Its first entry is the current value, when
 * there is one, and the other entries are actions: reset to default, pick Flash symbols, or pick
 * images. setValue rebuilds the list from the property's own value or, when that is empty, from
 * its per-state properties. widgetSelected maps the chosen index to an action, and processChoice
 * works out which properties get new values and which are cleared; updateModel then writes them
 * inside one edit batch. initialize loads stateIds, which decides both the entry labels and
 * whether a choice writes one value or one value per state, and choosing a SWC can also add it to
 * the project's library path.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.form.controls;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexbuilder.editorcore.ui.dialogs.DesignViewRefreshDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.ui.pi.dialogs.ImageFileCellEditor;
import com.adobe.flexbuilder.editors.css.ui.pi.dialogs.MultiFlashSkins;
import com.adobe.flexbuilder.editors.css.ui.pi.dialogs.MultiImageSkins;
import com.adobe.flexbuilder.editors.css.ui.pi.dialogs.SkinMessages;
import com.adobe.flexbuilder.editors.css.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathUtils;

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

public class SkinProperty extends Property implements SelectionListener
{
	private Combo combo;
	private Image icon;
	/**
	 * Names of the per-state skin properties linked to this one, looked up in initialize; null
	 * when there are none, in which case each choice works on the single property only.
	 */
	private String[] stateIds;
	
	public SkinProperty(String id, String name)
	{
		setId(id);
		setName(name);
	}
	
	public SkinProperty(String id, Image icon, String name)
	{
		setId(id);
		this.icon = icon;
		setName(name);
	}
	
	public boolean isFullWidth()
	{
		return (icon != null) ? true : false;
	}
	
	/**
	 * With an icon, createControl nests the label and combo in their own two-column composite,
	 * which takes one column of the parent; without an icon the label and combo each take a parent
	 * column, so two are used.
	 */
	public int getFullWidthColumns()
	{
		return (icon == null) ? 2 : 1;
	}
	
	protected void createControl(Composite parent)
	{
		if (icon != null)
		{
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(FormControlBuilder.createInternalGridLayout(2));
			FormControlBuilder.createIconLabel(composite, icon, fName, 1);
			// Reassigning parent puts the combo created below into the nested composite, next to
			// the icon label.
			parent = composite;
		}
		else
		{
			FormControlBuilder.createLabel(parent, fName, 1);
		}
		// Read-only, so the user can only pick one of the entries added by setValue; each pick
		// goes through widgetSelected.
		combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.addSelectionListener(this);
	}
	
	public void setEnabled(boolean enabled)
	{
		combo.setEnabled(enabled);
	}
	
	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}
	
	/**
	 * Respond to user changes, including setting values in the file.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		int item = combo.getSelectionIndex();
		// setValue adds a current-value entry at index 0 only when there is something to show,
		// giving four items instead of three. Shifting down by one maps both layouts to 0 = reset,
		// 1 = Flash, 2 = image; for example, index 2 of four items becomes 1, the Flash choice.
		// Picking the current-value entry itself changes nothing.
		boolean showingCurrent = combo.getItemCount() > 3;
		if (showingCurrent)
		{
			if (item == 0)
				return; // no change, return
			item--;
		}
		// All writes from one choice share a single edit batch, and the finally block closes the
		// batch even if a dialog or model update throws.
		fModel.getDesignModel().beginEditBatch();
		try
		{
			processChoice(item);
		}
		finally
		{
			fModel.getDesignModel().endEditBatch();
		}
	}

	/**
	 * Get applicable item index and store result back to the model.
	 */
	private void processChoice(int item)
	{
		// obtain new values
		String[] emptyIds = null;
		// setIds receive values[i] by position and emptyIds are cleared; if setIds stays null, as
		// when a dialog is cancelled, nothing is written.
		String[] setIds = null;
		String[] values = null;
		if (item == 0)
		{
			// reset
			setIds = new String[0]; // none
			// Reset clears the main property and every state property; setIds is empty but not
			// null, so updateModel still runs.
			ArrayList ids = new ArrayList();
			if (stateIds != null)
				ids.addAll(Arrays.asList(stateIds));
			ids.add(getId());
			emptyIds = (String[]) ids.toArray(new String[ids.size()]);
		}
		else if (item == 1)
		{
			// select swf movieclip
			MultiFlashSkins dialog = new MultiFlashSkins(combo.getShell(), fModel);
			// A null result means the dialog was cancelled, so setIds stays null and the model is
			// left alone.
			MultiFlashSkins.MultiFlashSkinsResult result = dialog.open(combo, getId());
			if (result != null)
			{
				String fileName = result.fileName;
				
				// is the swc in the library path?
				if (fileName.endsWith(".swc"))
					ensureOnLibPath(fileName);
				
				values = result.symbols;
				// Empty symbol strings stay empty, so that property is cleared rather than given
				// an embed; every other symbol is wrapped together with the chosen SWF or SWC file
				// name.
				for (int i = 0; i < values.length; i++)
				{
					if (values[i].length() > 0)
						values[i] = fModel.wrapInEmbed(fileName, values[i]);
				}
				
				// One symbol goes to the main property and clears all state properties; several
				// symbols go to the state properties in order and clear the main one. updateModel
				// indexes values by position in setIds, so the symbols are expected to line up one
				// per state id.
				if (values.length == 1)
				{
					setIds = new String[] { getId() };
					emptyIds = (stateIds != null) ? stateIds : new String[0];
				}
				else
				{
					setIds = stateIds;
					emptyIds = new String[] { getId() };
				}
			}
		}
		else if (item == 2)
		{
			// select image
			if (stateIds != null)
			{
				MultiImageSkins dialog = new MultiImageSkins(combo.getShell(), fModel);
				values = dialog.open(combo, getId());
				if (values != null)
				{
					for (int i = 0; i < values.length; i++)
					{
						if (values[i].length() > 0) {
							values[i] = fModel.wrapInEmbed(values[i]);
						}
					}
					// Image results are assigned to stateIds by position, in the same way as
					// multiple Flash symbols.
					setIds = stateIds;
					emptyIds = new String[] { getId() };
				}
			}
			else
			{
				// just browse for a file
				String value = ImageFileCellEditor.browseForSingleImage("", combo.getShell());
				if (value != null)
				{
					setIds = new String[] { getId() };
					emptyIds = new String[0];
					String wrapped = fModel.wrapInEmbed(value);
					values = new String[] { wrapped };
				}
			}
		}

		// reset the dropdown label
		combo.setText(combo.getItem(0)); // force selected text back to label
		
		// update model, if necessary
		if (setIds != null)
			updateModel(setIds, values, emptyIds);
	}

	/**
	 * Set values for specified properties.
	 */
	private void updateModel(String[] setIds, String[] values, String[] emptyIds)
	{
		// Only set values mark a change, and only when the asset really differs, so a pure reset
		// or an unchanged pick does not show the refresh dialog.
		boolean changed = false;
		
		for (int i = 0; i < setIds.length; i++)
		{
			String id = setIds[i];
			AttributeItem attribute = fModel.getAttributeByName(id);
			// check for change
			EmbedDirective current = EmbedDirective.parse(attribute.getStringValue());
			EmbedDirective value = EmbedDirective.parse(values[i]);
			// When both the old and the new value parse as embed directives for the same asset,
			// the attribute is left as is; if either side is not an embed directive, the new value
			// is always written.
			if (current != null && value != null && current.sameAsset(value))
				continue; // same asset; don't reset
			fModel.setDisplayAttribute(new AttrHolder(attribute), values[i]);
			changed = true;
		}
		
		// Clearing runs after the new values are written and does not count as a change for the
		// refresh dialog.
		for (int i = 0; i < emptyIds.length; i++)
		{
			String id = emptyIds[i];
			AttributeItem attribute = fModel.getAttributeByName(id);
			fModel.setDisplayAttribute(new AttrHolder(attribute), "");
		}
		
		if (changed)
			DesignViewRefreshDialog.showRefreshDialog();
	}

	/**
	 * Compares the SWC path with each library-path entry's resolved path and returns on a match;
	 * otherwise it appends a new entry, made relative to the project location, to a cloned
	 * settings object and applies the clone under a progress dialog.
	 */
	private void ensureOnLibPath(final String fileName)
	{
		final IActionScriptProject project = fModel.getProject();

		// check existing LP for swc
		IPath localPath = project.getProjectSettings().getProjectLocation();
		IPath swc = new Path(fileName);
		IClassPathEntry[] entries = project.getProjectSettings().getLibraryPath();
		for (int i = 0; i < entries.length; i++)
		{
			if (swc.equals(entries[i].getResolvedPath()))
				return; // already on the lib path
		}
		
		// add the swc to the lib path
		final IClassPathEntry newEntry = ClassPathEntryFactory.newEntry(3,
			PathUtils.absoluteToRelative(swc, localPath).toString(), project.getProjectSettings());
		ArrayList newSet = new ArrayList();
		newSet.addAll(Arrays.asList(entries));
		newSet.add(newEntry);
		// The new library path goes into a settings clone; the project itself changes only when
		// setProjectDescription runs inside the operation below.
		final IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
		settings.setLibraryPath((IClassPathEntry[]) newSet.toArray(new IClassPathEntry[newSet.size()]));
		
		IRunnableWithProgress op = new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor)
			{
				try
				{
					monitor.subTask(SkinMessages.getString("SkinProperty.UpdatingLibPath"));
					project.setProjectDescription(settings, monitor);
				}
				catch (CoreException e)
				{
					CSSEditorPlugin.log("Error adding skin SWC to library path", e);
				}
			}
			};
		try
		{
			// Runs forked and not cancelable; failures are logged and not shown to the user.
			new ProgressMonitorDialog(combo.getShell()).run(true, false, op);
		}
		catch (InvocationTargetException e)
		{
			CSSEditorPlugin.log("Error adding skin SWC to library path", e);
		}
		catch (InterruptedException e)
		{
			// cancelled
		}
	}
	
	/**
	 * A change to the main property or to any of its state properties rebuilds the combo from the
	 * main property's value, and setValue falls back to the state values when that value is empty.
	 */
	public void attributeChanged(IAttributeHolder holder)
	{
		String attName = holder.getAttribute().getTagName();
		boolean relevant = attName.equals(getId());
		if (!relevant && stateIds != null)
		{
			// check states as well
			for (int i = 0; i < stateIds.length; i++)
			{
				if (attName.equals(stateIds[i]))
				{
					relevant = true;
					break;
				}
			}
		}
		if (relevant)
		{
			AttributeItem item = fModel.getAttributeByName(getId());
			String value = item.getStringValue();
			setValue(value);
		}
	}
	
	/**
	 * A null attribute leaves stateIds unset and the combo empty. The cast requires fModel to be a
	 * CSSPropertiesModel.
	 */
	protected void initialize(AttributeItem attribute)
	{
		if (attribute == null)
			return;
		CSSPropertiesModel model = (CSSPropertiesModel) fModel;
		stateIds = model.getSkinStateProperties(attribute.getTagName());
		String value = attribute.getStringValue();
		setValue(value);
	}
	
	public void setValue(String value)
	{
		// The list is rebuilt on every call. For example, with state properties and an image embed
		// value the items are [file name, Default, FlashMulti, ImageMulti], four items, which
		// widgetSelected reads as showing a current value. select(0) then shows either that value
		// or the Default label.
		combo.removeAll();

		String valueForDisplay = getCurrentValueForDisplay(value);
		if (valueForDisplay != null)
			combo.add(valueForDisplay);
		combo.add(SkinMessages.getString("SkinProperty.Default"));
		if (stateIds != null)
		{
			combo.add(SkinMessages.getString("SkinProperty.FlashMulti"));
			combo.add(SkinMessages.getString("SkinProperty.ImageMulti"));
		}
		else
		{
			combo.add(SkinMessages.getString("SkinProperty.FlashSingle"));
			combo.add(SkinMessages.getString("SkinProperty.ImageSingle"));
		}
		combo.select(0);
	}
	
	private String getCurrentValueForDisplay(String value)
	{
		if (value != null && value.length() > 0)
		{
			// A non-empty value that does not parse as an embed directive is shown raw. Types 1, 2
			// and 3 return a label, and any other type falls through to the state-property check
			// below.
			EmbedDirective embed = EmbedDirective.parse(value);
			if (embed == null)
				return value;
			switch (embed.getType())
			{
			case 1: // image
				return embed.getFileName();
			case 2: // symbol
				return embed.getFileName() + " - " + embed.getSymbol();
			case 3: // class reference
				return embed.getClassReference();
			}
		}
		// no value? check children
		if (stateIds == null)
			return null;
		
		IActionScriptProject project = fModel.getProject();
		IPath localPath = EditorUtility.getActiveFilePath();
		
		// Entries stay null for empty state properties. Class references are turned into symbol
		// directives where possible, so they can be compared with symbol-based states.
		EmbedDirective[] values = new EmbedDirective[stateIds.length];
		boolean some = false;
		for (int i = 0; i < stateIds.length; i++)
		{
			AttributeItem item = fModel.getAttributeByName(stateIds[i]);
			value = item.getStringValue();
			if (value != null && value.length() > 0)
			{
				some = true;
				values[i] = EmbedDirective.parse(value);
				if (values[i] != null && values[i].getType() == 3) {
					// convert class reference to symbol directive
					EmbedDirective converted = values[i].classRefToSymbol(project, localPath);
					if (converted != null) {
						values[i] = converted;
					}
				}
			}
		}
		
		if (!some)
			return null; // just default
		
		// The common type chooses the label: -1 gives the multiple-assets text, 1 multiple images,
		// 3 the shared class reference or multiple classes, and 2 the shared file name plus
		// multiple symbols; any other result returns null, so only Default is listed.
		int type = EmbedDirective.findCommonType(values);
		switch (type)
		{
		case -1:
			return SkinMessages.getString("SkinProperty.MultipleAssets");
		case 1:
			return SkinMessages.getString("SkinProperty.MultipleImages");
		case 3:
		{
			String classRef = EmbedDirective.findCommonClassReference(values);
			if (classRef != null)
				return classRef;
			else
				return SkinMessages.getString("SkinProperty.MultipleClasses");
		}
		case 2:
			String file = EmbedDirective.findCommonFileName(values);
			if (file != null)
				return file + " - " + SkinMessages.getString("SkinProperty.MultipleSymbols");
			else
				return SkinMessages.getString("SkinProperty.MultipleAssets");
		default:
			return null;
		}
	}

	/**
	 * The combo is read-only and no free text is entered, so any input is accepted.
	 */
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
