package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Controller;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.SparkFormItemSkinClassHandler;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLSkinFileContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class used when we want to perform actions on skins.
 */
public class MXMLSkinUtils {

	/**
	 * Method takes the Eclipse Project and the name of the component's class as parameters, returns the IClassDefinition for that component, or null otherwise
	 * 
	 * @param eclipseProject
	 *            the project
	 * @param component
	 *            the qualified class name of the component
	 * @return the IClassDefinition for the component, null if component name is empty or component is null
	 * 
	 */
	public static IClassDefinition getComponentClass(IProject eclipseProject, String component) {
		if (component != null && component.length() > 0) {
			IClassDefinition hostClass = null;

			// Code-model lookups run while holding the shared CMFactory lock, so the index is not
			// read while another thread changes it.
			synchronized (CMFactory.getLockObject()) {
				com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(eclipseProject);
				if (project == null) {
					// A project without a code-model project yields null, the same result as an
					// unknown class name.
					return null;
				}
				IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
				// Null when no class with this qualified name is in the index.
				hostClass = classIndex.getByQualifiedName(component);
			}
			return hostClass;
		} else {
			return null;
		}
	}

	/**
	 * Method takes an IMXMLItem and an IMXMLDesignViewController as parameter and returns the QName of the skin applied on that item, returns
	 * null if no skin applied.
	 * 
	 * @param myItem
	 *            the item
	 * @param myController
	 *            the controller
	 * @return the skin applied on the item, return null if no skin applied
	 * 
	 */
	public static String getAppliedSkin(IMXMLItem myItem, IMXMLDesignViewController myController) {

		if (myItem == null || myController == null) {
			return null; // nothing we can do with this one
		}

		// Only Flex 4 design view controllers can report a runtime skin value, so any other
		// controller yields null.
		if (!(myController instanceof MXMLDesignView4Controller)) {
			return null; // This method only supports Flex 4 design views
		}

		IProject project = EditorUtility.getActiveProject();
		if (project != null) {
			String skinClassName = ""; //$NON-NLS-1$

			// if the item defines a skinClass property, get the value
			IMXMLProperty skinClassProperty = myItem.getChildProperty("skinClass");
			if (skinClassProperty != null) {
				// An explicit skinClass property wins over any default skin.
				skinClassName = skinClassProperty.getValue().toString();
			}

			if ("".equals(skinClassName)) { //$NON-NLS-1$
				// if skinClassName is empty, the component is using its default skin; resolve it at runtime
				String skinClassRuntime = ""; //$NON-NLS-1$
				if (myItem.isInstanceOf("spark.components.WindowedApplication")) { //$NON-NLS-1$
					// WindowedApplication's default skin is hard-coded here
					skinClassRuntime = "<string>spark.skins.spark::WindowedApplicationSkin</string>";
				} else if (myController != null && myController instanceof MXMLDesignView4Controller) {
					// The runtime value comes back wrapped as <string>package::Class</string> and
					// is unwrapped below.
					skinClassRuntime = ((MXMLDesignView4Controller)myController).getSkinClassCurrentValue(myItem);
				}
				if ("".equals(skinClassRuntime)) //$NON-NLS-1$
				{
					return null; // we can't resolve a default skin
				}
				// Takes the text between the tags, e.g.
				// "<string>spark.skins.spark::WindowedApplicationSkin</string>" gives
				// "spark.skins.spark::WindowedApplicationSkin". The value must hold both tags; if
				// either is missing the indices fail.
				skinClassName = skinClassRuntime.substring(skinClassRuntime.indexOf("<string>") + "<string>".length(), //$NON-NLS-1$ //$NON-NLS-2$
					skinClassRuntime.indexOf("</string>")); //$NON-NLS-1$
				if ("".equals(skinClassName)) //$NON-NLS-1$
				{
					return null; // we can't resolve a default skin
				}
				// Turns the ActionScript namespace separator into a dot, e.g.
				// "spark.skins.spark::ButtonSkin" becomes "spark.skins.spark.ButtonSkin".
				skinClassName = skinClassName.replace("::", "."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return skinClassName;
		}

		return null;
	}

	/**
	 * Method takes an IMXMLItem and an IMXMLDesignViewController as parameter and returns the QName of the skin applied on that item, returns
	 * null if no skin applied. However, if the applied skin is not using an MXML skin then it returns null
	 * 
	 * @param myItem
	 *            the item
	 * @param myController
	 *            the controller
	 * @return the skin applied on the item (if an MXML skin) , returns null otherwise
	 * 
	 */
	public static String getAppliedMXMLSkin(IMXMLItem myItem, IMXMLDesignViewController myController) {
		String setSkin = getAppliedSkin(myItem, myController);
		// setSkin is null when no skin resolves, and null is then returned.
		if (setSkin == null) {
			return null;
		}
		IPath skinPath = ModelUtils.getSkinSourceFilePath(EditorUtility.getActiveProject(), setSkin);
		// Only skins whose source file has the .mxml extension count; a compiled or ActionScript
		// skin yields null.
		if (skinPath != null && "mxml".equals(skinPath.getFileExtension())) { //$NON-NLS-1$
			return setSkin;
		}

		return null;
	}

	/**
	 * Method takes the Eclipse Project and the IMXMLItem as parameter and returns the class name of the skin applied on that item, returns
	 * null if no skin applied.
	 * 
	 * @param project
	 *            the project
	 * @param myItem
	 *            the component we're looking for the skin
	 * @return the skin class applied to the item, or its default skin class if none is set. Returns null if there is no skin
	 * 
	 */
	public static String getAppliedSkin(IProject project, IMXMLItem myItem) {
		if (myItem == null) {
			return null;
		}

		String skinClassName = null;
		if (project != null) {
			IMXMLProperty skinClassProperty = myItem.getChildProperty("skinClass"); //$NON-NLS-1$

			// With no skinClass property, the default skin is found by resolving the tag to its
			// class and asking the skin generator.
			if (skinClassProperty == null) {
				// no skinClass set: look up the default skin for the tag's class
				synchronized (CMFactory.getLockObject()) {

					IFlexDocument document = EditorUtility.getActiveDocument();
					com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(
						EditorUtility.getActiveProject());
					ITagInformationIndex tagIndex = cmProject != null ? (ITagInformationIndex)cmProject.getIndex("tagInfo") : null; //$NON-NLS-1$
					if (tagIndex != null) {
						ITagInformation tagInfo = tagIndex.getTagInformation(myItem.getName().toCompilerName(),
							document instanceof IMXMLDataProvider ? (IMXMLDataProvider)document : new DefaultMXMLProvider(cmProject));
						IClassDefinition tagClass = tagInfo != null ? tagInfo.getClassForTag() : null;
						if (tagClass == null) {
							return null;
						}

						IMXMLSkinFileContentGenerator skinGenerator = MXMLFileContentGeneratorFactory.newMXMLSkinGenerator();
						skinGenerator.setProject(project);
						skinGenerator.setHostComponent(tagClass.getQualifiedName());
						// The generator is used only to query skins, so no skin is copied and
						// style code is kept.
						skinGenerator.setSkinClassToCopy(null);
						skinGenerator.setStripActionScriptStyleCode(false);

						String defaultSkinClass = skinGenerator.getDefaultSkinClassForHostComponent();
						// Stays null when the host component has no default skin.
						if (defaultSkinClass != null) {
							skinClassName = defaultSkinClass;
						}
					}
				}
			} else {
				skinClassName = skinClassProperty.getValue().toString();
			}
		}

		return skinClassName;
	}

	/**
	 * Method takes the dialog title and message error in the form of string variables as arguments and creates a dialog for error message
	 * 
	 * @param title
	 *            The title for the dialog
	 * @param message
	 *            the message for the dialog
	 */
	public static void showSkinErrorMessage(String title, String message) {
		Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog.openWarning(shell, title, message);
	}

	/**
	 * Method references the CodeModel to find out who' the host component of the MXMLItem passed in.
	 * 
	 * @param myItem
	 *            the component we're interested
	 * @return host component of the item
	 * 
	 */
	public static String getHostComponent(IMXMLItem myItem) {
		if (myItem != null) {
			String hostCompName = ""; //$NON-NLS-1$
			synchronized (CMFactory.getLockObject()) {
				// Get Code model information about the active project/document
				com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(
					EditorUtility.getActiveProject());
				IFlexDocument activeDocument = EditorUtility.getActiveDocument();

				if (project != null && activeDocument != null) {
					// Get host component qualified name using a MXMLOffsetInformation
					// object and the definition (IDefinition) for this object.
					MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation(myItem.getOffset() + 1, (IMXMLDataProvider)activeDocument);
					IDefinition iDef = offsetInfo.getDefinition(project);
					if (iDef != null) {
						hostCompName = iDef.getQualifiedName();
					}
				}
			}
			// Empty string, not null, when no project, document or definition is found; null is
			// returned only for a null item.
			return hostCompName;
		} else {
			return null;
		}
	}

	/**
	 * Get the host component for the MXML item at the given offset
	 * 
	 * @param offset
	 *            the offset
	 * @return the host component
	 * 
	 */
	public static String getHostComponentForOffset(int offset) {
		String hostCompName = ""; //$NON-NLS-1$
		synchronized (CMFactory.getLockObject()) {
			// Get Code model information about the active project/document
			com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(EditorUtility.getActiveProject());
			IFlexDocument activeDocument = EditorUtility.getActiveDocument();

			if (project != null && activeDocument != null) {
				// Get host component qualified name using a MXMLOffsetInformation
				// object and the definition (IDefinition) for this object.
				MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation(offset, (IMXMLDataProvider)activeDocument);
				IDefinition iDef = offsetInfo.getDefinition(project);
				if (iDef != null) {
					hostCompName = iDef.getQualifiedName();
				}
			}
		}
		// Empty string when nothing resolves.
		return hostCompName;
	}

	/**
	 * Method takes the skin file and MXMLCodeEditor as parameters and inserts the skin class name at the caret in code view
	 * 
	 * @param skinFile
	 *            the skin file
	 * @param codeEditor
	 *            the code editor
	 * 
	 */
	public static void setCodeProperty(IFile skinFile, MXMLCodeEditor codeEditor) {
		if (codeEditor == null) {
			return;
		}
		// Set the skinClass property, based on where the caret is in code view.
		int offset = codeEditor.getInsertionPointOffset();
		// -1 means there is no valid insertion point in code view.
		if (offset == -1) {
			return;
		}

		boolean bCanWrite = false;

		// Nothing is inserted when the editor refuses editing.
		bCanWrite = codeEditor.enableEditing();
		if (bCanWrite) {
			String skinClassAttrValue = null;

			String fSkinName = getSkinClassQName(skinFile);
			if (fSkinName == null) {
				return;
			}
			skinClassAttrValue = fSkinName;

			try {
				IDocument document = codeEditor.getCurrentActiveDocument();

				ITypedRegion myRegion = document.getPartition(offset);
				String attributeString = skinClassAttrValue;
				// Outside partition type "aq" a closing double quote is appended after the class
				// name. The test compares strings with != (identity), not equals().
				if (myRegion.getType() != "aq") { //$NON-NLS-1$
					attributeString += "\""; //$NON-NLS-1$
				}

				// Wrap the insertion in a rewrite session when the document supports it
				if (codeEditor.getDocumentProvider().getDocument(null) instanceof IDocumentExtension4) {
					IDocumentExtension4 rewriteDocument = (IDocumentExtension4)document;
					DocumentRewriteSession session = rewriteDocument.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
					// A zero-length replace at offset inserts the text without removing anything.
					document.replace(offset, 0, attributeString);
					rewriteDocument.stopRewriteSession(session);
				} else {
					document.replace(offset, 0, attributeString);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method takes a skinFile as parameter and sets the skinClass property for the currently selected components to use the class and file
	 * selected
	 * 
	 * @param skinFile
	 *            the skin file
	 * @param currentSelectedItem
	 *            the current selected item
	 * 
	 */
	public static void setSkinClassPropertyForItem(IFile skinFile, IMXMLItem currentSelectedItem) {
		String skinClassAttrValue = null;
		if (currentSelectedItem instanceof IComponentInstance) {
			IComponentInstance compItem = (IComponentInstance)currentSelectedItem;
			IMXMLModel model = compItem.getModel();
			if (model == null) {
				return;
			}

			// With states, the property is set on the base item so it applies to the base state
			// rather than to a state override.
			if (compItem instanceof IStatefulComponentInstance) {
				IStatefulMXMLModel statefulModel = ((IStatefulComponentInstance)compItem).getModel();
				IBaseMXMLItem baseItem = statefulModel.getBaseItem(compItem);
				if (baseItem instanceof IComponentInstance) {
					compItem = (IComponentInstance)baseItem;
				}
			}

			// Set the skinClass property...
			try {

				String fSkinName = getSkinClassQName(skinFile);
				if (fSkinName != null) {
					skinClassAttrValue = fSkinName;
				}

				// Batch is closed in the finally block, so it is ended even when setProperty
				// throws.
				model.beginEditBatch();

				boolean normalHandlingNeeed = true;
				// Spark FormItem skin changes go to a dedicated handler first; the plain
				// setProperty runs only when the handler reports that it did not handle the
				// change.
				if (currentSelectedItem.isInstanceOf("spark.components.FormItem")){ //$NON-NLS-1$
					List<IMXMLItem> selectedItems = new ArrayList<IMXMLItem>();
					selectedItems.add(currentSelectedItem);
					if (SparkFormItemSkinClassHandler.handleSparkFormItemSkinClassChange(skinClassAttrValue,selectedItems,null,false)){ 
						normalHandlingNeeed = false;
					}
					
				}
				
				if (normalHandlingNeeed){
					// skinClassAttrValue may be null when the skin file has no class definition.
					compItem.setProperty("skinClass", skinClassAttrValue); //$NON-NLS-1$
				}
			} catch (ModelEditException e) {
				e.printStackTrace();
			} finally {
				model.endEditBatch();
			}

		}
	}

	// get FQN for the skin class contained in the skin file selected
	private static String getSkinClassQName(IFile skinFile) {
		com.adobe.flexbuilder.codemodel.project.IProject project = null;
		synchronized (CMFactory.getLockObject()) {
			// The code-model project is looked up from the active editor file, not from skinFile's
			// own project.
			project = CMFactory.getManager().getProjectForFile(EditorUtility.getActiveFilePath());
			if (project != null) {
				IFileNode file = project.findFileNodeInProject(skinFile.getLocation());
				if (file != null) {
					IDefinition[] allTopLevelDefinitions = file.getTopLevelDefinitions(false, false);
					IDefinition definition = null;

					for (int j = 0; j < allTopLevelDefinitions.length; j++) {
						definition = allTopLevelDefinitions[j];
						// The first top-level class in the file is taken as the skin class; null
						// if there is none.
						if (definition instanceof IClassDefinition) {
							return definition.getQualifiedName();
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Method takes the cursor offset as parameter and returns the list of classes that can be applied as skins to the component under the
	 * cursor
	 * 
	 * @param offset
	 *            the offset in the active editor
	 * @return the list of skin classes valid for the component at that offset
	 * 
	 */
	public static List<IClassDefinition> getSkinClassesList(int offset) {

		List<IClassDefinition> skinClasses = null;

		synchronized (CMFactory.getLockObject()) {
			// Get Code model information about the active project/document
			IFlexDocument activeDocument = EditorUtility.getActiveDocument();

			if (activeDocument != null) {
				com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectForDocument(activeDocument);
				IProject eclipseProject = activeDocument.getIFile().getProject();

				if (project != null && activeDocument instanceof IMXMLDataProvider) {

					// resolve the host component at the given offset
					MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation(offset + 1, (IMXMLDataProvider)activeDocument);
					IDefinition iDef = offsetInfo.getDefinition(project);
					String fName = ""; //$NON-NLS-1$

					if (iDef != null) {
						fName = iDef.getQualifiedName();

						IMXMLSkinFileContentGenerator skinGenerator = MXMLFileContentGeneratorFactory.newMXMLSkinGenerator();
						skinGenerator.setProject(eclipseProject);
						skinGenerator.setHostComponent(fName);
						skinGenerator.setSkinClassToCopy(null);
						skinGenerator.setStripActionScriptStyleCode(false);

						// Null when there is no document, project or definition at the offset.
						skinClasses = skinGenerator.getAllSkinClassesForHostComponent();
					}
				}
			}
		}
		return skinClasses;
	}

	/**
	 * Return the list of skin classes for the given host component.
	 * 
	 * @param fName
	 *            the host component name
	 * @return the skin classes
	 */
	public static List<IClassDefinition> getSkinClassesList(String fName) {

		List<IClassDefinition> skinClasses = null;

		synchronized (CMFactory.getLockObject()) {
			// Get Code model information about the active project/document
			IFlexDocument activeDocument = EditorUtility.getActiveDocument();

			if (activeDocument != null) {
				com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectForDocument(activeDocument);
				IProject eclipseProject = activeDocument.getIFile().getProject();

				if (project != null && activeDocument instanceof IMXMLDataProvider) {
					IMXMLSkinFileContentGenerator skinGenerator = MXMLFileContentGeneratorFactory.newMXMLSkinGenerator();
					skinGenerator.setProject(eclipseProject);
					skinGenerator.setHostComponent(fName);
					skinGenerator.setSkinClassToCopy(null);
					skinGenerator.setStripActionScriptStyleCode(false);

					// Null when there is no active MXML document or code-model project.
					skinClasses = skinGenerator.getAllSkinClassesForHostComponent();
				}
			}
		}
		return skinClasses;
	}

}
