/*
 * Adds or removes the helpContent of a selected Spark FormItem through a checkbox. updateAttribute
 * first calls isInputValid: checking always passes, while unchecking passes at once when the
 * current helpContent is absent or still the generated default, and otherwise only after the user
 * confirms in a dialog. An accepted change either generates a VGroup holding a Label with the
 * default text or removes the property; a refused one puts the checkbox back to checked. Reads and
 * edits of the model run inside a design-model edit batch while the code-model lock is held, and
 * only once an active project is found.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class InlineSparkFormItemHelpContentProperty extends InlineCheckBoxProperty
{
	public InlineSparkFormItemHelpContentProperty(String id, String name)
	{
		super(id, name);
	}

	public InlineSparkFormItemHelpContentProperty(String id, String name, String toolTip, Image image)
	{
		super(id, name, toolTip, image);
	}

	protected void updateAttribute(String inValue)
	{
		boolean proceedWithChange = isInputValid(inValue);
		if (proceedWithChange)
		{
			// Boolean.valueOf is true only for "true" in any letter case; every other string, null
			// included, counts as unchecked.
			boolean value = Boolean.valueOf(inValue);
			newSparkFormItemHelpContent(fModel, value);
		}
		else
		{
			// If check has been cancelled by user, set the value back to
			// true.
			setValue("true"); // Use a string instead of a boolean since others
								// use a string input
		}
	}

	@Override
	// Confirmation dialog should pop-up, if the helpContent already exists
	public boolean isInputValid(String inValue)
	{
		boolean value = Boolean.valueOf(inValue);
		if (value)
		{
			// Checking the box needs no confirmation dialog.
			return true;
		}
		boolean isHelpContentDefaultValue;
		boolean doRemove = false;
		// Decides whether the uncheck needs the user's consent.
		isHelpContentDefaultValue = isSparkFormItemHelpContentDefaultOrEmpty(fModel);
		if (isHelpContentDefaultValue)
		{
			doRemove = true;
		}
		else
		{
			// helpContent has been modified by user. Confirmation dialog will
			// help avoid an accidental change.
			Shell shell = FlexBuilderEditorCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			if (MessageDialog.openConfirm(shell, CommonMessages.getString("SparkFormItem.RemoveHelpContentTitle"), //$NON-NLS-1$
						CommonMessages.getString("SparkFormItem.RemoveHelpContentMessage")))
			{ //$NON-NLS-1$
				doRemove = true;
			}
		}
		// True when the content was default or empty, or when the user confirmed the dialog.
		return doRemove;
	}

	public void setValue(String value)
	{
		if (fCheckBox != null && !fCheckBox.isDisposed())
		{
			// Any non-empty string selects the box, so "false" selects it as well; only null or ""
			// clear it.
			boolean hasControlBar = value != null && value.length() > 0;
			fCheckBox.setSelection(hasControlBar);
		}
	}

	public IProperty newIPropertyFromObject()
	{
		InlineSparkFormItemHelpContentProperty prop = null;
		if (fImage != null)
			prop = new InlineSparkFormItemHelpContentProperty(fId, fName, fToolTip, fImage);
		else
			prop = new InlineSparkFormItemHelpContentProperty(fId, fName);
		// The copy keeps the label side as well as the id, name, tooltip and image.
		prop.setLabelOnRight(fIsLabelOnRight);
		return prop;
	}

	private void newSparkFormItemHelpContent(IPropertiesModel fModel, boolean value)
	{
		IDesignModel designModel = fModel.getDesignModel();
		// The selection is cast to a component instance; with nothing selected no edit is made.
		IComponentInstance designItem = (IComponentInstance)fModel.getMySelectedItem();
		if (designItem == null)
			return;

		try
		{
			designModel.beginEditBatch();

			IProject project = null;
			// The project lookup and the property edits happen under the code-model lock;
			// returning early inside it still reaches endEditBatch in the finally block.
			synchronized (CMFactory.getLockObject())
			{
				project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), false);
				if (project == null)
				{
					project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
				}
				if (project == null)
					return;

				IMXMLProperty contentProperty = designItem.getProperty("helpContent"); //$NON-NLS-1$

				// Remove the property if unchecked, otherwise generate it.
				if (!value)
				{
					if (contentProperty != null)
						contentProperty.remove();
				}
				else
				{
					// Content is generated only when none exists, so checking an already checked
					// item adds nothing.
					if (contentProperty == null)
					{
						generateHelpContentForSparkFormItem(designItem, designModel);
					}
				}
			}

		}
		catch (ModelEditException e)
		{
			e.printStackTrace();
		}
		finally
		{
			designModel.endEditBatch();
		}
	}

	/**
	 * Returns true with no selection, and false when no project is found or any exception is
	 * thrown.
	 */
	private boolean isSparkFormItemHelpContentDefaultOrEmpty(IPropertiesModel fModel2)
	{
		IDesignModel designModel = fModel2.getDesignModel();
		IComponentInstance designItem = (IComponentInstance)fModel2.getMySelectedItem();
		if (designItem == null)
			return true;

		try
		{
			designModel.beginEditBatch();

			IProject project = null;
			synchronized (CMFactory.getLockObject())
			{
				project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), false);
				if (project == null)
				{
					project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
				}
				if (project == null)
					return false;

				IMXMLProperty contentProperty = designItem.getProperty("helpContent"); //$NON-NLS-1$
				// The return inside try still runs the finally block, so the batch is closed.
				return checkFormItemHelpContentForDefaultOrEmptyValue(contentProperty);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			designModel.endEditBatch();
		}
		return false;

	}

	private boolean checkFormItemHelpContentForDefaultOrEmptyValue(IMXMLProperty contentProperty)
	{
		// Returns true only when the property is absent, its first child is missing, or the tree
		// matches exactly: one VGroup under the property, one item under its mxmlContent, and a
		// Label whose only property is "text" with the default string. Any other shape leaves it
		// false.
		boolean retStatus = false;

		if (contentProperty == null)
		{
			retStatus = true;
		}
		else
		{
			boolean continueChecking = true;

			List<? extends IMXMLItem> children = contentProperty.getChildren();

			// Methodical way of walking through the tree, to check whether
			// the helpContent is in the default state.
			// <s:FormItem>
			// <s:helpContent>
			// <s:VGroup>
			// <s:mxmlContent>
			// <s:Label text="help string goes here ... "/>
			// </s:mxmlContent>
			// </s:VGroup>
			// </s:helpContent>
			// </s:FormItem>

			// 1st level ...
			if (children == null || children.size() == 0 || children.get(0) == null)
			{
				// A helpContent with no first child counts as empty, so it may be removed without
				// asking.
				retStatus = true;
				continueChecking = false;
			}

			// 2nd level
			if (continueChecking)
			{
				children = children != null ? children.get(0).getChildren() : null;
				// Exactly one child must sit under the property node; more means the user added
				// content.
				if (children == null || children.size() != 1)
				{
					continueChecking = false;
				}
			}

			// Have we reached the VGroup item ?
			IMXMLItem groupItem = null;
			if (continueChecking)
			{
				groupItem = children != null ? children.get(0) : null;
				if (groupItem == null || !groupItem.isInstanceOf("spark.components.VGroup"))
				{ //$NON-NLS-1$
					continueChecking = false;
				}
			}

			// 3rd level
			if (continueChecking)
			{
				children = groupItem != null ? groupItem.getChildProperty("mxmlContent")
					.getChildren() : null;
				if (children == null || children.size() == 0 || children.get(0) == null)
				{
					continueChecking = false;
				}
			}

			// 4th level
			if (continueChecking)
			{
				children = children != null ? children.get(0).getChildren() : null;
				if (children == null || children.size() != 1)
				{
					continueChecking = false;
				}
			}

			// Have we reached the Label item ?
			IMXMLItem labelItem = null;
			if (continueChecking)
			{
				labelItem = children != null ? children.get(0) : null;
				if (labelItem == null || !labelItem.isInstanceOf("spark.components.Label"))
				{ //$NON-NLS-1$
					continueChecking = false;
				}
			}

			List<? extends IMXMLProperty> properties = null;
			if (continueChecking)
			{
				// Only a component instance has a property list; any other item stops the check.
				properties = labelItem != null && labelItem instanceof IComponentInstance ? ((IComponentInstance)labelItem)
					.getProperties()
					: null;
				if (properties == null || properties.size() != 1)
				{
					continueChecking = false;
				}
			}

			if (continueChecking)
			{
				IMXMLProperty singleProperty = properties != null ? properties.get(0) : null;
				// Both the property name and its text must match the default help string for the
				// content to count as unmodified.
				if (singleProperty != null && singleProperty.getName().getName().equals("text") //$NON-NLS-1$
					&& singleProperty.getStringValue().equals(
						CommonMessages.getString("SparkFormItem.DefaultHelpContentString"))) //$NON-NLS-1$
					retStatus = true;
			}
		}
		return retStatus;
	}

	/**
	 * Builds the same tree that the default check looks for, and only when the item is a FormItem.
	 */
	private static void generateHelpContentForSparkFormItem(IComponentInstance formItem, IDesignModel designModel)
		throws ModelEditException
	{
		if (formItem.isInstanceOf("spark.components.FormItem"))
		{ //$NON-NLS-1$
			// Hardcoded two tag names to write into mxml ...
			XMLName childLabelName = designModel.getNamespaceHelper().getTagForClass("spark.components.Label");
			XMLName childVGroupName = designModel.getNamespaceHelper().getTagForClass("spark.components.VGroup");

			// Create Child nodes for <s:helpContent>
			formItem.newPropertyValue("helpContent", childVGroupName, 2); //$NON-NLS-1$

			// Traverse into the helpContent node...
			List<? extends IMXMLItem> children = formItem.getChildProperty("helpContent").getChildren(); //$NON-NLS-1$

			// Steps from the helpContent property node to its first child's children, where the
			// new VGroup is expected.
			if (children != null && children.size() != 0 && children.get(0) != null)
			{
				children = children.get(0).getChildren();
			}
			IMXMLItem groupItem = children != null && children.size() != 0 ? children.get(0) : null;

			if (groupItem instanceof IComponentInstance)
			{
				// Create Child nodes for <s:mxmlContent>
				((IComponentInstance)groupItem).newPropertyValue("mxmlContent", childLabelName, 2); //$NON-NLS-1$

				// Traverse into the mxmlContent node...
				children = groupItem.getChildProperty("mxmlContent").getChildren(); //$NON-NLS-1$

				// Steps the same way from the mxmlContent node down to the created Label items.
				if (children != null && children.size() != 0 && children.get(0) != null)
				{
					children = children.get(0).getChildren();
				}
				if (children != null)
				{
					// Every component instance found there gets the default help string as its
					// text.
					for (IMXMLItem child : children)
					{
						if (child instanceof IComponentInstance)
						{
							((IComponentInstance)child).setProperty("text", CommonMessages.getString("SparkFormItem.DefaultHelpContentString")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
	}
}
