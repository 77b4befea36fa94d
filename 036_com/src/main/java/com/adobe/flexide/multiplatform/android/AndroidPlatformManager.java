package com.adobe.flexide.multiplatform.android;

import com.adobe.flexbuilder.project.air.IApplicationXMLModelReader;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.deployment.MultiPlatformAppStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Manager class for the android platform.  This class is a singleton
 * but can be obtained by calling getManager() method.
 */
public class AndroidPlatformManager
{
    /**
     * Instance of the manager
     */
    private static AndroidPlatformManager INSTANCE = null;

    /**
     * Constants for the permission manifest features
     */
    private static final String PERMISSION_ELEMENT = "uses-permission"; //$NON-NLS-1$
    private static final String PERMISSION_ATTR_NAME = "android:name"; //$NON-NLS-1$
    private static final String PERMISSION_ATTR_NAME_PREFIXLESS = "name"; //$NON-NLS-1$
    private static final String PERMISSION_ATTR_MANIFEST = "manifest"; //$NON-NLS-1$
    private static final String PERMISSION_ATTR_MANIFEST_ADDITIONS = "manifestAdditions"; //$NON-NLS-1$
    private static final String INSTALL_LOCATION_ATTR = "android:installLocation"; //$NON-NLS-1$
    private static final String ANDROID_NAMESPACE_URI = "http://schemas.android.com/apk/res/android"; //$NON-NLS-1$
    private static final String ANDROID_NAMESPACE = "xmlns:android"; //$NON-NLS-1$

    /**
     * Hidden constructor
     */
    private AndroidPlatformManager()
    {
        
    }
    
    /**
     * Get the instance of this manager
     * 
     * @return the manager
     */
    public static AndroidPlatformManager getManager()
    {
        // Lazy creation is not synchronized, so concurrent first calls could create more than one
        // instance.
        if ( INSTANCE == null )
        {
            INSTANCE = new AndroidPlatformManager();
        }
        
        return INSTANCE;
    }
    
