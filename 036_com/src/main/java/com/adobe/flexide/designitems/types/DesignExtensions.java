/*
 * Builds, for one project, a lookup from component class names to design extension class names,
 * plus each component's design-time skin info. It does this by parsing the design description of
 * each of the project's designs that has one. The constructor runs buildTree for each design while
 * holding the code model lock. Descriptions marked excludeFromDesignView, or with the wrong root
 * tag or version, are skipped and recorded in failureDetails. getExtensionForType answers lookups,
 * walking a component's class ancestry when there is no direct entry and caching the result under
 * the queried type.
 */
package com.adobe.flexide.designitems.types;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.codemodel.internal.design.Design;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DesignExtensions keeps a map of all the designExtension descriptions for a given project.
 * The map has the component name as the key and the design extension class name as the value.
 */
public class DesignExtensions
{
	// Map the data type name to the extension name. Both are Strings.
	private Map<String,String> myExtensionsMap = new HashMap<String,String>();
	/**
	 * Created on the first skipped description. Null means no failure has been recorded since
	 * construction or since the last clearFailureDetails. Keys group entries by failure kind, with
	 * one list entry per skipped file.
	 */
	private Map<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>> failureDetails=null;

	// Map of design time skin info 
	private Map<String,ArrayList<DesignTimeSkinInfo>> myCachedDesignTimeSkinInfo = new HashMap<String,ArrayList<DesignTimeSkinInfo>>();
	
	/**
	 * A null project leaves both maps empty. On a FactoryConfigurationError construction stops
	 * early, keeping any entries that earlier designs already added.
	 */
	public DesignExtensions(IActionScriptProject inProject)
	{
		if (inProject != null)
		{
			try
			{
				Design[] designs = DesignManager.getDefault().getDesign(inProject);
				// The maps are built while holding the code model lock, so other code
				// synchronizing on that object waits until every design has been processed.
				synchronized(CMFactory.getLockObject())
				{
					IProject project = CMFactory.getManager().getProjectFor(inProject.getProject());
					for (int i = 0; i < designs.length; i++) 
					{
						buildTree(designs[i], project);
					}
				}
			}
			catch(FactoryConfigurationError e)
			{
				return;
			}
		}
	}
	
	/**
	 * Walks the design descriptions looking for design extensions and adds them to the hashmaps. 
	 */
	private final void buildTree(Design inDesign, IProject inProject)
	{
		Document doc = inDesign.getDesignXml();
		if (doc == null)
		{
			return; // there is no design extension.
		}
        
        Element designElem = doc.getDocumentElement();

        // Only the exact value true excludes the description. The SWC's resolved OS path is then
        // recorded as a not-needed entry and none of its components are read.
        String isSWCNeeded= designElem.getAttribute("excludeFromDesignView");
        if (isSWCNeeded.equals("true"))
		{	
        	//SWC is not needed in Design view
        	addAddExcludedSWCDetails(inDesign.getClassPathEntry().getResolvedPath().toOSString());       	
        	return;
        }
        
        String version = designElem.getAttribute("version");
        // Only a root element named design with version exactly 2 is parsed. For example, a design
        // root with version 1 is logged, recorded as a version mismatch with expected 2 and actual
        // 1, and adds no entries.
        if (!"design".equals(designElem.getTagName()) || !"2".equals(version))
        {
        	String message = 
        		"Unsupported design description file "
        		+  inDesign.getClassPathEntry().getValue();
        	message += "\n   root tag: expected = design, actual = " + designElem.getTagName();
        	message += "\n   version: expected = 2, actual = " + version;
        	GlobalLog.log(message);
        	addVersionMismatchDetails(inDesign.getClassPathEntry().getValue(),"2",version);
        	return;
        }
       
        // Get the array of components
        //
        NodeList componentsNodes = XMLUtil.selectNodes(doc, "design/components/component");
        int nodeCount = componentsNodes.getLength();
        // Pull data from each component into the tree
        for(int i = 0; i < nodeCount; ++i)
        {  
            // Get name and ExtensionClassName for each.
            //
        	try
        	{
	            // A DOMException while reading one component skips only that component, and the
	            // loop continues with the next.
	            Element componentElem = (Element)componentsNodes.item(i);
	            String componentName = componentElem.getAttribute("name");
	            if(componentName != null)
	            {
	                // Each component with a non-empty designExtension class attribute gets an
	                // extension entry and a skin info list. A later component with the same name
	                // replaces both values, because HashMap.put overwrites.
	                final Node extensionNode = XMLUtil.selectSingleNode(componentElem, "designExtension/@class");
	                if(extensionNode != null)
	                {
	                	String extensionName = extensionNode.getNodeValue();
	                	if((extensionName != null) && (extensionName.length() > 0))
	                	{
	                		// Put it in the map
	                		myExtensionsMap.put(componentName, extensionName);
	                		// Skin info is stored only for components that also declare an
	                		// extension. Components without one get neither entry.
	                		myCachedDesignTimeSkinInfo.put(componentName, getDesignTimeSkinInfoList(componentElem));
	                	}
	                }
	            }
        	}
        	catch(DOMException dome)
        	{
        		// IGNORE
        	}
        }
	
	}
	
