/*
 * Builds the tag-hint model for a library class path entry from a metadata XML description,
 * localized with a metadata.properties file picked by the platform locale. The constructor reads
 * and caches the XML once through the overridden readXmlFile. That method uses the metadata.xml
 * the SWC manager reports for the entry's resolved SWC path, and otherwise defers to the inherited
 * reader. readHardcodedXmlFile supplies a framework-level file for playerglobal.swc and
 * airglobal.swc inside an SDK. readMetadataInfo later turns the cached document into MetadataItem
 * objects, each with its contexts and attributes, stamped with the source name held in m_source.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.design.SWCXMLFileReader;
import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;
import com.adobe.flexbuilder.codemodel.metadata.IContext;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.swc.ISwcManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclass of SWCXMLFileReader whose overrides redirect lookups to metadata.xml and
 * metadata.properties instead of the inherited file names.
 */
public class MetadataXMLInSWCReader extends SWCXMLFileReader
{
	private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DEFAULT_VALUE = "defaultValue"; //$NON-NLS-1$
	private static final String ATTRIBUTE_VALUES = "values"; //$NON-NLS-1$
	private static final String ATTRIBUTE_HINT_TYPE = "hintType"; //$NON-NLS-1$
	private static final String ATTRIBUTE_HINT = "hint"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_REQUIRED = "required"; //$NON-NLS-1$
	
	private static final String METADATA_ATTRIBUTE = "attribute"; //$NON-NLS-1$
	private static final String CONTEXT_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TYPE =  "type"; //$NON-NLS-1$
	private static final String CONTEXT_TYPE =  "type"; //$NON-NLS-1$
	private static final String CONTEXT_NAMESPACES =  "namespace"; //$NON-NLS-1$
	private static final String CONTEXT_PROJECT_TYPE =  "projectType"; //$NON-NLS-1$
	private static final String SHOW_HINT = "showHint"; //$NON-NLS-1$
	private static final String METADATA_CONTEXT = "context"; //$NON-NLS-1$

	private static final String METADATA_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String METADATA_NAME = "name"; //$NON-NLS-1$
	private static final String METADATA = "metadata"; //$NON-NLS-1$
	private static final String CONFIG_FOLDER = "$nl$/resources/metadata"; //$NON-NLS-1$
	private static final String METADATA_DOT_XML = "metadata.xml"; //$NON-NLS-1$
	private static final String METADATA_DOT_PROPERTIES = "metadata.properties"; //$NON-NLS-1$
	/**
	 * Used only for SDK 3 and for the frameworks-folder lookup; the same name as METADATA_DOT_XML,
	 * kept separate for the version choice in readHardcodedXmlFile.
	 */
	private static final String FLEX_SDK3_FRAMEWORK_METADATA = "metadata.xml";
	/**
	 * Chosen for every SDK major version other than 3 when the frameworks-folder file is not used.
	 */
	private static final String FLEX_SDK4_FRAMEWORK_METADATA = "metadata4.xml";
	
	/**
	 * Passed to String.split, so it is read as a regular expression; a comma has no special
	 * meaning there.
	 */
	private static final String VALUE_SEPARATOR = ","; //$NON-NLS-1$

	/**
	 * Filled once in the constructor and never replaced; null when no XML could be read.
	 */
	private Document m_metadataXml;
	/**
	 * Set from the entry value when the SWC carries its own metadata.xml, or through setSource;
	 * read by getSource for every item built.
	 */
	private String m_source;
	private IClassPathEntry m_entry;
	
	/**
	 * Only library-file entries are accepted (checked by assertion only). readXmlFile runs here
	 * after m_entry is set, and it may also set m_source.
	 */
	protected MetadataXMLInSWCReader(IClassPathEntry entry)
	{
		assert(entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE);
		m_entry = entry;
		m_metadataXml = readXmlFile(entry, METADATA_DOT_XML); 
	}
	
