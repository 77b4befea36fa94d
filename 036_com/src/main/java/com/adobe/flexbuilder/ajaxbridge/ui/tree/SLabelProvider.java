/*
 * Gives each SAbstractNode in the syntactic tree its label and icon. getImage classifies the node
 * with a private set of type codes and then picks a workbench image, a FlexImageDatabase image or
 * a decorated image for that kind. Inherited classes, functions and variables use the IDs declared
 * in AjaxBridgeImages. getText shows the node's name after passing it through
 * AjaxBridge.clearSrcDecorator.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.tree;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.ui.images.AjaxBridgeImages;
import com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationDecorator;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SLabelProvider implements ILabelProvider {
	
	
	/**
	 * Local type codes used only to choose a branch in getImage; their values differ from the
	 * SComparator categories for the same kinds.
	 */
	private static final int FOLDER = 0x01;
	private static final int FOLDER_INHERITED = 0x02;

	private static final int FILE_AS = 0x04;
	private static final int FILE_MXML = 0x08;

	private static final int CLASS = 0x10;
	private static final int CLASS_INHERITED = 0x20;

	private static final int FUNCTION = 0x40;
	private static final int FUNCTION_INHERITED = 0x80;

	private static final int VARIABLE = 0x100;
	private static final int VARIABLE_INHERITED = 0x200;
	
	private ArrayList<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();
	
	public Image getImage(Object element) {
		ISharedImages platformImages = PlatformUI.getWorkbench().getSharedImages();
		
		SAbstractNode el = (SAbstractNode)element;
		// Uses the same test order as SComparator.category, but here inherited classes get their
		// own code. A node of no known kind yields 0 and falls to the default branch, which
		// returns no image.
		int elType = el.isFolder()? (el.isInherited() ? FOLDER_INHERITED : FOLDER) : 
			el.isFile() ? (el.isAS()? FILE_AS : FILE_MXML) :
				el.isClass() ? (el.isInherited() ? CLASS_INHERITED : CLASS) : 
					el.isFunction() ? (el.isInherited() ? FUNCTION_INHERITED : FUNCTION) : 
						el.isVariable() ? (el.isInherited() ? VARIABLE_INHERITED : VARIABLE) : 0;
		
		// A new decorator is created on every call but is used only in the two file cases, where
		// it decorates the base icon using the node's source.
		ActionScriptApplicationDecorator decorator = new ActionScriptApplicationDecorator();
		Image baseImage = null;
		
		switch(elType){
			case FOLDER :
				// Plain folders use the workbench's shared folder icon; every other kind comes
				// from FlexImageDatabase.
				return platformImages.getImage(ISharedImages.IMG_OBJ_FOLDER);
			case FOLDER_INHERITED :
				// Inherited folders show the classes-folder icon instead of the plain folder.
				return FlexImageDatabase.get("/icons/project/obj/classesfolder_obj.gif");
			case FILE_AS :
				baseImage = FlexImageDatabase.get("/icons/project/obj/P_RunnableAs_Sm_N.png");
				return decorator.decorateImage(baseImage, el.getSource());
			case FILE_MXML :
				baseImage = FlexImageDatabase.get("/icons/project/obj/fb_mxml_application_16x16.png");
				return decorator.decorateImage(baseImage, el.getSource());
			case CLASS :
				return FlexImageDatabase.get("class");
			case CLASS_INHERITED :
				return FlexImageDatabase.get(AjaxBridgeImages.ICON_INHERITED_CLASS_ID);
			case FUNCTION :
				return FlexImageDatabase.get("public");
			case FUNCTION_INHERITED :
				return FlexImageDatabase.get(AjaxBridgeImages.ICON_INHERITED_METHOD_ID);
			case VARIABLE :
				return FlexImageDatabase.get("fieldPublic");
			case VARIABLE_INHERITED :
				return FlexImageDatabase.get(AjaxBridgeImages.ICON_INHERITED_FIELD_ID);
                
			default:
				return null;
		}
	}

	public String getText(Object element) {
		SAbstractNode el = (SAbstractNode)element;
		String label = el.getName();
		
		return AjaxBridge.clearSrcDecorator(label);
	}

	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change ever requires a label refresh.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}

	public void addListener(ILabelProviderListener listener) {
		// do nothing
	}

	public void dispose() {
		// do nothing
	}

}