    /**
     * Get the App Stores information for this platform
     * 
     * @return MultiplatformAppStore
     */
    public MultiPlatformAppStore[] getAndroidAppStores()
    {
        MultiPlatformAppStore[] appStores = new MultiPlatformAppStore[] { new MultiPlatformAppStore(
            "com.adobe.flexide.multiplatform.android.platform", Messages.getString( //$NON-NLS-1$
                "AndroidApplicationStores.AndroidMarket"), //$NON-NLS-1$
            "https://market.android.com/details?id=com.adobe.air"), //$NON-NLS-1$

        new MultiPlatformAppStore("com.adobe.flexide.multiplatform.android.platform", //$NON-NLS-1$
            Messages.getString("AndroidApplicationStores.AmazonAppstore"), //$NON-NLS-1$
            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.air") //$NON-NLS-1$
        };

        return appStores;
    }

    /**
     * Generate a unique application ID for the specified application ID
     * 
     * @param project The project to build against
     * @param applicationId Application ID to consider
     * @return Unique application ID
     */
    public String getUniqueApplicationId(IMultiPlatformActionScriptProject project, String applicationId) throws CoreException
    {
        // Get the Flex SDK
        try
        {
            IAPKPackager apk_packager = project.getProjectSettings().getFlexSDK()
                .createSDKDependentImplementation(IAPKPackager.class, null,
                                                  new FlexSDKFeature[] {
                                                      FlexSDKFeature.AIR
                                                  });

            return apk_packager.getUniqueApplicationID(applicationId);
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            throw AndroidPlugin.createCoreException(Messages.getString(
                "ADBLaunchHandler.APKPackagerNotFound"), e); //$NON-NLS-1$
        }
    }

    /**
     * Get the android SDK Path
     * 
     * @return Android SDK path
     */
    public String getAndroidSDKPath()
    {
        IEclipsePreferences pref = AndroidPlugin.getDefault().getPreferenceStore();
        
        return pref.get("com.adobe.flexbuilder.android.android_sdk_path", null); //$NON-NLS-1$
    }
    
    /**
     * Set the android SDK Path
     * 
     * @param sdkPath Android SDK Path
     * @throws AndroidSDKException
     */
    public void setAndroidSDKPath(String sdkPath) throws AndroidSDKException
    {
        IEclipsePreferences pref = AndroidPlugin.getDefault().getPreferenceStore();
        
        // Set or clear the preference
        if (sdkPath == null || sdkPath.trim().length() == 0)
        {
            pref.remove("com.adobe.flexbuilder.android.android_sdk_path"); //$NON-NLS-1$
        }
        else
        {
            // Validate path is android SDK.
            validateAndroidSDK(sdkPath);
            // The path is stored only after validation passes, so an invalid path leaves the
            // previous value in place.
            pref.put("com.adobe.flexbuilder.android.android_sdk_path", sdkPath); //$NON-NLS-1$
        }
        
        try
        {
            pref.flush();
        }
        catch (BackingStoreException e)
        {
            // Flush failed which means it warant a warning or error
            throw new AndroidSDKException(Messages.getString("AndroidSDKException.SDKPathNotSaved"));
        }
    }
    
    /**
     * Get the Path to ADB, either from the project specified or from the default Flex SDK or
     * from available Flex SDKs in order.
     * @param project The project to find ADB in
     * @return Path to ADB
     * @throws AndroidSDKException
     */
    public String getADBPath(IMultiPlatformActionScriptProject project) throws AndroidSDKException
    {
        IPath adbPath = null;

        if (project != null)
        {
            // validate the project Flex SDK contains adb
            adbPath = project.getProjectSettings().getFlexSDK().getLocation().append(IAndroidConstants.ADB_PATH);
            
            if (!adbPath.toFile().exists())
            {
                throw new AndroidSDKException(Messages.format(
                    "AndroidSDKException.ADBNotFound", //$NON-NLS-1$
                    adbPath.toOSString()));
            }
            
            return PathUtils.adjustUrlForWindowsEncodingProblem(adbPath.toOSString(), true);
        }
        else
        {
            // Check the default SDK first
            adbPath = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK()
                .getLocation().append(IAndroidConstants.ADB_PATH);

            if (adbPath.toFile().exists())
            {
                return PathUtils.adjustUrlForWindowsEncodingProblem(adbPath.toOSString(), true);
            }
            
            // Validate the rest
            IFlexSDK flexSDK[] = FlexProjectCore.getDefault().getFlexSDKPreferences().getItems();
            
            // SDKs are tried in the order the preferences return them, and the first one
            // containing adb wins.
            for (IFlexSDK sdk : flexSDK)
            {
                adbPath = sdk.getLocation().append(IAndroidConstants.ADB_PATH);
                
                if (adbPath.toFile().exists())
                {
                    return PathUtils.adjustUrlForWindowsEncodingProblem(adbPath.toOSString(), true);
                }
            }
            
            throw new AndroidSDKException(Messages.format(
                "AndroidSDKException.ADBNotFoundInAnySDK")); //$NON-NLS-1$
        }
    }
    
    /**
     * Validate the android SDK preference specified is really android SDK
     * 
     * @param androidSDK Location of the android SDK
     * @throws AndroidSDKException Throws exception if not a valid android SDK
     */
    public void validateAndroidSDK(String androidSDK) throws AndroidSDKException
    {
        IPath androidSdkPath = new Path(androidSDK);
        
        if (!androidSdkPath.toFile().exists())
        {
            throw new AndroidSDKException(Messages.format(
                "AndroidSDKException.MainFolderNotFound", androidSDK)); //$NON-NLS-1$
        }
        
        // validate ADB
        IPath adbPath = androidSdkPath.append(IAndroidConstants.ADB_PATH);
        
        if (!adbPath.toFile().exists())
        {
            throw new AndroidSDKException(Messages.format(
                "AndroidSDKException.ADBNotFound", //$NON-NLS-1$
                adbPath.toOSString()));
        }
    }

    /**
     * Read permissions from specified app XML
     * 
     * @param modelReader Application XML model reader
     * @param permissions List of permissions to update
     * @returns status
     */
    @SuppressWarnings("null") //$NON-NLS-1$
    public IStatus readPermissions(IApplicationXMLModelReader modelReader, List<IPlatformPermissions> permissions)
    {
        IStatus retStatus = Status.OK_STATUS;
        
        // Iterate through all manifestAdditions and manifestAdditions to look for permissions
        // in CDATA sections
        Element platform = modelReader.getTag(modelReader.getRootElement(), "android"); //$NON-NLS-1$
        Element manifestAdditions = modelReader.getTag(platform, PERMISSION_ATTR_MANIFEST_ADDITIONS);

        if (manifestAdditions == null)
        {
            // If there are no manifest additions, then this means all permissions will be disabled
            for (IPlatformPermissions permission : permissions)
            {
                permission.setEnabled(false);
            }
        }
        else
        {
            NodeList childNodes = manifestAdditions.getChildNodes();
            
            // Look at Cdata section to look for permissions
            for (int i = 0; i < childNodes.getLength(); i++)
            {
                Node childNode = childNodes.item(i);
    
                if (childNode.getNodeType() == Node.CDATA_SECTION_NODE)
                {
                    CDATASection cDataSection = (CDATASection)childNode;
                    String cDataText = cDataSection.getData();
                    
                    if (cDataText != null)
                    {
                        // Stays null when parsing yields no element list; in that case the
                        // permissions are left with their current enabled state.
                        HashSet<String> foundPermissionIDs = null;
                        
                        try
                        {
                            // Create document from the CDATA text
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // Do not resolve external entities in the manifest text
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                            DocumentBuilder db = factory.newDocumentBuilder();
                            InputSource input = new InputSource();
                            input.setCharacterStream(new StringReader(cDataText));
                            Document doc = db.parse(input);
                            
                            NodeList nodes = doc.getDocumentElement().getElementsByTagName(PERMISSION_ELEMENT);
        
                            if (nodes != null)
                            {
                                foundPermissionIDs = new HashSet<String>();
                                
                                for (int j = 0; j < nodes.getLength(); j++)
                                {
                                    Element element = (Element)nodes.item(j);
        
                                    String permissionIdStr = null;
                                    
                                    // check for prefixed name or prefix less name
                                    if (element.hasAttribute(PERMISSION_ATTR_NAME))
                                    {
                                        permissionIdStr = element.getAttribute(PERMISSION_ATTR_NAME);
                                    }
                                    else if (element.hasAttribute(PERMISSION_ATTR_NAME_PREFIXLESS))
                                    {
                                        permissionIdStr = element.getAttribute(PERMISSION_ATTR_NAME_PREFIXLESS);
                                    }
    
                                    if (permissionIdStr != null)
                                    {
                                        foundPermissionIDs.add(permissionIdStr);
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // Create error message
                            GlobalLog.log(e.getLocalizedMessage(), e);
                            // Any parse failure aborts the whole read, so permissions from CDATA
                            // sections after the failing one are not examined.
                            return FlexProjectCore.createErrorStatus(Messages
                                .getString("AndroidPlatform.error.errorReadingPermission"), e); //$NON-NLS-1$
                        }
    
                        if (foundPermissionIDs != null)
                        {
                            // Check the found permission IDs with the permissions list
                            for (IPlatformPermissions permission : permissions)
                            {
                                // A permission counts as enabled only when every one of its IDs
                                // appears in the CDATA; a permission with no IDs is therefore
                                // always enabled.
                                boolean haveAllIds = true;
                                
                                // Get all the permission IDs for use and see if we have all the same
                                // for the IDs we got from the XML
                                for (String permID : permission.getPermissionIDs())
                                {
                                    if (!foundPermissionIDs.contains(permID))
                                    {
                                        haveAllIds = false;
                                        break;
                                    }
                                }
        
                                // enabled based on whether we have found all the permissions
                                permission.setEnabled(haveAllIds);
                            }
                        }
                    }
                }
            }
            
        }
        
        return retStatus;
    }
    
    /**
     * Write the color depth for the specified app XML
     * 
     * @param appXmlModelWriter Application XML Model Writer
     * @returns status
     */
    public IStatus writeColorDepth(IApplicationXMLModelWriter appXmlModelWriter)
    {
        IStatus retStatus = Status.OK_STATUS;
        
        // Get the platform Elment
        Element platform = appXmlModelWriter.getOrCreateTag(
            appXmlModelWriter.getRootElement(), "android"); //$NON-NLS-1$

        // Set the color depth to 16-bit
        Element colorDepth = appXmlModelWriter.getOrCreateTag(
            platform, "colorDepth"); //$NON-NLS-1$
    
        colorDepth.setTextContent("16bit"); //$NON-NLS-1$
       
        return retStatus;
    }
    
    /**
     * Write permissions for the specified app XML
     * 
     * @param appXmlModelWriter Application XML Model Writer
     * @param permissions The list of permissions to write
     * @returns status
     */
    public IStatus writePermissions(IApplicationXMLModelWriter appXmlModelWriter, List<IPlatformPermissions> permissions)
    {
        IStatus retStatus = Status.OK_STATUS;
        
        // Get the platform Element
        Element platform = appXmlModelWriter.getOrCreateTag(
            appXmlModelWriter.getRootElement(), "android"); //$NON-NLS-1$

        // Get the manifest Additions element
        Element manifestAdditions = appXmlModelWriter.getOrCreateTag(
            platform, PERMISSION_ATTR_MANIFEST_ADDITIONS);
        
        boolean hasCDATA = false;

        // Look for the CDATA section with permissions information
        NodeList childNodes = manifestAdditions.getChildNodes();
        
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node childNode = childNodes.item(i);

            if (childNode.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                hasCDATA = true;

                CDATASection cDataSection = (CDATASection)childNode;
                String cDataText = cDataSection.getData();
                
                if (cDataText != null)
                {
                    try
                    {
                        // Create document from the CDATA text
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Do not resolve external entities in the manifest text
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource input = new InputSource();
                        input.setCharacterStream(new StringReader(cDataText));
                        Document doc = db.parse(input);
    
                        // Look for the manifest element
                        Element manifestElement = getTag(
                            doc, doc, PERMISSION_ATTR_MANIFEST, true);
                        
                        // Look for Android namespace
                        if (!manifestElement.hasAttribute(ANDROID_NAMESPACE))
                        {
                            // The prefixed android:name attributes written below need the
                            // namespace declared for the serialized text to be well-formed;
                            // removeNamespaceDeclaration strips it again after serialization.
                            manifestElement.setAttribute(ANDROID_NAMESPACE, ANDROID_NAMESPACE_URI);
                        }
                        
                        // Get the list of permissions
                        NodeList nodes = doc.getElementsByTagName(PERMISSION_ELEMENT);
                        HashSet<String> foundPermissionIDs = new HashSet<String>();
                        
                        if (nodes != null)
                        {
                            // Update the permission in the xml
                            for (int j = 0; j < nodes.getLength(); j++)
                            {
                                Element element = (Element)nodes.item(j);
    
                                // Get the permission element name in the manifest 
                                String permissionIdStr = element.getAttribute(PERMISSION_ATTR_NAME);
    
                                if (permissionIdStr != null)
                                {
                                    foundPermissionIDs.add(permissionIdStr);
                                    
                                    // Look for permission associated with the ID to see if it is enabled
                                    IPlatformPermissions permission =
                                        getPermission(permissions, permissionIdStr);
                                    
                                    if ((permission != null) && !permission.isEnabled())
                                    {
                                        List<Node> permNodes = generatePermissionNodes(
                                            doc, permission, permissionIdStr);
                                        
                                        // Only the first generated node is inserted: with a
                                        // non-null ID and a non-blank comment on the permission,
                                        // index 0 is that comment, and the permission itself is
                                        // commented out in its place.
                                        if (permNodes.size() > 0)
                                        {
                                            // Replace permission
                                            element.getParentNode().insertBefore(permNodes.get(0),
                                                element);
                                            
                                            element.getParentNode().removeChild(element);
                                            
                                            // The node list is live and just shrank by one
                                            j--;
                                        }
                                    }
                                }
                            }
                        }
    
                        // Add permissions that were not in the XML
                        addPermissionsNodes(doc, manifestElement, permissions, (nodes == null || nodes.getLength() <= 0), foundPermissionIDs);
                        
                        // Convert node tree down to string
                        cDataSection.setData(removeNamespaceDeclaration(docToString(factory, doc, false)));
                    }
                    catch (Exception e)
                    {
                        retStatus = FlexProjectCore.createErrorStatus(
                                    Messages.getString("AndroidPlatform.error.parsePermissionsFailed"), e); //$NON-NLS-1$
                    }
                }

                // Only the first CDATA section under manifestAdditions is processed; any later
                // ones are left untouched.
                break;
            }
        }
        
        if (!hasCDATA)
        {
            // No CDATA section to hold permissions
            try
            {
                // Create a new document for the manifest
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The manifest is built namespace-unaware so the "android:" prefixed attributes
                // can be set as plain names on the new document.
                factory.setNamespaceAware(false);
                factory.setCoalescing(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                DOMImplementation impl = builder.getDOMImplementation();
                Document doc = impl.createDocument(null, null, null);
                Element parent = getTag(
                    doc, doc, PERMISSION_ATTR_MANIFEST, true);
                
                // Add location attribute
                parent.setAttribute(INSTALL_LOCATION_ATTR, "auto"); //$NON-NLS-1$
                
                // Add Android namespace
                parent.setAttribute(ANDROID_NAMESPACE, ANDROID_NAMESPACE_URI);
                
                // Add comment
                String commentStr = "See the Adobe AIR documentation for more information " + //$NON-NLS-1$
                                        "about setting Google Android permissions"; //$NON-NLS-1$
                Comment comment = doc.createComment(commentStr);
                parent.appendChild(comment);

                addPermissionsNodes(
                        doc, parent, permissions, true, null);
                
                // Convert doc to string with indentation
                String cDataText = removeNamespaceDeclaration(docToString(factory, doc, true));

                // Create a new CDATA section and add it to it
                CDATASection cdataSection = appXmlModelWriter.getDocument().createCDATASection(cDataText);
                manifestAdditions.appendChild(cdataSection);
            }
            catch (Exception e)
            {
                retStatus = FlexProjectCore.createErrorStatus(
                            Messages.getString("AndroidPlatform.error.errorWritingPermission"), e); //$NON-NLS-1$
            }
        }
        
        return retStatus;
    }
    
    /**
     * Remove the namespace declaration
     */
    private String removeNamespaceDeclaration(String cDataText)
    {
        // The serializer writes the declaration with exactly this spelling and quoting; a
        // different quote style or spacing would not match and the declaration would stay in the
        // CDATA text.
        String namespaceAttr = "xmlns:android=\"http://schemas.android.com/apk/res/android\""; //$NON-NLS-1$
        
        // Find the namespace attribute so it can be removed
        int index = cDataText.indexOf(namespaceAttr);

        if (index > -1)
        {
            // Cuts from one character before the attribute so the space separating it from the
            // previous token goes too; e.g. "<manifest xmlns:android=\"...\">" becomes
            // "<manifest>". Assumes the match is never at index 0, which holds because the
            // attribute always follows a tag name.
            cDataText = new StringBuilder(cDataText.substring(0, index-1)).append(
                cDataText.substring(index+namespaceAttr.length())).toString();
        }
        
        return cDataText;
    }
    
    /**
     * Convert the document DOM to text
     * 
     * @param factory DocumentBuilderFactory to update if it is indented
     * @param doc The document to convert to a string
     * @param doIndent True to indent the resulting document string; else false
     * @return The document string
     */
    private String docToString(DocumentBuilderFactory factory, Document doc, boolean doIndent) 
        throws Exception
    {
        // Convert node tree down to string
        String cDataText = XMLUtil.documentToString(factory, doc, 4);
        
        if (doIndent)
        {
            // Put 3 tabs to indent
            if (Platform.getOS().equals(Platform.OS_WIN32))
            {
                // On Windows the serializer's line ends are CRLF, so they are replaced as a unit;
                // replacing only "\n" would leave a stray CR before each tab run.
                cDataText = cDataText.replaceAll("\r\n", "\n\t\t\t"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                cDataText = cDataText.replaceAll("\n", "\n\t\t\t"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
       
        // The wrapping newline and tabs place the CDATA content on its own lines, three tabs deep,
        // with the closing marker two tabs deep.
        cDataText = new StringBuilder("\n\t\t\t").append( //$NON-NLS-1$
                        cDataText).append("\n\t\t").toString(); //$NON-NLS-1$
        
        return cDataText;
    }
    
    /**
     * Add permission nodes to parent node
     * @param document Document parent to the permission nodes
     * @param parentNode Parent node
     * @param permissions List of permissions to write
     * @param addDisabledAsComments True to add disabled permission as comments; otherwise false
     * @param skipList List of permission IDs to skip
     */
    private void addPermissionsNodes(
        Document document, Node parentNode, List<IPlatformPermissions> permissions, boolean addDisabledAsComments, Set<String> skipList)
    {
        for (IPlatformPermissions permission : permissions)
        {
            // With comments requested and no skip list (a fresh manifest), every permission ID is
            // written at once, enabled as elements and disabled as comments, together with its
            // descriptive comment.
            if (addDisabledAsComments && skipList == null)
            {
                // Create permission disabled as comments
                List<Node> permNodes = generatePermissionNodes(
                    document, permission, null);
                
                for (Node child : permNodes)
                {
                    parentNode.appendChild(child);
                }
            }
            else
            {
                // Disabled permissions are dropped unless comments were requested; with a skip
                // list and comments, they still go through the per-ID path and come out as
                // commented-out elements.
                if (!permission.isEnabled() && !addDisabledAsComments)
                {
                    continue;
                }
                
                for (String permID : permission.getPermissionIDs())
                {
                    if (skipList == null || !skipList.contains(permID))
                    {
                        // Write the field
                        List<Node> permNode = generatePermissionNodes(document, permission, permID);
                        // Appends every generated node: the descriptive comment, if any, and
                        // the element.
                        for (Node child : permNode)
                        {
                            parentNode.appendChild(child);
                        }
                        
                        if (skipList != null)
                        {
                            // add the permission ID to the list so we never write it again
                            skipList.add(permID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Find the element with the given tag name whose parent is the given node,
     * optionally creating it when none exists.
     * 
     * @param document Document to search
     * @param parent Parent node of the element
     * @param tagName Tag name of the element
     * @param create True to create the element if it is not found
     * @return The element, or null if not found and not created
     */
    private Element getTag(Document document, Node parent,
        String tagName, boolean create)
    {
        NodeList elements = document
            .getElementsByTagName(tagName);

        for (int i = 0; i < elements.getLength(); i++)
        {
            Element existElem = (Element)elements.item(i);
            
            // getElementsByTagName searches the whole document, so this filter keeps only a direct
            // child of the given parent; an element with the same name deeper in the tree is
            // ignored.
            if (existElem.getParentNode().equals(parent))
            {
                return existElem;
            }
        }
        
        Element newElem = null;
        
        if (create)
        {
            newElem = document.createElement(tagName);
            parent.appendChild(newElem);
        }
        
        return newElem;
    }
    
    /**
     * Generate permission node from the permission. Based on the enabled state, permission will be
     * commented out.
     * 
     * @param document Document owner to create the nodes
     * @param permissionID Permission ID to look to create the field
     * @param permission Permission
     */
    private List<Node> generatePermissionNodes(
            Document document, IPlatformPermissions permission, String permissionID)
    {
        List<Node> nodes = new ArrayList<Node>();
        
        String comment = permission.getComment();
        
        if ((comment != null) && (comment.trim().length() > 0))
        {
            Comment commentElement = document.createComment(comment.trim());
            nodes.add(commentElement);
        }
            
        for (String permID : permission.getPermissionIDs())
        {
            // Write the permission only if one was not specified or if the permission matches the
            // one specified
            if ((permissionID == null) || permissionID.equals(permID))
            {
                if (permission.isEnabled())
                {
                    Element element = document.createElement(PERMISSION_ELEMENT);
                    element.setAttribute(PERMISSION_ATTR_NAME, permID);
                    nodes.add(element);
                }
                else
                {
                    // if not enabled, then comment out the field
                    String commentedPermissionStr = new StringBuilder("<").append(PERMISSION_ELEMENT).append( //$NON-NLS-1$
                                                " android:" + PERMISSION_ATTR_NAME_PREFIXLESS).append("=\"").append( //$NON-NLS-1$
                                                    permID).append("\"/>").toString(); //$NON-NLS-1$

                    // Disable the permission by commenting it out
                    
                    // create a comment element  
                    Comment permComment = document.createComment(commentedPermissionStr);
                    nodes.add(permComment);
                }
            }
        }
        
        return nodes;
    }

    /**
     * Find the permission from the list of permissions with the associated permission ID
     * 
     * @param permissionsList List of permissions to look for
     * @param permissionID The permission ID to look for
     * @return IPlatformPermissions The permission associated to the permission ID; null if not found
     */
    private IPlatformPermissions getPermission(List<IPlatformPermissions> permissionsList, String permissionID)
    {
        for (IPlatformPermissions permission : permissionsList)
        {
            for (String permID : permission.getPermissionIDs())
            {
                if (permID.equals(permissionID))
                {
                    return permission;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Verify whether USBDebuggingWithoutPackaging is enabled
     * 
     * @return True if USB Debugging WithoutPackaging is enabled; else false
     */
    public boolean isUSBDebuggingWithoutPackagingEnabled()
    {
        return AndroidPlugin.isUSBDebuggingWithoutPackagingEnabled();
    }
    
    public void validateAppXml(IMultiPlatformActionScriptProject project, IFile application, IApolloXMLBuilderContext2 context)
    {
        IPath relativePath = project.makeSourceRelativePath(application);
    	Version version = project.getAirVersion(relativePath);
    	
    	// These checks apply only to application descriptors for AIR 3 and later; older versions
    	// are not validated here.
    	if (version.getMajor() >= 3)
    	{
	    	Document doc = createDocument(project, relativePath);

	    	// The color depth check runs only for multi-platform projects; the install location
	    	// check runs for every project.
	    	if (project instanceof IMultiPlatformProject)
	    	{
	    	    validateColorDepth(doc, project, relativePath, context);
	    	}
	    	
	    	validateInstallLocation(doc, project, relativePath, context);
    	}
    }
    
    private void validateColorDepth(Document document, IMultiPlatformActionScriptProject project, IPath application,
    		IApolloXMLBuilderContext2 context)
    {
    	IFile srcAppXml = project.getSourceApplicationXml(application);
    	
    	if (document != null)
    	{
        	NodeList tagsAndroid = document.getElementsByTagName("android"); //$NON-NLS-1$

        	if (tagsAndroid != null && tagsAndroid.getLength() > 0)
        	{
        		Element elemAndroid = (Element)tagsAndroid.item(0);
        		NodeList colorDepth = elemAndroid.getElementsByTagName("colorDepth"); //$NON-NLS-1$
        		
        		// A missing colorDepth element and an explicit "32bit" value log the same warning;
        		// writeColorDepth sets 16bit.
        		if (colorDepth != null && colorDepth.getLength() == 0)
        		{
        			context.logWarning(srcAppXml, Messages.getString("AndroidPlatform.Set32ColorDepth"));
        		}
        		else if(colorDepth != null)
        		{
        			Node colorDepthNode = colorDepth.item(0);
        			if ((colorDepthNode != null) && (colorDepthNode.getTextContent() != null) &&
        				(colorDepthNode.getTextContent().equals("32bit")))//$NON-NLS-1$
        			{
        				context.logWarning(srcAppXml, Messages.getString("AndroidPlatform.Set32ColorDepth"));
        			}
        		}
        	}
    	}
    }
    
    private void validateInstallLocation(Document document, IMultiPlatformActionScriptProject project, IPath application,
    		IApolloXMLBuilderContext2 context)
    {
        try
        {
        	IFile srcAppXml = project.getSourceApplicationXml(application);
        	
        	if (document != null)
        	{
            	NodeList tagsAndroid = document.getElementsByTagName("android"); //$NON-NLS-1$
            	
            	if (tagsAndroid != null && tagsAndroid.getLength() > 0)
            	{
            		Element elemAndroid = (Element)tagsAndroid.item(0);
            		NodeList manifestAdditions = elemAndroid.getElementsByTagName("manifestAdditions");//$NON-NLS-1$
            		if (manifestAdditions != null && manifestAdditions.getLength() > 0)
            		{
            			Node aditions = manifestAdditions.item(0);
            			
            			NodeList children = aditions.getChildNodes();
            			
            			if (children != null && children.getLength() > 0)
            			{
            				// Only the first child of manifestAdditions is checked, so whitespace
            				// text before the CDATA section means the check is skipped.
            				Node node = children.item(0);
            				
            				if (node.getNodeType() == Node.CDATA_SECTION_NODE)
        					{
            					String data = node.getNodeValue();
            					
            					if (data != null && data.trim().length() > 0)
            					{
	            					Document cdata = XMLUtil.toDocument(data);
	            					
	            					if (cdata != null)
	            					{
	            						Element manifest = cdata.getDocumentElement();
	            						
	            						if (manifest != null)
	            						{
	            							if (manifest.getTagName().equals("manifest"))//$NON-NLS-1$
	            							{
	            								NamedNodeMap map = manifest.getAttributes();
	            								
	            								if (map != null  && map.getLength() > 0)
	            								{
	            									for (int i = 0; i < map.getLength(); i++)
	            									{
	            										Node n = map.item(i);
	            										
	            										// Matches the attribute's full node name, so a
	            										// prefixed "android:installLocation" does not equal
	            										// "installLocation" and triggers no error.
	            										if (n.getNodeName().equals("installLocation"))
	            										{
	            											context.logError(srcAppXml, Messages.getString("AndroidPlatform.InstallLocation"));
	            											// One error per descriptor is enough; the scan stops
	            											// at the first match.
	            											return;
	            										}
	            									}
	    
	            								}
	            							}
	            						}
	            					}
            					}
        					}
            			}
            		}
            	}
        	}
		}
		catch (CoreException e)
		{
			FlexProjectCore.log("Warning (safe to ignore): error parsing manifestAdditions ", e);
		}
    }

	/**
	 * Returns null when the file cannot be read or parsed; both validators treat a null document
	 * as nothing to check.
	 */
	private Document createDocument(IMultiPlatformActionScriptProject project, IPath application)
	{
        Document document = null;
        InputStream input = null;
        
		try
		{
			IFile srcAppXml = project.getSourceApplicationXml(application);
	        input = srcAppXml.getContents();
	        document = XMLUtil.toDocument(input);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FlexProjectCore.log("Error creating XML document", e);
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException e)
			{
				FlexProjectCore.log("Could not close stream", e);
				e.printStackTrace();
			}
		}
		
		return document;
	}
}