	/**
	 * A designSkinData child takes priority, and each of its designSkinItem children becomes an
	 * entry of type designSkinData. Without it, the single designSkinText child is read instead.
	 * Items missing a required attribute are dropped, so the list may be empty but is never null.
	 */
	private ArrayList<DesignTimeSkinInfo> getDesignTimeSkinInfoList(Element inComponentElement)
	{
     	ArrayList<DesignTimeSkinInfo> designTimeSkinInfoList = new ArrayList<DesignTimeSkinInfo>();
		Node specificSkinTextData = XMLUtil.selectSingleNode(inComponentElement, "designSkinData");
		if (specificSkinTextData != null)
		{
			NodeList designSkinDatas = XMLUtil.selectNodes(specificSkinTextData, "designSkinItem");
			int designSkinDataLength = designSkinDatas.getLength();

			for (int j=0;j<designSkinDataLength;j++)
			{
				Element datacomponent = (Element)(designSkinDatas.item(j));
		     	DesignTimeSkinInfo tempDesignTimeSkinInfo = getDesignTimeSkinInfo(datacomponent,"",DesignTimeSkinInfo.DesignSkinDataType.designSkinData); 
		     	
		     	if (tempDesignTimeSkinInfo != null)
		     		designTimeSkinInfoList.add(tempDesignTimeSkinInfo);
			}
		}
		else
		{
	     	DesignTimeSkinInfo designTimeSkinInfo = getDesignTimeSkinInfo(inComponentElement,"designSkinText/",DesignTimeSkinInfo.DesignSkinDataType.designSkinText); 
	     	
	     	if (designTimeSkinInfo != null)
	     		designTimeSkinInfoList.add(designTimeSkinInfo);
		}
	     	return designTimeSkinInfoList;
	}
	

	
	/**
	 * appendToXPath chooses where the attributes are read from: an empty prefix reads them from
	 * the element itself, and designSkinText/ reads them from that child. All four of value, id,
	 * attributeType and hostComponentField must be present, or null is returned.
	 */
	private DesignTimeSkinInfo getDesignTimeSkinInfo(Element inComponentElement, String appendToXPath,DesignTimeSkinInfo.DesignSkinDataType inDesignTimeSkinInfoType)
	{
			final Node designSkinTextDataValue = XMLUtil.selectSingleNode(inComponentElement, appendToXPath+"@value");
			final Node designSkinTextDataID = XMLUtil.selectSingleNode(inComponentElement, appendToXPath+"@id");
			final Node designSkinFieldType = XMLUtil.selectSingleNode(inComponentElement, appendToXPath+"@attributeType");
			final Node designSkinHostComponentField = XMLUtil.selectSingleNode(inComponentElement, appendToXPath+"@hostComponentField");

		    if((designSkinTextDataID != null) && (designSkinTextDataValue != null) && (designSkinFieldType != null) && (designSkinHostComponentField != null))
		    {
		    	String skinValue = designSkinTextDataValue.getNodeValue();
		    	String skinID = designSkinTextDataID.getNodeValue();
		    	String skinField = designSkinFieldType.getNodeValue();
		    	String hostCompFiled = designSkinHostComponentField.getNodeValue();
		    	
		    	if ((skinValue != null) && (skinID != null) && (skinField != null) && (hostCompFiled != null))
		    	{
		    		DesignTimeSkinInfo desSkinIfno = new DesignTimeSkinInfo(skinField,skinID, skinValue,hostCompFiled,inDesignTimeSkinInfoType);
		    		
		    		// skinChildProperties are looked up under the element passed in, not under the
		    		// appendToXPath child, so for designSkinText they are the component's own
		    		// children. An entry without attributeType is skipped, and one without a value
		    		// is stored with a null value.
		    		final NodeList properties = XMLUtil.selectNodes(inComponentElement, "skinChildProperties");
					for (int index = 0, length = properties.getLength(); index < length; index++)
					{
						Element propertyDetails = (Element)(properties.item(index));
						
						Node propertyName = XMLUtil.selectSingleNode(propertyDetails, "@attributeType");
						Node propertyValue = XMLUtil.selectSingleNode(propertyDetails, "@value");
						
						if (propertyName != null)
						{
							desSkinIfno.addPropertyDetails(propertyName.getNodeValue(), (propertyValue != null) ? propertyValue.getNodeValue() : null); 
						}
					}
		    		return desSkinIfno;
		    	}
		    }
		    return null;
	}
	
	
	/**
	 * Checks for a direct entry for inItemType first. On a miss, only component instances that are
	 * IUIComponent instances are resolved further. Their ancestors are checked in the order
	 * resolveAncestry returns, and the first match is cached under inItemType. Misses are not
	 * cached, so each one repeats the ancestry walk, and null is returned when nothing matches.
	 */
	public String getExtensionForType(IMXMLItem inItem, String inItemType)
	{
		// first check return if the map already contains the value
		String extension = myExtensionsMap.get(inItemType);
		if (extension != null)
			return extension;
		
		if ((inItem instanceof IComponentInstance) && inItem.isInstanceOf("mx.core.IUIComponent"))
		{
			// If a specific entry does not exist, traverse the class hierarchy
			synchronized(CMFactory.getLockObject())
			{
				// The code model class and its ancestry are resolved under the shared lock, the
				// same lock the constructor holds.
				IClassDefinition tagClass = ((IComponentInstance) inItem).getCodeModelClass();
				if (tagClass != null)
				{
					IClassDefinition[] tagAncestors = tagClass.resolveAncestry(DesignModelManager.getCompilerProject(inItem));
					for (IClassDefinition base : tagAncestors)
					{
						extension = myExtensionsMap.get(base.getQualifiedName());
						if (extension != null)
						{
							// Add it to our cache
							myExtensionsMap.put(inItemType, extension);
							return extension;
						}
					}
				}
			}
		}
		return extension;
	}
	
