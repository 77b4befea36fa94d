/*
 * Property button that creates or edits a Flash component for the selected design item, depending
 * on whether the item's tag is one of the two placeholder tags. The current design-model position
 * supplies the tag, which drives the button label, the launch mode, the SWC lookup and the derived
 * FLA path. A click builds and runs a ComponentEditInFlashAction. For placeholders, the class name
 * the action returns becomes the item's id, and the property then registers with
 * FlashLaunchAndEdit for the Flash document's source path. handleFlashResponse refreshes the
 * design view on success.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashDocument;
import com.adobe.flexide.externaleditors.actions.ComponentEditInFlashAction;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ComponentFlashProperty extends FlashProperty
{
	/**
	 * Refreshes the design view once Flash reports success.
	 */
	public void handleFlashResponse(int errorCode, String message)
	{
		// Only an error code of 0 with a live editor triggers a refresh. asyncExec posts it to run
		// later on the display's UI thread.
		if (errorCode == 0 && fModel.getEditor() != null)
		{
			fModel.getEditor().getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					ComponentFlashProperty.this.fModel.getEditor().getDesignEditorPart().refreshDesignView();
				}
			});
		}
	}

	public ComponentFlashProperty(String inId, String inPropertyName)
	{
		super(inId, inPropertyName);
	}


	protected String getClassName()
	{
		// get the class name from the tag of the current design item
		IDesignModel.IModelPosition pos = this.getCurrentModelPosition();
        // Yields the local tag name of the current item, not a qualified class name, or null when
        // the design model has no current position.
        String psItemType = null;
        if( pos != null) {
            IDesignItem item = pos.item();
            psItemType = item.getName().getName();
        }
        return psItemType;
	}

	protected void updateButtonText(String inNewValue)
	{
		String itemName = this.getClassName();
		// Placeholders always get the create label. Other items get the edit label only when their
		// Flash type is 1 or 2; any other type leaves the existing text as it is.
		if (itemName.equals("FlashComponentPlaceholder") || itemName.equals("FlashContainerPlaceholder")) {
			fButton.setText(Messages.getString("FlashProperty.CreateInFlash"));
		} else {
			int type = FlashLaunchAndEdit.getInstance().getFlashTypeForComponentInstance((IComponentInstance)fModel.getMySelectedItem());
			if( type == 1 || type == 2 ) {
				fButton.setText(Messages.getString("FlashProperty.EditInFlash"));
			}
		}
	}

	protected String getFLAFileFromSWCFile(String swcFileNameForComponent)
	{
		// Keeps the text after the last slash, drops the final four characters and appends ".fla".
		// For example, "/lib/Gauge.swc" gives "Gauge.fla".
		return swcFileNameForComponent.substring(swcFileNameForComponent.lastIndexOf("/")+1, swcFileNameForComponent.length()-4) + ".fla";
	}
	
	/**
	 * Returns the SWC file associated for the component selected in the Design Editor
	 */
	protected String getSWCFileForSelectedComponent()
	{
		String swcFilePath = null;
		// Acquire the code model lock before accessing it
		synchronized(CMFactory.getLockObject())
		{
			IProject codeModel = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),false);
			if (codeModel == null) {
				// Fall back to the code model of the active Eclipse project.
				codeModel = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
			}
			IFlexDocument doc = EditorUtility.getActiveDocument();
			ITagInformationIndex index = (ITagInformationIndex)codeModel.getIndex("tagInfo");
			XMLName xmlTag = this.getXMLName();
			IMXMLDataProvider provider = null;
			// The active document serves as the MXML data provider when it is one; otherwise a
			// default provider over the project is used.
			if (doc instanceof IMXMLDataProvider) {
				provider = (IMXMLDataProvider)doc;
			} else {
				provider = new DefaultMXMLProvider(codeModel);
			}
			// The design tag's namespace and name are rebuilt as a compiler XMLName and resolved
			// through the tag index while the code model lock is held.
			ITagInformation info = index.getTagInformation(new org.apache.flex.compiler.common.XMLName(xmlTag.getXmlNamespace(), xmlTag.getName()), provider);
			IClassDefinition aClass = info.getClassForTag();
			// The result is the path of the file containing the tag's class definition. The click
			// handler uses it both to derive the FLA name and to give it to the action.
			swcFilePath = aClass.getContainingFilePath();
		}

		return swcFilePath;
	}

	protected IDesignModel.IModelPosition getCurrentModelPosition()
	{
		IDesignModel model = this.fModel.getDesignModel();
		IDesignModel.IModelPosition pos = null;
		try
		{
			// A ModelEditException here is printed and leaves pos null, which callers treat as
			// having no current item.
			pos = model.getCurrentPosition();
		}
		catch (ModelEditException itlException) {
			itlException.printStackTrace();
		}
		return pos;
	}
	
	protected XMLName getXMLName()
	{
		IDesignModel.IModelPosition pos = this.getCurrentModelPosition();
        XMLName tagName = null;
        if( pos != null) {
            IDesignItem item = pos.item();
            tagName = item.getName();
        }
        return tagName;
	}

	protected void createControl(Composite inParent)
	{
		super.createControl(inParent);
		
		final Shell aparentShell = inParent.getShell();
		fButton.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event event) {
				
				IActionScriptProject project =  EditorUtility.getActiveActionScriptOrFlexProject();
				if (project == null) return;
				
				try {
					String className = getClassName();
					IPath flaFileAbs = null;
					// Only non-placeholder items look up an existing FLA; for placeholders
					// flaFileAbs stays null.
					if (!"FlashComponentPlaceholder".equals(className) && 
							!"FlashContainerPlaceholder".equals(className)) {
						// EDIT mode
						IFlexDocument doc = EditorUtility.getActiveDocument();
						// The FLA name is resolved against an assets folder two levels above the
						// document. A document at /proj/src/Main.mxml gives /proj/assets as the
						// base.
						flaFileAbs = PathUtils.relativeToAbsolute(new Path(getFLAFileFromSWCFile(getSWCFileForSelectedComponent())),
								new Path(doc.getIFile().getLocation().removeLastSegments(2).toString()+"/assets"));
					}
					
		            // Get width and height of the component
		            float w = 151;
		            // 151 is used for each dimension unless its attribute holds a non-empty,
		            // non-percentage value. For example, "200" gives 200, while "50%" keeps 151. A
		            // value Float cannot parse throws, and the catch below logs it.
		            float h = 151;
		            AttributeItem wattrItem = getAttributeItem("width");
		            AttributeItem hattrItem = getAttributeItem("height");
		            if (wattrItem != null && wattrItem.getStringValue() !=null && wattrItem.getStringValue().length() > 0 && !wattrItem.getStringValue().trim().endsWith("%")) {
		            	w = Float.valueOf(wattrItem.getStringValue());
		            }
		            if (hattrItem != null && hattrItem.getStringValue() !=null && hattrItem.getStringValue().length() > 0 && !hattrItem.getStringValue().trim().endsWith("%")) {
		            	h = Float.valueOf(hattrItem.getStringValue());
		            }

					ComponentEditInFlashAction action = null;
					if ("FlashComponentPlaceholder".equals(className)) {
						// The third constructor argument is 1 for a component placeholder, 2 for a
						// container placeholder and 3 for any other tag.
						action = new ComponentEditInFlashAction(aparentShell, flaFileAbs, 1);
					} else if ("FlashContainerPlaceholder".equals(className)) {
						action = new ComponentEditInFlashAction(aparentShell, flaFileAbs, 2);
					} else {
						action = new ComponentEditInFlashAction(aparentShell, flaFileAbs, 3);
					}
					action.setClassName(className);
					// The int cast truncates fractional sizes, so 120.7 becomes 120.
					action.setSize((int)w,(int)h);
					action.setSwcFileName(getSWCFileForSelectedComponent());
					action.run();
					Exception e = action.getException();
					// If the action recorded an exception, the click ends without setting an id or
					// registering a listener.
					if (e != null) {
						return;
					} else {
						
						// Use the class name returned from Flash as the placeholder's id
						if (action.getClassName() != null && ("FlashComponentPlaceholder".equals(className) ||
								"FlashContainerPlaceholder".equals(className)))
						{	
							setPropertyOnSelectedPlaceholderComponent("id",action.getClassName());
						}
					}
					
					IFlashDocument flashDoc = action.getFlashDocument();
					if (flashDoc != null ) {
						// Registers this property with FlashLaunchAndEdit under the Flash
						// document's source path.
						FlashLaunchAndEdit.getInstance().registerFlashListener(flashDoc.getSourceFilePath(), ComponentFlashProperty.this );
					}
				}
				catch (Exception inException)
				{
					// Any failure in the sequence, including lookup or number-format errors, is
					// logged instead of propagating into the SWT event handler.
					MXMLPlugin.log("Error launching Flash", inException);
				}
				
			}
			
		});
	}
	
	/**
	 * Helper method to set a property on a placeholder component. For example,
	 * if given <code>&ltfx:FlashComponentPlaceholder></code> and
	 * if a property name = "desiredProperty" and propertyValue = "42", the method
	 * will generates a XML code of the form <code>&ltfx:FlashComponentPlaceholder desiredProperty='42'/></code>.
	 * @param propertyName The name of the property to set.
	 * @param propertyValue The value of the property to set.
	 */
	private void setPropertyOnSelectedPlaceholderComponent(String propertyName, String propertyValue) {
		IDesignModel designModel = fModel.getDesignModel();
		IDesignModel.IModelPosition pos = null;
		try
		{
			pos = designModel.getCurrentPosition(); // The model 'caret' is here when modifying.
			IDesignItem dItem = pos.item();
			// The selection is built from the item at the current position. The property is set
			// only when the selection holds exactly one element, which is cast to a component
			// instance.
			DesignModelSelection sel = new DesignModelSelection(dItem, true);
			Object[] ar = sel.toArray();
			if (ar.length != 1) {
				return;
			} else {
				IComponentInstance comp = (IComponentInstance)ar[0];
				designModel.beginEditBatch();
				comp.setProperty(propertyName,propertyValue);
			}
		}
		catch (ModelEditException inException)
		{
			// Read-only failures end the call silently; other failures are logged with their
			// reason.
			if (!inException.isReadOnly())
			{
				MXMLPlugin.log(inException.getReason(), inException);
			}
			
			return;
		}
        finally
        {
            designModel.endEditBatch();
        }
	    
	}
}