	/**
	 * Tries the full locale folder first, then the two-letter language folder. For example,
	 * "fr_FR" tries "locale/fr_FR/metadata.properties" and then "locale/fr/metadata.properties".
	 * The locale must have at least two characters. Returns null when the SWC manager finds
	 * neither.
	 */
	private IPath getPropertiesFilePath(ISwcManager swcManager, IPath swcPath, String locale)
	{
		String propertiesFileName = "locale/" + locale + "/" + getPropertiesFileName();
		IPath propertiesFilePath = swcManager.getPropertiesPath(swcPath, propertiesFileName);
			
		if(propertiesFilePath == null)
		{
			propertiesFileName = "locale/" + locale.substring(0, 2) + "/" + METADATA_DOT_PROPERTIES;
			propertiesFilePath = swcManager.getPropertiesPath(swcPath, propertiesFileName);
		}
		
		return propertiesFilePath;
	}
	
	/**
	 * Same fallback as the SWC variant, but it checks for real files under sdkPath on disk. It
	 * returns an absolute path, or null if neither the locale nor the language folder has the
	 * file.
	 */
	private IPath getPropertiesFilePath(IPath sdkPath, String locale)
	{
		String logicalPropertiesFilePath = "locale/" + locale + "/" + METADATA_DOT_PROPERTIES;
		File sdkPropertiesFile = sdkPath.append(logicalPropertiesFilePath).toFile();
		
		if(!sdkPropertiesFile.exists())
		{
			logicalPropertiesFilePath = "locale/" + locale.substring(0, 2) + "/" + METADATA_DOT_PROPERTIES;
			sdkPropertiesFile = sdkPath.append(logicalPropertiesFilePath).toFile();
			
			if(!sdkPropertiesFile.exists())
			{
				return null;
			}
		}
		
		return new Path(sdkPropertiesFile.getAbsolutePath());
	}

	
	@Override
	protected Document readXmlFile(IClassPathEntry entry, String fileName)
	{
		ISwcManager swcManager = CMFactory.getSwcManager();
		IPath swcPath = entry.getResolvedPath();
		// The XML name is always metadata.xml here; fileName only reaches the inherited fallback
		// below.
		IPath xmlFilePath = swcManager.getXMLPath(swcPath, METADATA_DOT_XML);
		IPath propertiesFilePath = null;
		Document swcTagsDoc = null;
		if (xmlFilePath != null)
		{
			String locale = Platform.getNL();
			
			propertiesFilePath = getPropertiesFilePath(swcManager, swcPath, locale);
			
			// Falls back to English strings only when the platform locale is not already en_US,
			// since that lookup has just failed.
			if(propertiesFilePath == null && !"en_US".equals(locale))
			{
				propertiesFilePath = getPropertiesFilePath(swcManager, swcPath, "en_US");
			}
			// Records the entry value as the source name only on this path; the inherited path
			// leaves m_source to setSource.
			m_source = entry.getValue();
			swcTagsDoc = readMetadataXmlFile(xmlFilePath, propertiesFilePath);
		}
		else
		{
			swcTagsDoc = super.readXmlFile(entry, fileName);
		}

		return swcTagsDoc;
	}

