package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * This Class represents a Flex configuration file. The contents of the file are
 * only parsed on a "get" operation, so it is safe to construct this object
 * without incurring the cost of XML parsing.
 */
public class FlexConfigFile {
    /**
     * Constructs a FlexConfigFile object for the web application with server
     * path <code>path</code>.
     * 
     * @param path
     *            The server path of the web application.
     */
    public FlexConfigFile(IPath path) {
        this(path, true);
    }

    /**
     * Constructs a FlexConfigFile wih the supplied path and type. Server paths
     * are inferred to be the flex-config.xml inside of a web application deploy
     * directory, non-server paths are inferred to be the actual flex-config.xml
     * file.
     * 
     * @param path
     *            The path to the file or web-application config.
     * @param isServerPath
     *            Whether the path is a server or bare file path.
     */
    public FlexConfigFile(IPath path, boolean isServerPath) {
        // For a server path, both the config location and the web application root are derived
        // from the server path. For a local path, only fLocalPath is set and the other two stay
        // null.
        if (isServerPath) {
            fServerPath = path;
            // establish the web application root
            fWebAppPath = fServerPath.append("/WEB-INF/flex/flex-config.xml"); //$NON-NLS-1$
            // Appending the config path and then dropping its last segment leaves the
            // <server>/WEB-INF/flex folder. Relative server paths are resolved against this
            // folder.
            fWebAppPath = fWebAppPath.removeLastSegments(1);
        } else {
            fLocalPath = path;
        }
    }   

