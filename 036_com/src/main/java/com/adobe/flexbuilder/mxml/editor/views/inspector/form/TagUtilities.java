package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.Collection;

import org.eclipse.ui.PlatformUI;

/**
 * Static helpers that resolve MXML tags and edit layout and controlBarContent through the code
 * model of the active project; every code model access happens under CMFactory's lock.
 */
public class TagUtilities {
	/**
	 * Returns the fully qualified name of the class associated with a tag.
	 * For example, if the tag <Button> is given it returns "mx.controls.Button"
	 * @param tagName The name of the tag we want to get the full qualified class name for.
	 * @return The name of the class as a String, or null if it cannot be found.
	 */
	public static String getClassNameForTag(String tagName) {
		// Acquire the code model lock before accessing it
		synchronized(CMFactory.getLockObject())
		{
			// Runs inside the lock taken here; the lock is taken again in getClassForTag, and Java
			// monitors allow that for the same thread.
			IClassDefinition theClass = getClassForTag(tagName);
			if (theClass != null) {
				return theClass.getQualifiedName();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Returns the class associated with a tag in the active MXML document.
	 * @param tagName The name of the tag we want to get the class for.
	 * @return The class, or null if it cannot be found.
	 */
	public static IClassDefinition getClassForTag(String tagName) {
		// Acquire the code model lock before accessing it
		synchronized(CMFactory.getLockObject())
		{
			// Get the code model for the active project.
			IProject project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
			// Falls back to the active Eclipse project when no editor supplies a code model
			// project; both lookups may still yield null.
			if (project == null) {
				project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
			}
			if (project != null) {
				IFlexDocument currentDoc = EditorUtility.getActiveDocument();
				// Only MXML documents can supply tag context, so any other active document gives
				// null.
				if (currentDoc instanceof MXMLDocument) {
					
					ITagInformationIndex index = (ITagInformationIndex)project.getIndex("tagInfo");
					ITagInformation theInfo = index.getTagInformation(tagName, (MXMLDocument)currentDoc);
					if (theInfo != null) {
						return theInfo.getClassForTag();
					} else {
						return null;
					}
				}
			}		
			
			return null;
		}
	}
	
	/**
	 * Returns true if a tag is derived from a class. For example, if
	 * the tag <code>Button</code> passed in and the <code>baseClass</code> passed in
	 * is <code>mx.core.UIComponent</code>, then the method returns true.
	 * @param tagName The name of the tag.
	 * @param baseClass The base class name that may be derived from for tagName
	 * @return Returns true if the tag is derived from the base class.
	 */
	public static boolean isTagDerivedFrom(String tagName, String baseClass) {
		// A plain string match short-circuits, so a tag named exactly like baseClass counts as
		// derived without touching the code model.
		if (tagName.equals(baseClass)) {
			return true;
		}
		
		// Acquire the code model lock before accessing it
		synchronized(CMFactory.getLockObject())
		{
			// Get the code model for the active project.
			IProject project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
			if (project == null) {
				project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
			}
			
			if (project != null) {
				ITagInformationIndex index = (ITagInformationIndex)project.getIndex("tagInfo");
				IFlexDocument currentDoc = EditorUtility.getActiveDocument();
				// The null check is already implied by instanceof; any non-MXML provider document
				// yields false.
				if (currentDoc != null && currentDoc instanceof IMXMLDataProvider) {
					ITagInformation theInfo = index.getTagInformation(tagName, (IMXMLDataProvider)currentDoc);
					if (theInfo != null && theInfo.getClassForTag() != null) {
						// getClassForTag is called twice; both calls happen under the same lock,
						// so the index is read consistently.
						return theInfo.getClassForTag().isInstanceOf(baseClass, project.getCompilerProject());
					}
				}
			}		
			
			return false;
		}
	}
	
	/**
	 * Returns all the names of Spark layouts for the active project.
	 * @param className The layout base class name.
	 * @return A collection of layout class names.
	 */
	public static Collection<String> getAllDefinedLayouts(String className) {
		IProject curProject = null;
		// Only the project lookup is held under the lock; the layout query below runs after the
		// lock is released.
		synchronized(CMFactory.getLockObject())
		{
			// First, get the code model for the active project.
			curProject = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
			if (curProject == null) {
				curProject = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
			}
		}
		// curProject may still be null here when no project is active.
		return MXMLQueries.getAllSparkLayouts(className, curProject);
	}
	
	/**
	 * Sets the layout property onto the currently selected tag instance in the design editor
	 * based on the <code>value</code> string. If value is a blank string or not a known class,
	 * the layout property is removed. This method is used to interact with the designView to
	 * transfer design changes via the properties view form inspector.
	 * @param fModel The current properties model.
	 * @param value The value of the layout property to use.
	 */
	public static void newLayoutPropertyValue(IPropertiesModel fModel, String value) {
		IDesignModel designModel = fModel.getDesignModel();
		IComponentInstance designItem = (IComponentInstance)fModel.getMySelectedItem();
		try {
			// The whole edit is one batch, closed in finally so a thrown ModelEditException never
			// leaves the batch open.
			designModel.beginEditBatch();
			
			IProject project = null;
			synchronized(CMFactory.getLockObject())
			{
				// Acquire the project.
				project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
				if (project == null) {
					project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
				}
				// With no project neither branch runs, so the batch opens and closes with no
				// change.
				if (project != null) {
					IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
					// The class must resolve in the project's class name index; otherwise the
					// layout property is removed rather than set.
					IClassDefinition theClass = index.getByQualifiedName(value);
					// A value that resolves but is blank or whitespace is treated like an unknown
					// class and removes the property.
					if (theClass != null && !value.trim().equals("")) {
						XMLName xmlName = designModel.getNamespaceHelper().getTagForClass(value);
						if (designItem != null) {
							designItem.newPropertyValue("layout", xmlName, 1);
						}
					} else {
						// Either invalid class, or user set "".
						if (designItem != null) {
							IMXMLProperty prop = designItem.getProperty("layout");
							if (prop != null) {
								prop.remove();
							}
						}
					}
				}
			}
		} catch (ModelEditException e) {
			e.printStackTrace();
		} finally {
			designModel.endEditBatch();
		}
	}
	
	/**
	 * Sets the <code>controlBarContent</code> type onto the currently selected tag instance in the design 
	 * editor based on <code>value</code>. If value is false, the controlBarContent
	 * type is removed; if true and not yet present, it is created.
	 * 
	 * This method is used to interact with the designView to transfer design changes
	 * via the properties view form inspector.
	 * @param fModel the current properties model.
	 * @param value Whether the <code>controlBarContent</code> type should be present.
	 */
	public static void newControlBarContent(IPropertiesModel fModel, boolean value) {
		IDesignModel designModel = fModel.getDesignModel();
		IComponentInstance designItem = (IComponentInstance)fModel.getMySelectedItem();
		// Returns before beginEditBatch, so no empty batch is opened when nothing is selected.
		if (designItem == null) {
			return;
		}
		try {
			designModel.beginEditBatch();
			IProject project = null;
			synchronized(CMFactory.getLockObject())
			{
				// Acquire the project.
				project = EditorUtility.getActiveCodeModelProject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
				if (project == null) {
					project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
				}
				if (project != null) {
					IMXMLProperty prop = designItem.getProperty("controlBarContent"); 
					// false removes an existing property; true creates one array item only when
					// the property is absent, so repeated calls do not add items.
					if (value == false) {
						// User wants to remove it.
						if (prop != null) {
							prop.remove();
						}
					} else {
						// initialize it.
						if (prop == null) {
							IArray array = designItem.getArrayAccessor("controlBarContent");
							array.makeItem();
						}
					}
				}
			}
		} catch (ModelEditException e) {
			e.printStackTrace();
		} finally {
			designModel.endEditBatch();
		}
	}

}
