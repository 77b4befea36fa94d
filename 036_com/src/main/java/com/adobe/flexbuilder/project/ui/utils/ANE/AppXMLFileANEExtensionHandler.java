/*
 * Adds, removes, lists and replaces the extensionID entries under the extensions element of a
 * project's AIR application descriptor. Each entry point first calls getAppXMLCreator, which finds
 * the descriptor and returns null when it is missing or read-only. The caller then edits the
 * creator's DOM model in memory and calls create to save it. Adding and deleting save only when
 * something changed. removeAllExtensionIds and retainExtensionIds always save, passing null for
 * the progress service and shell, while the other two pass the workbench's.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IAPPXMLCreatorListener;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppXMLFileANEExtensionHandler
{
	private static final String EXTENSIONS_TAG_NAME = "extensions";
	
	private static final String EXTENSIONID_TAG_NAME = "extensionID";
	
	
	/**
	 * Uses the Flex SDK from the project's settings and delegates to the private overload, which
	 * does the lookup, the edit and the save.
	 */
	public static void addToAppXmlFile(IAIRBasedProject project, ArrayList<String> extensionIdsToBeAdded, IAPPXMLCreatorListener appXMLListener)
	{
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		addToAppXmlFile(project, extensionIdsToBeAdded, sdk, appXMLListener);
	}
	
	/**
	 * The result can be null when the resolved resource has no local location, and
	 * getAppXMLCreator then has no source path to derive the descriptor path from.
	 */
	public static IPath getMainFilePath(IAIRBasedProject project)
	{
		// Resolve the main application path against the main source container
		// to get the full location used by the AppXMLCreator constructor.
		return project.getMainSourceContainer().getFile(new Path(getMainFileName(project))).getLocation();
	}
	
	/**
	 * Reads the main application path from a settings clone and returns it in the OS-specific
	 * form, so it can be resolved against the source container.
	 */
	public static String getMainFileName(IActionScriptProject project)
	{
		IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
		return settings.getMainApplicationPath().toOSString();
	}
	
	
	/**
	 * Returns without doing anything when no writable descriptor exists. The descriptor is saved
	 * only if addToAppXMLModel appended at least one id. A CoreException from saving is logged and
	 * not rethrown.
	 */
	private static void addToAppXmlFile(IAIRBasedProject project, ArrayList<String> extensionIdsToBeAdded, IFlexSDK sdk, IAPPXMLCreatorListener appXMLListener)
	{
		boolean writeNeeded = false;
		
		
		AppXMLCreator appXMLCreator  = getAppXMLCreator(project, sdk, null, appXMLListener);		
		if(appXMLCreator == null){
			return;
		}	
		
		ApplicationXMLModel model = appXMLCreator.getModel();
		
		writeNeeded = addToAppXMLModel(model, extensionIdsToBeAdded);
		
		try
		{
			if (writeNeeded)
			{
				appXMLCreator.create(PlatformUI.getWorkbench().getProgressService(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			}
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml wizard", e);
		}
	}
	
	
	
	/**
	 * Gets or creates the extensions element and gathers the text of its element children as
	 * existing ids. It then appends one extensionID element for each new, non-empty id and returns
	 * true if any was appended. Example: existing {a} and input [a, b, b, ""] give notPresentIds
	 * [b, ""], so only b is appended and the result is true. The extensions element can be created
	 * even when the result is false.
	 */
	public static boolean addToAppXMLModel(IApplicationXMLModelWriter modelWriter,  ArrayList<String> extensionIdsToBeAdded)
	{
		boolean writeNeeded = false;
		
		Element rootElement = modelWriter.getRootElement();
		Element extensionsElement = modelWriter.getOrCreateTag(rootElement, EXTENSIONS_TAG_NAME);
		
		NodeList extensionIdNodes = extensionsElement.getChildNodes();			
		int extensionIdCount = extensionIdNodes.getLength();
		
		ArrayList<String> existingIds = new ArrayList<String>();
		
		Element extensionIdNode;
		
		for (int index = 0; index < extensionIdCount; index++)
		{
			// Skips non-element children such as whitespace text nodes, so that only real entries
			// count as ids.
			if (extensionIdNodes.item(index) instanceof Element)
			{
				extensionIdNode = (Element) extensionIdNodes.item(index);
				existingIds.add(extensionIdNode.getTextContent());
			}
		}
		
		//If the ane id passed in parameter is already present in the application descriptor file
		// then the ANE id is not added again. writeNeeded stays false. If IDs are not
		// present in the application descriptor file writeNeeded is set to true.
		Document document = modelWriter.getDocument();
		
		ArrayList<String> notPresentIds = getNotPresentExtensionIds(extensionIdsToBeAdded, existingIds);

		Element newElem;
		for(String toAddId : notPresentIds)
		{
			if ((toAddId != null) && (toAddId.length() != 0))
			{
				newElem = document.createElement(EXTENSIONID_TAG_NAME);
				newElem.setTextContent(toAddId);
				extensionsElement.appendChild(newElem);
				writeNeeded = true;
			}
		}
		return writeNeeded;
	}
	
	
	/**
	 * Keeps the first occurrence of each input id in input order and drops ids that already exist
	 * or repeat earlier in the input. Both checks use equals through contains.
	 */
	private static ArrayList<String> getNotPresentExtensionIds(ArrayList<String> extensionIdsToBeAdded, ArrayList<String> existingIds)
	{
		ArrayList<String> notPresentIds = new ArrayList<String>();
		for (String passedId : extensionIdsToBeAdded)
		{
			if (!existingIds.contains(passedId) && !notPresentIds.contains(passedId))
			{
				notPresentIds.add(passedId);
			}
		}
		return notPresentIds;
	}
	
	/**
	 * Uses the given appXml file when it has a location; otherwise the descriptor path is derived
	 * from the main application path. A null return means there is nothing to edit.
	 */
	private static AppXMLCreator getAppXMLCreator(IAIRBasedProject project, IFlexSDK sdk, IFile appXml, IAPPXMLCreatorListener appXMLListener)
	{		
		boolean appXmlExists = false;
		AppXMLCreator appXMLCreator = null;
		IPath appPath = getMainFilePath(project);
		IPath appXmlPath = (appXml != null) ? appXml.getLocation() : null;
		if(appXmlPath == null && appPath != null)
		{
			appXmlPath = ApolloProjectCore.getSourceApplicationXmlPath(appPath);
		}
							
		appXmlExists = (appXmlPath != null) ? appXmlPath.toFile().exists() : false;
		
		if (!appXmlExists)
		{
			// The listener is attached to the project only when the descriptor does not exist, not
			// when it is merely read-only.
			if (appXMLListener != null)
				project.addAPPXMLCreatorListener(appXMLListener);
			return null;
		}
		else
		{			
			if (appXmlPath != null && (!appXmlPath.toFile().canWrite()))
			{
				return null;
			}
			//Calling create on the AppXMLCreator writes the application descriptor xml file.
			appXMLCreator = new AppXMLCreator(appXmlPath, appPath.toOSString(), sdk);
			
			return appXMLCreator;
		}
	}
	
	
	/**
	 * For each non-null id, the method scans the children until the first element whose text
	 * equals the id and removes that element, so at most one entry is removed per id in a pass. If
	 * no element children remain afterwards, the extensions element itself is removed. The file is
	 * saved only when idRemovedCount is above zero.
	 */
	public static void deleteFromAppXMLFile(IAIRBasedProject project, ArrayList<String> extensionIdsToRemove, IAPPXMLCreatorListener appXMLListener)
	{			
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		
		AppXMLCreator appXMLCreator  = getAppXMLCreator(project, sdk, null, appXMLListener);
		if(appXMLCreator == null){
			return;
		}
		
		ApplicationXMLModel model = appXMLCreator.getModel();		

		Element rootElement = model.getRootElement();
		
		Element extensionsElement = model.getTag(rootElement, EXTENSIONS_TAG_NAME);
		
		int idRemovedCount = 0;
		
		if(extensionsElement != null)
		{										
			
			NodeList extensionIdNodes = extensionsElement.getChildNodes();			
			int extensionIdCount = extensionIdNodes.getLength();
			
			Element extensionIdNode = null;
			int actualElementCount = 0;
			
			for(String extensionIdToRemove : extensionIdsToRemove)
			{
				if(extensionIdToRemove != null)
				{
					boolean elementFound = false;
					for (int index = 0; (index < extensionIdCount) && !elementFound; index++)
					{
						if (extensionIdNodes.item(index) instanceof Element)
						{
							actualElementCount++;
							extensionIdNode = (Element) extensionIdNodes.item(index);
							if(extensionIdNode != null)
							{
								String id = extensionIdNode.getTextContent();
								if(id != null && extensionIdToRemove.equals(id))
								{
									elementFound = true;
								}
							}
						}
						
						if(elementFound && extensionIdNode != null)
						{
							extensionsElement.removeChild(extensionIdNode);
							idRemovedCount++;
						}
					}
				}
			}		
			
			//Lets check if there are more childNodes of extensionsElement (<extensions/> tag)
			// If not childnode is found, we should not write the <extensions/> tag again to the
			// application-descriptor file.
			extensionIdNodes = extensionsElement.getChildNodes();
			boolean childPresent = false;
			extensionIdCount = (extensionIdNodes != null) ? extensionIdNodes.getLength() : 0;
			// Stops at the first element child. Text-only children do not count as content, so an
			// extensions element that holds only whitespace is removed.
			for (int index = 0; (index < extensionIdCount) && !childPresent; index++)
			{
				if (extensionIdNodes.item(index) instanceof Element)
				{
					childPresent= true;
				}
			}
			if(!childPresent)
			{
				rootElement.removeChild(extensionsElement);
			}
			
		}
		try
		{
			if (idRemovedCount > 0)
			{
				appXMLCreator.create(PlatformUI.getWorkbench().getProgressService(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			}
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml wizard", e);
		}
	}
	
	
	/**
	 * Returns null when the project has no main application or its file does not exist. Otherwise
	 * it asks the project for the AIR version using the main application's source-relative path.
	 */
	public static Version getAIRVerion(IAIRBasedProject project)
	{
		IFile appFile = project.getMainApplication();
		if (appFile != null && appFile.exists())
		{
			IPath relativePath = project.makeSourceRelativePath(appFile);
			return project.getAirVersion(relativePath);
		}
		return null;
	}
	
	
	/**
	 * Returns the text of every element child of extensions, in document order. The result is null
	 * both when the descriptor is unavailable and when it lists no ids, so callers cannot tell
	 * these cases apart. The project must be an IAIRBasedProject, or the cast throws
	 * ClassCastException.
	 */
	public static String[] getCurrentlyPresentIds(IActionScriptProject project, IFile appXML)
	{	
		ArrayList<String> currentExtensionIds = new ArrayList<String>();
		
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		
		AppXMLCreator appXMLCreator  = getAppXMLCreator((IAIRBasedProject)project, sdk, appXML, null);
		if(appXMLCreator == null){
			return null;
		}
		
		ApplicationXMLModel model = appXMLCreator.getModel();
		
		if (model != null)
		{
			Element rootElement = model.getRootElement();
			
			Element extensionsElement = model.getTag(rootElement, EXTENSIONS_TAG_NAME);
			
			String id;
			
			
			if(extensionsElement != null)
			{
					
				NodeList extensionIdNodes = extensionsElement.getChildNodes();			
				int extensionIdCount = extensionIdNodes.getLength();
				
				Element extensionIdNode = null;
				
				for (int index = 0; index < extensionIdCount; index++)
				{
					if (extensionIdNodes.item(index) instanceof Element)
					{
						extensionIdNode = (Element) extensionIdNodes.item(index);
						id = extensionIdNode.getTextContent();
						
						currentExtensionIds.add(id);
					}
				}
			}
		}	
		
		if(currentExtensionIds.size() != 0)
		{	
			return currentExtensionIds.toArray(new String[0]);
		}
		
		return null;
	}
	
	/**
	 * Removes the whole extensions element, if present, and then always saves, even when nothing
	 * changed.
	 */
	public static void removeAllExtensionIds(IActionScriptProject project, IFile appXml){
		
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		AppXMLCreator appXMLCreator  = getAppXMLCreator((IAIRBasedProject)project,
				sdk, appXml, null);
		if(appXMLCreator == null){
			return;
		}
		ApplicationXMLModel model = appXMLCreator.getModel();
		Element rootElement = model.getRootElement();
		Element extensionsElement = model.getTag(rootElement, EXTENSIONS_TAG_NAME);
		
		if(extensionsElement != null){
			rootElement.removeChild(extensionsElement);
		}
		
		try
		{
			appXMLCreator.create(null, null);
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml modification while pacakging", e);
		}
	}
	
	
	/**
	 * Replaces the descriptor's ids with exactly aneIdsNeededPackage, in array order, without
	 * removing duplicates or skipping empty values. A null or empty array leaves no extensions
	 * element at all. The file is always saved.
	 */
	public static void retainExtensionIds(IActionScriptProject project, IFile appXml, String[] aneIdsNeededPackage){
		
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		AppXMLCreator appXMLCreator  = getAppXMLCreator((IAIRBasedProject)project,
				sdk, appXml, null);
		if(appXMLCreator == null){
			return;
		}
		ApplicationXMLModel model = appXMLCreator.getModel();
		Element rootElement = model.getRootElement();
		Element extensionsElement = model.getTag(rootElement, EXTENSIONS_TAG_NAME);
		
		if(extensionsElement != null){
			rootElement.removeChild(extensionsElement);
		}
		
		
		if(aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0)
		{
			// Because the old element was removed just above, this call creates a new, empty
			// extensions element.
			Element newExtensionsElement = model.getOrCreateTag(rootElement, EXTENSIONS_TAG_NAME);
			
			Document document = model.getDocument();
			
			Element newElem;
			for(String toAddId : aneIdsNeededPackage)
			{
				newElem = document.createElement(EXTENSIONID_TAG_NAME);
				newElem.setTextContent(toAddId);
				newExtensionsElement.appendChild(newElem);
			}
		}
		
		try
		{
			appXMLCreator.create(null, null);
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml modification while pacakging", e);
		}
	}
}