    /**
     * Parses the Flex configuration file.
     * 
     * @return The DOM document representation of the flex config file, or
     *         <code>null</code> if the file could not be parsed.
     */
    private Document parseFlexConfigFile() {
        // Returns null when there is no path or the file does not exist. Parse failures are logged
        // and also return null, never thrown.
        if (fServerPath != null || fLocalPath != null) {
            IPath configPath = null;
            if (fServerPath != null) {
                configPath = fServerPath.append("/WEB-INF/flex/flex-config.xml"); //$NON-NLS-1$
            } else {
                configPath = fLocalPath;
            }
            
            File configFile = configPath.toFile();
            if (configFile.exists()) {
                DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
    
                parser.setIgnoringElementContentWhitespace(true);
                // Coalescing merges CDATA into the text nodes. getStringFromElement reads only the
                // first child, so this is needed for those values to be read in full.
                parser.setCoalescing(true);
                parser.setIgnoringComments(true);
                
                try {
                    // do not resolve external entities
                    parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    DocumentBuilder builder = parser.newDocumentBuilder();
                    return builder.parse(configFile);
                } catch (SAXException e) {
                    FlexProjectCore.log("Could not parse Flex project settings.", e); //$NON-NLS-1$
                    return null;
                } catch (IOException e) {
                    FlexProjectCore.log("Could not parse Flex project settings.", e); //$NON-NLS-1$
                    return null;
                } catch (ParserConfigurationException e) {
                    FlexProjectCore.log("Could not parse Flex project settings.", e); //$NON-NLS-1$
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the DOM respresentation of this configuration file, lazily parsed
     * on first access.
     * 
     * @return A DOM <code>Document</code> parsed from the flex configuration
     *         file, or <code>null</code> if the configuration file cannot be
     *         parsed.
     */
    synchronized public Document getDocument() {
        // A failed parse leaves fDocument null, so every later call tries to parse again.
        if (fDocument == null) {
            fDocument = parseFlexConfigFile();
        }
        return fDocument;
    }

    /**
     * Gets the flex-config.xml classpath.
     * 
     * @return An array of classpath entries.
     */
    public IClassPathEntry[] getClassPath() {
        return getPathElementEntries("source-path"); //$NON-NLS-1$
    }

    /**
     * Gets the flex-config.xml library path.
     * 
     * @return An array of classpath entries.
     */
    public IClassPathEntry[] getLibraryPath() {
        IClassPathEntry[] entries = getPathElementEntries("library-path"); //$NON-NLS-1$

        return entries;
    }
    
    /**
     * Reads how each of the <code>entries</code> defined in this config file
     * is included in the build output. <br/>
     * <p>
     * This method will set the link type, cross-domain RSL list and library
     * index on the items in <code>entries</code>.
     * </p>
     * 
     * @param entries List of SWC entries in a library path.
     */
    public void addCrossDomainRslInfo(IClassPathEntry[] entries) {
        Document document = getDocument();
        if (document == null) {
            return;
        }

        // library index assigned in order of appearance
        int foundEntryIndex = 1;
        NodeList containerTags = document.getElementsByTagName("runtime-shared-library-path"); //$NON-NLS-1$
        for (int i = 0; i < containerTags.getLength(); i++) {
            Element container = (Element)containerTags.item(i);
            List<Element> children = XMLUtil.getChildElements(container);
            String swcPath = null;
            String rslUrl = null;
            String policyFileUrl = null;
            IClassPathEntry foundEntry = null;
            List<CrossDomainRslEntry> rslList = new ArrayList<CrossDomainRslEntry>();

            for (int j = 0; j < children.size(); j++) {
                Element child = children.get(j);
                String tagName = child.getNodeName();

                if ("path-element".equals(tagName)) { //$NON-NLS-1$
                    swcPath = getStringFromElement(child);
                    // path-element has to come before the rsl-url children. If its SWC is not
                    // among the entries, the rest of the block is skipped.
                    foundEntry = findLibraryClassPath(entries, swcPath);
                    if (foundEntry == null) {
                        // this swc is not among the given entries
                        break;
                    }
                } else if ("rsl-url".equals(tagName)) { //$NON-NLS-1$
                    // A second rsl-url with no policy-file-url in between closes the previous RSL
                    // with an empty policy URL. For example, url A then url B gives A with "" and
                    // B pending.
                    if (rslUrl != null) {
                        rslList.add(new CrossDomainRslEntry(rslUrl, "", true)); //$NON-NLS-1$
                        rslUrl = null;
                        policyFileUrl = null;
                    }
                    rslUrl = getStringFromElement(child);
                } else if ("policy-file-url".equals(tagName)) { //$NON-NLS-1$
                    policyFileUrl = getStringFromElement(child);
                    // A policy URL pairs with the last rsl-url. If no URL came before it, the
                    // entry is added with a null URL.
                    rslList.add(new CrossDomainRslEntry(rslUrl, policyFileUrl, true));
                    rslUrl = null;
                    policyFileUrl = null;
                }
            }

            if (rslUrl != null) {
                rslList.add(new CrossDomainRslEntry(rslUrl, "", true)); //$NON-NLS-1$
            }

            // update the swc entry with the info we found
            if (foundEntry != null) {
                foundEntry.setUseDefaultLinkType(true);
                // The cross-domain RSL link type is the same value getDefaultLinkType
                // returns for "false".
                foundEntry.setLinkType(IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL);
                foundEntry.setCrossDomainRsls(rslList.toArray(new CrossDomainRslEntry[0]));
                foundEntry.setLibraryIndex(foundEntryIndex++);
            }
        }
    }

    /**
     * This method will set the force load field on the itesm in
     * <code>entries</code> according to the flex config file.
     * 
     * @param entries List of SWC entries in a library path.
     */
    public void addForceLoadInfo(IClassPathEntry[] entries) {
        Document document = getDocument();
        if (document == null) {
            return;
        }

        NodeList forceRSLNodes = XMLUtil
                .selectNodes(
                        document,
                        "flex-config/runtime-shared-library-settings/force-rsls/path-element"); //$NON-NLS-1$
        IClassPathEntry foundEntry = null;
        for (int i = 0; i < forceRSLNodes.getLength(); i++) {
            Node forceRSLNode = forceRSLNodes.item(i);
            String swcPath = XMLUtil.getInnerText(forceRSLNode);
            
            // Find the Classpath that has the same path of the force RSL node
            foundEntry = findLibraryClassPath(entries, swcPath);
            // Set the force load field only if it is loaded as an RSL
            if (foundEntry != null && foundEntry.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL) {
                foundEntry.setForceLoad(true);
            }
        }
    }

    /**
     * This method will set the application domain field on the itesm in
     * <code>entries</code> according to the flex config file.
     * 
     * @param entries List of SWC entries in a library path.
     */
    public void addApplicationDomainInfo(IClassPathEntry[] entries) {
        Document document = getDocument();
        if (document == null) {
            return;
        }

        NodeList pathNodes = XMLUtil
                .selectNodes(
                        document,
                        "flex-config/runtime-shared-library-settings/application-domain/path-element"); //$NON-NLS-1$
        NodeList valueNodes = XMLUtil
                .selectNodes(
                        document,
                        "flex-config/runtime-shared-library-settings/application-domain/application-domain-target"); //$NON-NLS-1$

        IClassPathEntry foundEntry = null;

        // Paths and targets are paired by position, so any mismatch in count would pair them
        // wrongly. Nothing is applied in that case.
        if (valueNodes.getLength() != pathNodes.getLength()) {
            // counts don't match, don't try to set this.
            return;
        }

        for (int i = 0; i < pathNodes.getLength(); i++) {
            Node pathNode = pathNodes.item(i);
            String swcPath = XMLUtil.getInnerText(pathNode);
            
            // Find the Classpath that has the same path of the app domain node
            foundEntry = findLibraryClassPath(entries, swcPath);
            // Set the app domain property only if it is loaded as an RSL
            if (foundEntry != null && foundEntry.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL) {
                Node appDomainValueNode = valueNodes.item(i);
    
                foundEntry.setApplicationDomain(XMLUtil.getInnerText(appDomainValueNode));
            }
        }
    }

    /**
     * Finds a specific library entry from the given library entries.
     * 
     * @param entries
     *            The array of source-path or library-path entries.
     * @param swcPath
     *            (Relative) path of the library swc defined in the flex config
     *            file.
     * @return The IClasspathEntry representing the specific library SWC to look
     *         for, null if not found.
     */
    private IClassPathEntry findLibraryClassPath(IClassPathEntry[] entries, String swcPath) {
        // Null arguments throw. A path-element with empty text gives a null swcPath here, so it
        // throws from the calling loop.
        if (entries == null || swcPath == null) {
            throw new NullPointerException();
        }

        IPath path = new Path(swcPath);
        swcPath = path.toOSString();
        for (int i = 0; i < entries.length; i++) {
            IClassPathEntry entry = entries[i];
            if (entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE) {
                String entryPath = entry.getResolvedPath().toOSString();
                // Matching is by suffix on the OS path, so "libs/a.swc" matches any entry ending
                // in it. The first library file entry that matches wins.
                if (entryPath.endsWith(swcPath)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Gets the path elements from the config file for a parent parentTag.
     * Internal method supporting the source-path and library path functionality
     * of this class.
     * 
     * @param parentTag
     *            The purent tag to search for children path elements.
     * @return An array of classpath entries.
     */
    private IClassPathEntry[] getPathElementEntries(String parentTag) {
        ArrayList<IClassPathEntry> classpath = new ArrayList<IClassPathEntry>();

        Document document = getDocument();
        if (document == null) {
            return new IClassPathEntry[0];
        }

        NodeList classpathTags = document.getElementsByTagName(parentTag);
        for (int i = 0; i < classpathTags.getLength(); i++) {
            Element classpathEntry = (Element)classpathTags.item(i);
            NodeList paths = classpathEntry.getElementsByTagName("path-element"); //$NON-NLS-1$
            for (int j = 0; j < paths.getLength(); j++) {
                Element entryTag = (Element)paths.item(j);
                IPath newPath = getPathFromElement(entryTag);
                if (newPath != null) {
                    // A path ending in .swc (in any case) becomes a library file entry. Anything
                    // else becomes a plain folder entry.
                    if (newPath.lastSegment().toLowerCase().endsWith(".swc")) { //$NON-NLS-1$
                        classpath.add(
                                ClassPathEntryFactory.newEntry(
                                        IClassPathEntry.KIND_LIBRARY_FILE, newPath.toOSString(), null)
                        );
                    } else {
                        classpath.add(
                                ClassPathEntryFactory.newEntry(newPath.toOSString(), null)
                        );
                    }
                }
            }
        }
        return classpath.toArray(new IClassPathEntry[0]);
    }

    /**
     * Extracts the string of an element. Internal helper to getPathFromElement.
     * 
     * @param element
     *            The element from which to extract the text value.
     * @return The string of the text value, null if garbage in, garbage out.
     */
    private String getStringFromElement(Element element) {
        String text = null;
        if (element != null) {
            if (element.getFirstChild() != null) {
                if (element.getFirstChild() instanceof Text) {
                    // Only the first child is read, and only when it is text. Mixed content or a
                    // leading comment node gives null.
                    text = ((Text)element.getFirstChild()).getData().trim();
                }
            }
        }
        return text;
    }

    /**
     * Translates a String in an element to a path. Internal helper to
     * getManifestPaths and getLibraryPath.
     * 
     * @param element
     *            The XML element from which to extract the path.
     * @return The IPath extracted from element, null if element could not be
     *         parsed.
     */
    private IPath getPathFromElement(Element element) {
        IPath path = null;

        String pathString = getStringFromElement(element);
        if (pathString != null && pathString.length() > 0) {
            // Rooted paths are resolved against the server path, or taken as they are for a
            // local config.
            if (pathString.startsWith("/")) { //$NON-NLS-1$
                path = (fServerPath != null) ? fServerPath.append(pathString) : new Path(pathString);
            } else {
                // Relative paths resolve against the web application root for
                // server configs, or against the config file's folder otherwise.
                if (fServerPath != null) {
                    path = fWebAppPath.append(pathString);
                } else if (fLocalPath != null) {
                    // For a local config, relative paths resolve against the folder holding the
                    // config file.
                    IPath lastSegments = fLocalPath.removeLastSegments(1);
                    if (lastSegments != null) {
                        path = lastSegments.append(pathString);
                    }
                }
            }
        }
        return path;
    }

    /**
     * Gets a list of manifest entries from the loaded config file.
     * 
     * @return An array of manifest entries, empty array if none found.
     */
    public XMLNamespaceManifestPath[] getManifestPaths() {
        List<XMLNamespaceManifestPath> manifestPaths = new ArrayList<XMLNamespaceManifestPath>();
        if (this.getDocument() != null) {
            // Look for all tags namespace.
            NodeList namespaceTags = this.getDocument().getElementsByTagName("namespace"); //$NON-NLS-1$
            for (int namespaceIndex = 0; namespaceIndex < namespaceTags.getLength(); namespaceIndex++) {
                Element namespaceTag = (Element)namespaceTags.item(namespaceIndex);

                String namespaceURI = null;
                if (namespaceTag.hasAttribute("uri")) { //$NON-NLS-1$
                    // We're using the attribute form <namespace uri="foo">
                    // to specify the namespace.
                    namespaceURI = namespaceTag.getAttribute("uri"); //$NON-NLS-1$
                } else {
                    NodeList uriTags = namespaceTag.getElementsByTagName("uri"); //$NON-NLS-1$
                    if (uriTags.getLength() > 0) {
                        Element uriTag = (Element)uriTags.item(0);
                        namespaceURI = getStringFromElement(uriTag);
                    }
                }

                if (namespaceURI != null) {
                    NodeList manifestTags = namespaceTag.getElementsByTagName("manifest"); //$NON-NLS-1$
                    for (int manifestIndex = 0; manifestIndex < manifestTags.getLength(); manifestIndex++) {
                        Element manifestTag = (Element)manifestTags.item(manifestIndex);
                        IPath path = getPathFromElement(manifestTag);
                        XMLNamespaceManifestPath manifestPath = new XMLNamespaceManifestPath(
                                namespaceURI, path);
                        // Manifest tags with an empty or unresolvable path are skipped, not added
                        // with a null path.
                        if (path != null) {
                            manifestPaths.add(manifestPath);
                        }
                    }
                }
            }
        }

        if (manifestPaths.isEmpty()) {
            return new XMLNamespaceManifestPath[0];
        } else {
            return manifestPaths.toArray(new XMLNamespaceManifestPath[0]);
        }
    }

    /**
     * Gets whether we were constructed with a server path.
     * 
     * @return True if we were created using the IPath(server) + Boolean:true
     *         constructor, false otherwise.
     */
    public boolean isServerBased() {
        if (fServerPath != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the default linkage behavior of this flex configuration file from
     * config.xml.
     * 
     * @return The integer value of the linkage type, or the default link type
     *         if the config file does not set one.
     */
    public int getDefaultLinkType() {
        // The default is internal, and it stays internal unless the last static-link-runtime-shared-libraries
        // says "false". When the tag repeats, the last one wins.
        int linkType = IClassPathEntry.LINK_TYPE_INTERNAL;

        Document doc = getDocument();
        if (doc != null) {
            NodeList containerTags = doc.getElementsByTagName("static-link-runtime-shared-libraries"); //$NON-NLS-1$
            if (containerTags != null && containerTags.getLength() > 0) {
                Element child = (Element)containerTags.item(containerTags.getLength() - 1);
                if (child != null) {
                    String text = getStringFromElement(child);
                    if (text != null && text.equalsIgnoreCase("false")) { //$NON-NLS-1$
                        // "false" is external linkage
                        linkType = IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL;
                    }
                }
            }
        }
        return linkType;
    }

    /**
     * Gets the default accessible SWF generation value stored in the config
     * file.
     * 
     * @return true if an accessible SWF should be generated, false otherwise.
     */
    public boolean getDefaultGenerateAccessibleSwf() {
        boolean isAccessible = false;

        Document document = getDocument();
        if (document != null) {
            NodeList accessibleTags = document.getElementsByTagName("accessible"); //$NON-NLS-1$
            if (accessibleTags != null && accessibleTags.getLength() > 0) {
                // The last accessible tag wins. Any value other than "true", ignoring case, means
                // false.
                Element child = (Element)accessibleTags.item(accessibleTags.getLength() - 1);
                if (child != null) {
                    String text = getStringFromElement(child);
                    if (text != null && text.equalsIgnoreCase("true")) { //$NON-NLS-1$
                        isAccessible = true;
                    }
                }
            }
        }
        return isAccessible;
    }

    // private state
    /** Path to the actual config file. */
    private IPath fServerPath;

    /** Path to the web application based on the server. */
    private IPath fWebAppPath;

    /** The local config path provided by the SDK. */
    private IPath fLocalPath;

    /** The lazy parsed DOM view of the config file. */
    private Document fDocument = null;
}