	/**
	 * Errors are logged, not thrown. A properties failure leaves localizedStrings null and the XML
	 * is still read with it. An XML failure yields a null document.
	 */
	private Document readMetadataXmlFile(IPath xmlFilePath, IPath propertiesFilePath)
	{
		Properties localizedStrings = null;
		Document swcTagsDoc = null;

		if(propertiesFilePath != null)
		{
			try
			{
				URL propertiesFileUrl = propertiesFilePath.toFile().toURI().toURL();
				if(propertiesFileUrl != null)
				{
					InputStream inputStream = propertiesFileUrl.openStream();
					localizedStrings = loadLocalizedStrings(inputStream);
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				GlobalLog.log(
						"Couldn't parse properties file " + propertiesFilePath.toPortableString(), //$NON-NLS-1$
						e);
			}
		}

		assert(xmlFilePath!= null) : "metadata.xml file path cannot be null";

		try
		{
			URL metadataFileUrl = xmlFilePath.toFile().toURI().toURL();
			if(metadataFileUrl != null)
			{
				InputStream inputStream = metadataFileUrl.openStream();
				swcTagsDoc = readAndLocalizeXmlStream(inputStream, localizedStrings, xmlFilePath.toPortableString());
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			GlobalLog.log(
					"Couldn't parse metadata configuration file " + xmlFilePath.toPortableString(), //$NON-NLS-1$
					e);
		}

		return swcTagsDoc;
	}
	
	public Document getMetadataXml()
	{
		return m_metadataXml;
	}

	/**
	 * Falls back to the literal "metadata.xml" when no source name was recorded.
	 */
	public String getSource()
	{
		if(m_source != null)
		{
			return m_source;
		}
		return METADATA_DOT_XML;
	}
	
	public IClassPathEntry getClassPathEntry()
	{
		return m_entry;
	}

	@Override
	protected String getConfigFolder()
	{
		return CONFIG_FOLDER;
	}

	@Override
	protected String getPropertiesFileName()
	{
		return METADATA_DOT_PROPERTIES;
	}

	/**
	 * Returns a document only for playerglobal.swc or airglobal.swc whose path lies under the
	 * project's Flex SDK location; every other case yields null.
	 */
	@Override
	protected Document readHardcodedXmlFile(IClassPathEntry entry)
	{
		IActionScriptProjectSettings projectSettings = entry.getContext();
		if (projectSettings != null)
		{
			IFlexSDK sdk = projectSettings.getFlexSDK();
			if (sdk != null)
			{
				IPath frameworkPath = sdk.getLocation();
				IPath swcPath = entry.getResolvedPath();
				// A relative result means the SWC path could be expressed relative to the SDK
				// location. An absolute result means it lies elsewhere and is skipped.
				IPath relativeSwcPath = PathUtils.absoluteToRelative(swcPath, frameworkPath);
				if (!relativeSwcPath.isAbsolute())
				{
					String fileName = swcPath.lastSegment();
					
					int sdkMajorVersion = sdk.getVersion().getMajor();
					int minorVersion = sdk.getVersion().getMinor();
					String frameworkMetadataFileName = null;

					if("playerglobal.swc".equals(fileName) || "airglobal.swc".equals(fileName))//$NON-NLS-1$ //$NON-NLS-2$
					{
						// Both parts must pass: 4.5 or 4.6 try the frameworks-folder file, while
						// 4.1 goes straight to the bundled file name. If the frameworks folder has
						// no metadata.xml, the code still continues to the name choice below.
						if(sdkMajorVersion >= 4 && minorVersion >= 5)
						{
							// Read the metadata.xml from the SDK frameworks folder
							Document doc = readSDKMetadataXML(frameworkPath);
							if(doc != null) return doc;
						}
						// For example, SDK 3.x picks metadata.xml and SDK 4.1 picks metadata4.xml.
						frameworkMetadataFileName = (sdkMajorVersion == 3) ? FLEX_SDK3_FRAMEWORK_METADATA : FLEX_SDK4_FRAMEWORK_METADATA;
					}
					
					if(frameworkMetadataFileName!= null)
					{
						return readAndLocalizeXmlFile(frameworkMetadataFileName, METADATA_DOT_PROPERTIES);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Reads <sdk>/frameworks/metadata.xml, localized with
	 * <sdk>/frameworks/locale/.../metadata.properties, using the same locale then en_US fallback
	 * as readXmlFile. Returns null when the XML file is absent, so the caller can use the bundled
	 * file instead. A properties failure is logged and the XML is read without localized strings.
	 */
	private Document readSDKMetadataXML(IPath frameworkPath)
	{
		IPath sdkFrameworksPath = frameworkPath.append("frameworks");
		IPath metadataPath = sdkFrameworksPath.append(FLEX_SDK3_FRAMEWORK_METADATA);
		File metadataXMLFile = metadataPath.toFile();
		
		if(metadataXMLFile.exists())
		{
			String locale = Platform.getNL();
			
			IPath propertiesFilePath = getPropertiesFilePath(sdkFrameworksPath, locale);
			
			if(propertiesFilePath == null && !"en_US".equals(locale))
			{
				propertiesFilePath = getPropertiesFilePath(sdkFrameworksPath, "en_US");
			}
			
			Properties localizedStrings = null;
			Document swcTagsDoc = null;
			FileInputStream metadataStream, propertiesStream;
			try
			{
				if(propertiesFilePath != null)
				{
					propertiesStream = new FileInputStream(propertiesFilePath.toOSString());
					if(propertiesFilePath != null)
					{
						localizedStrings = loadLocalizedStrings(propertiesStream);
						propertiesStream.close();
					}
				}
			}
			catch (IOException e)
			{
				if(propertiesFilePath != null)
				{
					GlobalLog.log(
							"Couldn't parse the file " + propertiesFilePath.toString(), //$NON-NLS-1$
							e);
				}
			}

			try
			{
				if(metadataPath != null)
				{
					metadataStream = new FileInputStream(metadataPath.toOSString());
					swcTagsDoc = readAndLocalizeXmlStream(metadataStream, localizedStrings,metadataPath.toOSString());
					metadataStream.close();
				}
			}
			catch (IOException e)
			{
				GlobalLog.log(
						"Couldn't parse the file " + metadataPath.toString(), //$NON-NLS-1$
						e);
			}
			return swcTagsDoc;
		}
		return null;
	}
	
	/**
	 * Returns null when no document was read, which is distinct from an empty list. Each
	 * <metadata> element anywhere in the document becomes a MetadataItem. Items failing isValid
	 * are dropped. An unknown context name throws and aborts the whole read.
	 */
	public List<IMetadataItem> readMetadataInfo() throws Exception
	{
		Document doc = getMetadataXml();
		if(doc == null) return null;
		
		doc.getDocumentElement().normalize();
		NodeList metadataList = doc.getElementsByTagName(METADATA);
		List<IMetadataItem> tagList = new ArrayList<IMetadataItem>(metadataList.getLength());
		for (int i=0; i < metadataList.getLength(); i++)
		{
			Node metadata_Node = metadataList.item(i);
			
			MetadataItem metadataInfo = new MetadataItem();
			// The source is stamped before the node type is checked, so every item built here
			// carries it.
			metadataInfo.setSource(getSource());
			if (metadata_Node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element metadataElement = (Element) metadata_Node;
				NamedNodeMap metadataAttributes = metadataElement.getAttributes();
				
				for(int l = 0; l < metadataAttributes.getLength(); l++)
				{
					Node attr = metadataAttributes.item(l);
					String attrName = attr.getNodeName();
					if(attrName.equals(METADATA_NAME)){
						metadataInfo.setName(attr.getNodeValue());
					}
					if(attrName.equals(METADATA_DESCRIPTION)){
						metadataInfo.setHelp(attr.getNodeValue());
					}
				}
				assert(metadataInfo.getName() != null) : "Name of the metadata tag missing";
				
				// getElementsByTagName searches all descendants of this metadata element, not only
				// its direct children.
				NodeList contextList = metadataElement.getElementsByTagName(METADATA_CONTEXT);
				List<IContext> contextLstTemp = new ArrayList<IContext>(contextList.getLength());
				// Keyed by context name so attributes nested under a context can be attached to it
				// after readAttributes runs. A context without a name attribute is stored under a
				// null key, and a repeated name replaces the earlier context.
				Map<String, Context> typeToContextMap = new HashMap<String, Context>();
                for (int k=0; k < contextList.getLength(); k++)
				{
					
					if(metadata_Node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element contextElement = (Element) contextList.item(k);
						metadataAttributes = contextElement.getAttributes();
						
						Context context = new Context();
						for(int l = 0; l < metadataAttributes.getLength(); l++)
						{
							Node attr = metadataAttributes.item(l);
							String attrName = attr.getNodeName();
							if(attrName.equals(SHOW_HINT)){
								context.setShowHint(Boolean.parseBoolean(attr.getNodeValue()));
							}else if(attrName.equals(CONTEXT_TYPE)){
								context.setTypes(splitValues(attr.getNodeValue(), VALUE_SEPARATOR));
							}else if(attrName.endsWith(CONTEXT_NAMESPACES)){
								context.setNamespaces(splitValues(attr.getNodeValue(), VALUE_SEPARATOR));
							}else if(attrName.endsWith(CONTEXT_PROJECT_TYPE)){
								context.setProjectTypes(splitValues(attr.getNodeValue(), VALUE_SEPARATOR));
							}else if(attrName.equals(CONTEXT_NAME)){
								String cName = attr.getNodeValue();
								if(cName.equals(ContextType.CLASS.getName()) || 
										cName.equals(ContextType.VARIABLE.getName()) ||
										cName.equals(ContextType.METHOD.getName()) || 
										cName.equals(ContextType.GETTER.getName()) ||
										cName.equals(ContextType.SETTER.getName()) ||
										cName.equals(ContextType.APPLICATION.getName())){
									context.setName(cName);
								}
								else {
									// With assertions enabled this fails before the exception.
									// Without them the exception propagates to the caller.
									assert(false): "Invalid context name : " + cName + " in " + getSource();
									throw new Exception("Invalid context name : " + cName);
								}
							}
						}
						// Contexts with showHint false or absent are left out of the item's
						// context list. They still go into the map below, so their attributes are
						// kept on the Context object.
						if(context.isShowHint())
						{
							contextLstTemp.add(context);
						}
						typeToContextMap.put(context.getName(), context);						
					}
				}
				metadataInfo.setContexts(contextLstTemp.toArray(new IContext[0]));

				Map<String,List<IAttributeInfo>> attributeMapLstTemp= new HashMap<String,List<IAttributeInfo>>();
				// Fills attributeMapLstTemp with context-nested attributes keyed by the parent's
				// name attribute, and returns the ones directly under the metadata element.
				List<IAttributeInfo> attributeLstTemp = readAttributes(metadataElement, attributeMapLstTemp);


				metadataInfo.setAttributes(attributeLstTemp.toArray(new IAttributeInfo[0]));
				for(Iterator<Map.Entry<String, List<IAttributeInfo>>> iterator = attributeMapLstTemp.entrySet().iterator(); iterator.hasNext();){
					Map.Entry<String, List<IAttributeInfo>> entry = iterator.next();
					// Both keys come from a context element's name attribute, so a nested
					// attribute finds the context it was declared in.
					Context context = typeToContextMap.get(entry.getKey());
					context.setAttributes(entry.getValue().toArray(new IAttributeInfo[0]));
				}
			}
			if(isValid(metadataInfo)){
				tagList.add(metadataInfo);
			}
		}
		return tagList;
	}
	
	/**
	 * An item is kept only if it has at least one shown context, and if, for every ContextType,
	 * its attributes include at most one with no name. For example, two unnamed attributes for one
	 * context type log a message and reject the item.
	 */
	private boolean isValid(MetadataItem metadata){
		if(metadata.getContexts().length > 0){
			for(Iterator<ContextType> iterator = ContextType.allTypes.iterator(); iterator.hasNext();){
				ContextType ctx = iterator.next(); 
				IAttributeInfo[] attr = metadata.getAttributes(ctx);
				if(attr != null && attr.length > 0){
					int attrWithoutNameCount = countAttributesWithoutName(attr);
					if(attrWithoutNameCount > 1){
						GlobalLog.log(Messages.getString("MetadataXMLInSWCReader.MoreThanOneAttributeWithoutName", metadata.getName())); //$NON-NLS-1$
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	private int countAttributesWithoutName(IAttributeInfo[] attr){
		int attrWithoutNameCount = 0;
		for(IAttributeInfo a : attr){
			if(a.getName() == null){
				attrWithoutNameCount++;
			}
		}
		return attrWithoutNameCount;
	}
	
	/**
	 * The order is the index among all attribute elements under the tag, nested ones included. For
	 * example, a direct attribute listed after two context attributes gets order 2. An attribute
	 * named "type" is ignored; other unknown names trip only an assertion.
	 */
	private List<IAttributeInfo> readAttributes(Element tagElement, Map<String, List<IAttributeInfo>>  contextAttribLstMap) {
		NodeList attributeList = tagElement.getElementsByTagName(METADATA_ATTRIBUTE);
		List<IAttributeInfo> attributeLstTemp = new ArrayList<IAttributeInfo>(attributeList.getLength());
		for (int k=0; k < attributeList.getLength(); k++)
		{
			Element attrElement = (Element)attributeList.item(k);
			if(attrElement.getNodeType() == Node.ELEMENT_NODE){
				NamedNodeMap attributeAttribs = attrElement.getAttributes();
				AttributeInfo attributeInfo = new AttributeInfo();
				attributeInfo.setOrder(k);
				for(int l = 0; l < attributeAttribs.getLength(); l++)
				{
					Node attrib = attributeAttribs.item(l);
					String attrName = attrib.getNodeName();
					if(attrName.equals(ATTRIBUTE_REQUIRED)){
						attributeInfo.setRequired(Boolean.parseBoolean(attrib.getNodeValue()));
					}else if(attrName.equals(ATTRIBUTE_NAME)){
						attributeInfo.setName(attrib.getNodeValue());
					}else if(attrName.equals(ATTRIBUTE_HINT)){
						attributeInfo.setHint(attrib.getNodeValue());
					}else if(attrName.equals(ATTRIBUTE_HINT_TYPE)){
						attributeInfo.setHintType(attrib.getNodeValue());
					}else if(attrName.equals(ATTRIBUTE_VALUES)){
						attributeInfo.setValues(splitValues(attrib.getNodeValue(), VALUE_SEPARATOR));
					}else if(attrName.equals(ATTRIBUTE_DEFAULT_VALUE)){
						attributeInfo.setDefaultValue(attrib.getNodeValue());
					}else if(attrName.equals(ATTRIBUTE_DESCRIPTION)){
						attributeInfo.setHelp(attrib.getNodeValue());
					}else if(!attrName.equals(ATTRIBUTE_TYPE)){
						assert(false):"A unhandled attribute for the Attribute tag was encountered";
					}
				}
				Node parentNode = attrElement.getParentNode();
				// Attributes whose parent is the metadata element are tag-wide. Any other parent
				// is treated as a context and must carry a name attribute to group under.
				if(!parentNode.equals(tagElement))
				{
					NamedNodeMap attribsOfParentNode = parentNode.getAttributes();
					Node namenamedItem = attribsOfParentNode.getNamedItem(CONTEXT_NAME);
					String nodeValue = namenamedItem.getNodeValue();
					List<IAttributeInfo> attribLst = contextAttribLstMap.get(nodeValue);
					if(attribLst == null)
					{
						attribLst = new ArrayList<IAttributeInfo>();
						contextAttribLstMap.put(nodeValue, attribLst);
					}
					attribLst.add(attributeInfo);
				}
				else
				{
					attributeLstTemp.add(attributeInfo);
				}
			}
		}
	    return attributeLstTemp;
	}
    
    /**
     * Splits on the separator and trims each piece. For example, "a, b ,c" gives ["a","b","c"] and
     * "a,,b" keeps an empty middle value. An empty input gives one empty string, and trailing
     * empty pieces are dropped by String.split.
     */
    private String[] splitValues(String inputValue, String separator){
    	String[] splitValues = inputValue.split(separator);
    	for (int i = 0; i < splitValues.length; i++) {
			splitValues[i] = splitValues[i].trim();
		}
    	return splitValues;
    }

    /**
     * Keeps its own copy so getSource reports the new name, and also passes it to the superclass.
     */
    @Override
	protected void setSource(String source)
	{
		m_source = source;
		super.setSource(source);
	}

	/**
	 * Parse errors are only logged with the file path; nothing is rethrown to the caller.
	 */
	@Override
	public void handleError(String filePath, final Exception e)
	{
		GlobalLog.log(
				"Couldn't parse the file " + filePath, //$NON-NLS-1$
				e);
	}
}