	/**
	 * Key of the map is the class name of the tag. Data is the extension class name to be used.
	 * @param inClass the class name of the tag
	 * @return the extension class name, or null if none is registered
	 */
	public String getExtensionName(String inClass)
	{
		return myExtensionsMap.get(inClass);
	}
	
	/**
	 * Overwrites any entry for inClass, including one cached by getExtensionForType.
	 */
	public void setExtensionName(String inClass, String inExtension)
	{
		myExtensionsMap.put(inClass, inExtension);
	}
	
	
	/**
	 * Prints a warning on every call, then returns a one-entry map with the first skin info of
	 * whichever key the HashMap key set yields first. HashMap iteration order is unspecified, so
	 * which component this is can vary. Returns null when no component has skin info or the chosen
	 * component's list is empty.
	 */
	public Map<String,DesignTimeSkinInfo> getSkinInfo()
	{
		System.out.println("Warning from Map<String, DesignTimeSkinInfo> getSkinInfo() from DesignExtensions" +
				"Use the DesignExtensions instead of the getSkinInfo" +
				"This method is kept just to ensure backward compatability for this API");
		
		if (myCachedDesignTimeSkinInfo != null)
		{
			Set<String> keySet = myCachedDesignTimeSkinInfo.keySet();
		
			if ((keySet != null) && (keySet.size() > 0))
			{
				String[] keyArray = keySet.toArray(new String[keySet.size()]);
				
				if ((keyArray != null) && (keyArray.length > 0))
				{
					ArrayList<DesignTimeSkinInfo> tempObjList = myCachedDesignTimeSkinInfo.get(keyArray[0]);
					
					if ((tempObjList != null) && (tempObjList.size() > 0))
					{
						DesignTimeSkinInfo tempObj = tempObjList.get(0);
						Map<String,DesignTimeSkinInfo> tempMap = new HashMap<String, DesignTimeSkinInfo>();
						 tempMap.put(keyArray[0], tempObj);
						 return tempMap;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the live map rather than a copy, keyed by component name, with one list per
	 * component as built by getDesignTimeSkinInfoList.
	 */
	public Map<String,ArrayList<DesignTimeSkinInfo>> getSkinInfoList()
	{
		return myCachedDesignTimeSkinInfo;
	}
	
	/**
	 * May return null, both before any failure is recorded and after clearFailureDetails.
	 */
	public Map<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>> getFailureDetails(){
		return failureDetails;
	}
	
	/**
	 * Creates the map and the version mismatch list on first use, then appends one entry per
	 * rejected file.
	 */
	private void addVersionMismatchDetails(String filePath, String expVersion, String actualVersion) {
		if(failureDetails == null){
			failureDetails = new HashMap<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>>();
		}
		ArrayList<IDesignModeSWCInfo> versionMismatchDetails = failureDetails.get(IDesignModeSWCInfo.DesignModeSWCInfo.VERSION_MISMATCH);
		if(versionMismatchDetails == null){
			versionMismatchDetails = new ArrayList<IDesignModeSWCInfo>();
			failureDetails.put(IDesignModeSWCInfo.DesignModeSWCInfo.VERSION_MISMATCH, versionMismatchDetails);
		}
		versionMismatchDetails.add(new VersionMismatchPerFileInfo(filePath,expVersion,actualVersion));
	}
	
	/**
	 * Creates the map and the not-needed list on first use, then appends one entry per excluded
	 * SWC path.
	 */
	private void addAddExcludedSWCDetails(String filePath){
		if(failureDetails == null){
			failureDetails = new HashMap<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>>();
		}
		ArrayList<IDesignModeSWCInfo> excludedSWCDetails = failureDetails.get(IDesignModeSWCInfo.DesignModeSWCInfo.NOT_NEEDED_IN_DV);
		if(excludedSWCDetails == null){
			excludedSWCDetails = new ArrayList<IDesignModeSWCInfo>();
			failureDetails.put(IDesignModeSWCInfo.DesignModeSWCInfo.NOT_NEEDED_IN_DV, excludedSWCDetails);
		}
		excludedSWCDetails.add(new DesignModeExcludedSWCInfo(filePath));
	}
	
	
	/**
	 * Resets the field to null rather than to an empty map, so getFailureDetails returns null
	 * afterwards.
	 */
	public void clearFailureDetails(){
		if(failureDetails != null){
			failureDetails.clear();
			failureDetails = null;
		}
	}
	

}
