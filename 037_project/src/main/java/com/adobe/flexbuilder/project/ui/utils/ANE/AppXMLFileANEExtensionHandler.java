/*
 * Edits the extensions list in a project's AIR application descriptor. It can add extensionID
 * entries, delete chosen ones, read the current ids, clear them all, or replace them with a given
 * set. Each public operation gets an AppXMLCreator from AppXMLFileModificationHelper, changes the
 * DOM of its ApplicationXMLModel, and writes the creator back through the same helper. Exceptions
 * from that write are logged and not rethrown. If no creator is returned, the operation stops
 * without changes; the add and delete paths write only when the DOM changed, while the clear and
 * retain paths always write.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.AppXMLFileModificationHelper;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IAPPXMLCreatorListener;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppXMLFileANEExtensionHandler {
	private static final String EXTENSIONS_TAG_NAME = "extensions";
	private static final String EXTENSIONID_TAG_NAME = "extensionID";

	/**
	 * Takes the SDK from the project's own settings and hands it to the private overload, which
	 * passes no explicit descriptor file (null) to the helper.
	 */
	public static void addToAppXmlFile(IAIRBasedProject project,ArrayList<String> extensionIdsToBeAdded, IAPPXMLCreatorListener appXMLListener) 
	{
		 IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		 addToAppXmlFile(project, extensionIdsToBeAdded, sdk, appXMLListener);
	}

	private static void addToAppXmlFile(IAIRBasedProject project,ArrayList<String> extensionIdsToBeAdded, IFlexSDK sdk, IAPPXMLCreatorListener appXMLListener) 
	{
		AppXMLCreator appXMLCreator = getAppXMLCreator(project, sdk, null, appXMLListener);
		if(appXMLCreator == null)
			return;
		
		ApplicationXMLModel model = appXMLCreator.getModel();
		
		// This is false when every requested id is already present, blank or repeated, so the
		// descriptor is then left unwritten.
		boolean writeNeeded = AppXMLFileANEExtensionHandler.addToAppXMLModel(model, extensionIdsToBeAdded);

		try
		{
			if (writeNeeded)
			{
				AppXMLFileModificationHelper.writeToFile(appXMLCreator);
			}
		}
		catch (Exception e)
		{
			// The failure is only logged; the caller gets no return value or exception to tell it
			// the write failed.
			FlexBuilderProjectUI.log("Error executing application.xml wizard", (Exception)e);
			return;
		}
		
	}
	/**
	 * Public so that a caller holding any model writer can merge ids without file access. The
	 * extensions element is fetched or created before anything is compared. The method returns
	 * true only if at least one extensionID element was appended.
	 */
	public static boolean addToAppXMLModel(IApplicationXMLModelWriter modelWriter,ArrayList<String> extensionIdsToBeAdded) 
	{
		Element rootElement	= modelWriter.getRootElement();
		Element extensionsElement = modelWriter.getOrCreateTag(rootElement, EXTENSIONS_TAG_NAME);
		NodeList extensionIdNodes = extensionsElement.getChildNodes();
		
		int extensionIdCount = extensionIdNodes.getLength();
		ArrayList<String> existingIds = new ArrayList<String>();
		
		for(int index = 0; index < extensionIdCount; index++)
		{
			// Only element children count, so whitespace text nodes between tags are skipped. Each
			// id is the element's text content taken verbatim, with no trimming, so " a " and "a"
			// are different ids.
			if((extensionIdNodes.item(index) instanceof Element) == true)
			{	
				Element extensionIdNode = (Element)extensionIdNodes.item(index);
							
				String id = extensionIdNode.getTextContent();
				existingIds.add(id);
			}
			
		}
		
		Document document = modelWriter.getDocument();
		
		// Example: existing [a], requested [a, b, b, ""] gives notPresent [b, ""]. The empty id is
		// skipped below, one extensionID "b" is appended, and the method returns true.
		ArrayList<String> notPresentIds = getNotPresentExtensionIds(extensionIdsToBeAdded, existingIds);
		boolean added = false;
		for(String toAddId : notPresentIds)
		{
			if(toAddId == null || toAddId.length() == 0)
			{
				continue;
			}
			
			Element newElem = document.createElement(EXTENSIONID_TAG_NAME);
			newElem.setTextContent(toAddId);
			extensionsElement.appendChild(newElem);
			added = true;
		}
		return added;
	}

	/**
	 * Keeps the request order and drops ids already in the file or already collected, comparing
	 * with equals through contains. A null entry can pass through once; the caller then skips it.
	 */
	private static ArrayList<String> getNotPresentExtensionIds(ArrayList<String> extensionIdsToBeAdded, ArrayList<String> existingIds) 
	{
		ArrayList<String> notPresentIds = new ArrayList<String>();
		for(String passedId : extensionIdsToBeAdded)
		{
			if(existingIds.contains(passedId) == true)
			{
				continue;
			}
			
			if(notPresentIds.contains(passedId) == true)
			{
				continue;
			}
			notPresentIds.add(passedId);
		}
		return notPresentIds;
	}

	private static AppXMLCreator getAppXMLCreator(IAIRBasedProject project, IFlexSDK sdk, IFile appXml,
			IAPPXMLCreatorListener appXMLListener)
	{
		return AppXMLFileModificationHelper.getAppXMLCreator(project, sdk, appXml, appXMLListener);
	}
	/**
	 * For each requested id, removes the first matching extensionID element. If no element
	 * children remain afterwards, the extensions container itself is removed.
	 */
	public static void deleteFromAppXMLFile(IAIRBasedProject project,ArrayList<String> extensionIdsToRemove, IAPPXMLCreatorListener appXMLListener) 
	{
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		AppXMLCreator appXMLCreator = getAppXMLCreator(project, sdk, null, appXMLListener);
		if(appXMLCreator == null)
			return;
		
		ApplicationXMLModel model = appXMLCreator.getModel();
		Element rootElement	= model.getRootElement();
		Element extensionsElement = (Element) model.getTag(rootElement, EXTENSIONS_TAG_NAME);
		
		boolean writeNeeded = false;
		if(extensionsElement != null)
		{
			NodeList extensionIdNodes = extensionsElement.getChildNodes();
			
			int extensionIdCount = extensionIdNodes.getLength();
			for(String extensionIdToRemove : extensionIdsToRemove)
			{
				// A null request is skipped, which keeps the equals call below from failing.
				if(extensionIdToRemove == null)
				{
					continue;
				}
				boolean elementFound = false;
				Element extensionIdNode = null;
				// The loop stops at the first match, so each requested id removes only one
				// element. If an id appears twice in the file and is requested once, one copy
				// stays.
				for(int index = 0; index < extensionIdCount && !elementFound; index++)
				{
					if((extensionIdNodes.item(index) instanceof Element) == true)
					{	
						extensionIdNode = (Element)extensionIdNodes.item(index);
						if(extensionIdNode != null)
						{
							String id = extensionIdNode.getTextContent();
							
							if(id != null &&  extensionIdToRemove.equals(id) == true)
							{
								elementFound = true;
							}
						}
					}
					if(elementFound && extensionIdNode != null)
					{
						extensionsElement.removeChild(extensionIdNode);
						writeNeeded = true;
					}
				}
			}			
			// Reads the children again after the removals to decide whether the container now has
			// no element children.
			extensionIdNodes = extensionsElement.getChildNodes();
			boolean childPresent = false;
			extensionIdCount = extensionIdNodes != null ? extensionIdNodes.getLength() : 0;
			for(int index = 0; index < extensionIdCount && !childPresent; index++)
			{
				if((extensionIdNodes.item(index) instanceof Element) == true)
				{	 
					childPresent = true;
				}
			}
			// Dropping the empty container does not set writeNeeded by itself; it reaches the file
			// only when some id was also removed.
			if(!childPresent)
			{
				rootElement.removeChild(extensionsElement);
			}
		}
		try
		{
			if(writeNeeded == true)
			{
				AppXMLFileModificationHelper.writeToFile(appXMLCreator);
			}
		}
		catch (Exception e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml wizard", (Exception)e);
			return;
		}
	}
	
	/**
	 * Returns the text of each extensionID element in document order. The project is cast to
	 * IAIRBasedProject, so a project of any other type throws ClassCastException. No listener is
	 * passed to the creator lookup.
	 */
	public static String[] getCurrentlyPresentIds(IActionScriptProject project, IFile appXML) 
	{
		ArrayList<String> currentExtensionIds = new ArrayList<String>();
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		
		AppXMLCreator appXMLCreator = getAppXMLCreator((IAIRBasedProject)project, sdk, appXML, null);
		if(appXMLCreator == null)
			return null;

		ApplicationXMLModel model = appXMLCreator.getModel();
		if(model != null)
		{
			Element rootElement	= model.getRootElement();
			Element extensionsElement = (Element) model.getTag(rootElement, EXTENSIONS_TAG_NAME);
			
			if(extensionsElement != null)
			{
				NodeList extensionIdNodes = extensionsElement.getChildNodes();
				
				int extensionIdCount = extensionIdNodes.getLength();
				Element extensionIdNode = null;
				for(int index = 0; index < extensionIdCount; index++)
				{
					if((extensionIdNodes.item(index) instanceof Element) == true)
					{	
						extensionIdNode = (Element)extensionIdNodes.item(index);
												
						String id = extensionIdNode.getTextContent();
						currentExtensionIds.add(id);
					}					
				}
			}
		}
		
		// An empty result is reported as null, not as an empty array, so callers must check for
		// null.
		if(currentExtensionIds.size() != 0)
		{
			return  (String[]) currentExtensionIds.toArray(new String[0]);
		}
		return null;
	}

	/**
	 * Drops the whole extensions element and always writes, even when the file had none.
	 */
	public static void removeAllExtensionIds(IActionScriptProject project, IFile appXml) 
	{
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		AppXMLCreator appXMLCreator = getAppXMLCreator((IAIRBasedProject)project, sdk, appXml, null);

		if(appXMLCreator == null)
			return;
		
		ApplicationXMLModel model = appXMLCreator.getModel();
		Element rootElement	= model.getRootElement();
		Element extensionsElement = (Element) model.getTag(rootElement, EXTENSIONS_TAG_NAME);
		
		if(extensionsElement != null)
		{
			rootElement.removeChild(extensionsElement);
		}
		try
		{
			AppXMLFileModificationHelper.writeToFile(appXMLCreator);
		}
		catch (Exception e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml modification while pacakging", (Exception)e);
			return;
		}
	}

	/**
	 * Replaces the list instead of merging: the old container is removed first, and a new one is
	 * built only when ids are given. Ids are added in array order, with no check for null or
	 * duplicates. Example: a file holding [a, b] and an array [b, c] ends up with extensionIDs b
	 * and c.
	 */
	public static void retainExtensionIds(IActionScriptProject project, IFile appXml, String[] aneIdsNeededPackage) 
	{
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		AppXMLCreator appXMLCreator = getAppXMLCreator((IAIRBasedProject)project, sdk, appXml, null);
		
		if(appXMLCreator == null)
		{
			return;
		}
		
		ApplicationXMLModel model = appXMLCreator.getModel();
		Element rootElement	= model.getRootElement();
		
		Element extensionsElement = (Element) model.getTag(rootElement, EXTENSIONS_TAG_NAME);
		if(extensionsElement != null)
		{
			rootElement.removeChild(extensionsElement);
		}
		if(aneIdsNeededPackage == null || aneIdsNeededPackage.length == 0)
		{
			//nothing to add, all extension ids are already removed
		}
		else
		{
			// The old container was removed just above, so this call yields a container with no
			// children for the new ids.
			Element ensuredExtensionsElement = (Element) model.getOrCreateTag(rootElement, EXTENSIONS_TAG_NAME);
			Document document = model.getDocument();
			for(String toAddId : aneIdsNeededPackage)
			{
				Element newElem = document.createElement(EXTENSIONID_TAG_NAME);
				newElem.setTextContent(toAddId);
				ensuredExtensionsElement.appendChild(newElem);
			}
		}
		try
		{
			AppXMLFileModificationHelper.writeToFile(appXMLCreator);
		}
		catch (Exception e)
		{
			FlexBuilderProjectUI.log("Error executing application.xml modification while pacakging", (Exception)e);
			return;
		}
	}

}
