/*
 * Loads the Components view's standard categories and components on first use, from XML files in
 * the plugin's config folder. It also builds a per-project category of custom components from the
 * code model's visible-component index. Any standard getter triggers initialize, which reads
 * builtin.xml first and then the other .xml files in alphabetical order. That fills the category
 * list, the XMLName-to-descriptor map and the two prefix/namespace maps. Custom categories are
 * cached per Eclipse project. Index changes and workspace changes queue a RefreshRunnable on the
 * SWT display thread, which refills the cached category in place and then tells the registered
 * listeners.
 */
package com.adobe.flexbuilder.components.config;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndexListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton which helps with maintaining and accessing components data.
 */
public class ComponentConfigManager implements IVisibleComponentIndexListener
{

    public static final String CUSTOM_CATEGORY_ID = "custom"; //$NON-NLS-1$
    private static final String CONFIG_FOLDER = "$nl$/config/components"; //$NON-NLS-1$
    private static final String BUILTIN_FILE = "builtin.xml"; //$NON-NLS-1$

    /**
     * Created by the first getInstance call and then reused, so the resource listener registered
     * in the constructor is added once per instance.
     */
    private static ComponentConfigManager myInstance = null;

    private ArrayList myStandardCategoryList = null; // default category list
                                                        // as defined in XML
                                                        // file(s); contains
                                                        // ComponentCategory
                                                        // objects
    private HashMap myStandardCategoryMap = new HashMap(); // maps category ID
                                                            // -> category
                                                            // descriptor
    private HashMap myStandardComponentMap = null; // maps (namespace, name)
                                                    // pair -> component
                                                    // descriptor
    private HashMap myCustomComponentListMap = null; // maps project ->
                                                    // category containing
                                                    // their project custom
                                                    // components

    private ArrayList myListeners = new ArrayList(); // ensures each listener
                                                        // is only added once

    private HashSet myVisibleIndexListenedTo = new HashSet();

    private HashMap myNamespaceToPrefixMap = null; // default prefixes for
                                                    // namespaces
    private HashMap myPrefixToNamespaceMap = null; // namespace URIs for known
                                                    // prefixes

    public static ComponentConfigManager getInstance()
    {
        if (myInstance == null)
        {
            myInstance = new ComponentConfigManager();
        }

        return myInstance;
    }

    private ComponentConfigManager()
    {
        // Both POST_CHANGE and PRE_CLOSE events reach the listener, but ProjectChangeListener acts
        // only on POST_CHANGE, so project closing is handled through the delta flags instead.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(new ProjectChangeListener(),
                                                                    IResourceChangeEvent.POST_CHANGE
                                                                        | IResourceChangeEvent.PRE_CLOSE);
    }

    public void addComponentListChangeListener(IComponentListChangeListener listener)
    {
        // Duplicate registrations are ignored, so a listener receives each notification once.
        if (!myListeners.contains(listener))
        {
            myListeners.add(listener);
        }
    }

    public void removeComponentListChangeListener(IComponentListChangeListener listener)
    {
        myListeners.remove(listener);
    }

    public ArrayList getStandardCategoryList()
    {
        // All standard getters test their own field but call the same initialize, which fills
        // every standard map at once; the first call from any of them loads everything.
        if (myStandardCategoryList == null)
        {
            initialize();
        }

        return myStandardCategoryList;
    }

    public ComponentDescriptor getStandardComponentDescriptor(XMLName fullname)
    {
        if (myStandardComponentMap == null)
        {
            initialize();
        }

        // Keys are built in processCategory from the resolved namespace URI and the component
        // name. An unknown name, or a lookup that uses a prefix instead of a URI, returns null.
        return (ComponentDescriptor)myStandardComponentMap.get(fullname);
    }

    public String getDefaultNamespacePrefix(String namespaceURI)
    {
        if (myNamespaceToPrefixMap == null)
        {
            initialize();
        }

        // Returns null when no config file declared a prefix for the URI.
        return (String)myNamespaceToPrefixMap.get(namespaceURI);
    }

    /**
     * Order matters: builtin.xml is read first so its namespace prefixes win over later files, and
     * its categories exist as merge and insertBefore targets for the files that follow.
     */
    private void initialize()
    {
        myStandardCategoryList = new ArrayList();
        myStandardComponentMap = new HashMap();
        myNamespaceToPrefixMap = new HashMap();
        myPrefixToNamespaceMap = new HashMap();

        // read the built-in categories & components
        readConfigFile(BUILTIN_FILE);

        // read all other ".xml" files in the config folder
        URL configFolderURL = ComponentConfigPlugin.getDefault().find(new Path(CONFIG_FOLDER));
        // If the config folder cannot be found, only builtin.xml, which has already been read
        // above, contributes.
        if (configFolderURL != null)
        {
            File configFolder = null;
            try
            {
                // The plugin URL is converted to a local file URL so the folder can be listed as a
                // java.io.File. On IOException the failure is logged and the folder scan is
                // skipped.
                configFolder = new File(Platform.asLocalURL(configFolderURL).getPath());
            }
            catch (IOException e)
            {
				ComponentConfigPlugin.log("Couldn't find components config folder " + CONFIG_FOLDER, e); //$NON-NLS-1$
            }

            if (configFolder != null && configFolder.isDirectory())
            {
                String[] fileList = configFolder.list(new FilenameFilter() {
                    public boolean accept(File dir, String name)
                    {
                        return name.endsWith(".xml"); //$NON-NLS-1$
                    }
                });

                // sort so that they are in alphabetical order by filename to
                // give them a good order
                Arrays.sort(fileList);

                // Example: a folder holding builtin.xml, extra.xml and charts.xml is read as
                // builtin.xml (already done above), then charts.xml, then extra.xml; builtin.xml
                // is skipped here so it is not processed twice.
                for (int i = 0; i < fileList.length; i++)
                {
                    if (!fileList[i].equals(BUILTIN_FILE))
                    {
                        readConfigFile(fileList[i]);
                    }
                }
            }
        }
    }

    /**
     * Used to load categories and components from their XML definition file.
     */
    private void readConfigFile(String filename)
    {
        // Any failure is logged and ends reading only this file. Categories and namespaces added
        // before the failure stay in the maps, and initialize goes on to the next file.
        try
        {
            ComponentConfigPlugin plugin = ComponentConfigPlugin.getDefault();
            // The path is CONFIG_FOLDER plus "/" plus the filename, so the $nl$ segment is
            // resolved by Plugin.find for each file as well as for the folder.
            URL infoPath = plugin.find(new Path(new StringBuffer(CONFIG_FOLDER).append("/").append(filename) //$NON-NLS-1$
                .toString()));
			// A file that cannot be located is skipped without a log entry.
			if (infoPath != null)
			{
				InputStream info = infoPath.openStream();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(info);
				info.close();
				Element root = document.getDocumentElement();
				// A document whose root is not "components" is ignored without a log entry.
				if (root.getTagName().equals("components")) //$NON-NLS-1$
				{
					// drill into the loaded document reading child nodes
					NodeList topLevelChildren = root.getChildNodes();
					// Children are handled in document order. Because processCategory resolves
					// prefixes when it reads a component, a "namespaces" element must come before
					// the "categories" element in the same file for its prefixes to apply there.
					for (int childIndex = 0; childIndex < topLevelChildren.getLength(); childIndex++)
					{
						Node childNode = topLevelChildren.item(childIndex);
						if (childNode.getNodeType() == Node.ELEMENT_NODE)
						{
							Element childElem = (Element) topLevelChildren.item(childIndex);
							if (childElem.getTagName().equals("namespaces")) //$NON-NLS-1$
							{
								processNamespaces(childElem);
							}
							else if (childElem.getTagName().equals("categories")) //$NON-NLS-1$
							{
								processCategories(childElem);
							}
						}
					}
				}
			}
        }
        catch (Exception e)
        {
            ComponentConfigPlugin.log("Couldn't parse component configuration file " + filename, e); //$NON-NLS-1$
        }
    }

    /**
     * Reads each "namespace" child's prefix and uri attributes into the two lookup maps.
     * getAttribute yields an empty string for a missing attribute, so an absent prefix or uri
     * becomes an ordinary "" key.
     */
    private void processNamespaces(Element namespaceRoot)
    {
        NodeList namespaces = namespaceRoot.getChildNodes();
        for (int childIndex = 0; childIndex < namespaces.getLength(); childIndex++)
        {
            Node childNode = namespaces.item(childIndex);
            if (childNode.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElem = (Element) childNode;
                if (childElem.getTagName().equals("namespace")) //$NON-NLS-1$
                {
                    String prefix = childElem.getAttribute("prefix"); //$NON-NLS-1$
                    String uri = childElem.getAttribute("uri"); //$NON-NLS-1$

                    // only use the first declaration of a prefix or namespace
                    if (!myPrefixToNamespaceMap.containsKey(prefix) && !myNamespaceToPrefixMap.containsKey(uri))
                    {
                        // Both maps are written together, and only when neither key is taken, so
                        // they stay exact inverses. Example: if builtin.xml maps mx to URI A, a
                        // later mx to B and a later y to A are both dropped.
                        myPrefixToNamespaceMap.put(prefix, uri);
                        myNamespaceToPrefixMap.put(uri, prefix);
                    }
                }
            }
        }
    }

    /**
     * Children other than "category" elements, including text and comments, are skipped.
     */
    private void processCategories(Element categoryRoot)
    {
        NodeList categories = categoryRoot.getChildNodes();
        for (int categoryIndex = 0; categoryIndex < categories.getLength(); categoryIndex++)
        {
            Node categoryNode = categories.item(categoryIndex);
            if (categoryNode.getNodeType() == Node.ELEMENT_NODE)
            {
                Element categoryElem = (Element) categoryNode;
                if (categoryElem.getTagName().equals("category")) //$NON-NLS-1$
                {
                    processCategory(categoryElem);
                }
            }
        }
    }

    private void processCategory(Element categoryElem)
    {
        // A missing id attribute gives "", which is still used as a category key and can be merged
        // into like any other ID.
        String categoryID = categoryElem.getAttribute("id"); //$NON-NLS-1$
        boolean mergeCategory = false;
        ComponentCategory category;
        // When merging, the later element's label and defaultExpand are ignored. Only its
        // components and the re-sort apply to the existing category, and the category keeps its
        // place in the list.
        if (myStandardCategoryMap.containsKey(categoryID))
        {
            // the descriptor file wants to extend an existing category
            mergeCategory = true;
            category = (ComponentCategory)myStandardCategoryMap.get(categoryID);
        }
        else
        {
            String categoryName = categoryElem.getAttribute("label"); //$NON-NLS-1$
            category = new ComponentCategory(categoryName, categoryID);
            String defaultExpand = categoryElem.getAttribute("defaultExpand"); //$NON-NLS-1$
            // Only the exact string "true" enables expansion; "TRUE" or "yes" leave it false.
            if (defaultExpand.equals("true")) //$NON-NLS-1$
                category.setDefaultExpand(true);
        }

        NodeList components = categoryElem.getChildNodes();
        for (int componentIndex = 0; componentIndex < components.getLength(); componentIndex++)
        {
            Node componentNode = components.item(componentIndex);
            if (componentNode.getNodeType() == Node.ELEMENT_NODE)
            {
                Element componentElem = (Element) componentNode;
                if (componentElem.getTagName().equals("component")) //$NON-NLS-1$
                {
                    String componentName = componentElem.getAttribute("name"); //$NON-NLS-1$
                    String namespace = componentElem.getAttribute("namespace"); //$NON-NLS-1$
                    // The namespace attribute may hold a declared prefix, which is replaced by its
                    // URI. Any other value is kept as the namespace. Example: with mx mapped to
                    // URI A, namespace="mx" yields A, while namespace="urn:x" stays "urn:x".
                    String mappedAbbrev = (String)myPrefixToNamespaceMap.get(namespace);
                    if (mappedAbbrev != null)
                    {
                        namespace = mappedAbbrev;
                    }
                    String inserterClassName = componentElem.getAttribute("inserterClass"); //$NON-NLS-1$
                    // Standard components carry no code-model class; only custom components get
                    // one, in loadCustomComponentCategory.
                    ComponentDescriptor descriptor = new ComponentDescriptor(componentName, namespace, null);
                    descriptor.setInserterClassName(inserterClassName);

                    String displayName = componentElem.getAttribute("displayName"); //$NON-NLS-1$
                    // getAttribute returns "" for an absent attribute, so only a non-empty
                    // displayName is set; otherwise getDisplayName falls back to the component
                    // name.
                    if (displayName != null && !displayName.equals(""))//$NON-NLS-1$
                        descriptor.setDisplayName(displayName);

                    String insertStyle = componentElem.getAttribute("insertStyle"); //$NON-NLS-1$
                    // Any value other than "control" or "container", including none, leaves the
                    // descriptor at INSERTSTYLE_DEFAULT.
                    if (insertStyle.equals("control")) //$NON-NLS-1$
                    {
                        descriptor.setInsertStyle(ComponentDescriptor.INSERTSTYLE_CONTROL);
                    }
                    else if (insertStyle.equals("container")) //$NON-NLS-1$
                    {
                        descriptor.setInsertStyle(ComponentDescriptor.INSERTSTYLE_CONTAINER);
                    }

                    ArrayList defaultAttributes = new ArrayList();
                    NodeList children = componentElem.getChildNodes();
                    for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
                    {
                        Node childNode = children.item(childIndex);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element childElem = (Element) childNode;
                            if (childElem.getTagName().equals("defaultAttribute")) //$NON-NLS-1$
                            {
                                // autoNumber is true only for the exact value "true"; missing name
                                // or value attributes become empty strings.
                                defaultAttributes.add(new ComponentDescriptor.DefaultAttribute(
                                                                            childElem.getAttribute("name"), childElem.getAttribute("value"), childElem.getAttribute("autoNumber").equals("true"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            }
                        }
                    }

                    // With no defaultAttribute children the descriptor keeps a null list rather
                    // than an empty one, so callers of getDefaultAttributes must handle null.
                    if (defaultAttributes.size() > 0)
                    {
                        descriptor.setDefaultAttributes(defaultAttributes);
                    }

                    // override components with same fullName
                    category.addComponent(descriptor);
                    // The map keeps only the latest descriptor for a given namespace and name,
                    // while the category list is only appended to and does not drop an earlier
                    // entry.
                    myStandardComponentMap.put(new XMLName(namespace, componentName), descriptor);
                }
            }
        }

        // sort components in category
        category.sortComponents();

        // check to see if this definition adds more comps to an existing
        // category with same ID
        if (!mergeCategory)
        {
            // find spot to add category at or else append to end of list
            int insertPos = myStandardCategoryList.size();
            // Example: with categories [common, layout] and insertBefore="layout", insertPos
            // becomes 1, giving [common, new, layout]. Only categories already read, from earlier
            // files or earlier in this file, can match; with no match the category is appended.
            String insertBefore = categoryElem.getAttribute("insertBefore"); //$NON-NLS-1$
            if (insertBefore != null)
            {
                for (int i = 0; i < myStandardCategoryList.size(); i++)
                {
                    ComponentCategory curCategory = (ComponentCategory)myStandardCategoryList.get(i);
                    if (curCategory.getID().equals(insertBefore))
                    {
                        insertPos = i;
                        break;
                    }
                }
            }
            myStandardCategoryList.add(insertPos, category);
            // Registering the ID here is what lets a later category element with the same ID merge
            // into this one.
            myStandardCategoryMap.put(category.getID(), category);
        }
    }

    /**
     * Returns null when no project is given. Otherwise, while holding the code-model lock, it maps
     * the Eclipse project to its code-model project and asks the SWC manager for an icon by the
     * descriptor's namespace URI and name.
     */
    public Image determineComponentIcon(ComponentDescriptor descriptor,
                                        IActionScriptProject flexProject)
    {
		if (flexProject != null)
		{
			IProject codeModelProject;
			synchronized (CMFactory.getLockObject())
			{
				// does this component have an associated SWC containing the
				// icon?
				codeModelProject = CMFactory.getManager().getProjectFor(flexProject.getProject());

				Image icon = CMFactory.getSwcManager().getIcon(codeModelProject, descriptor.getNamespaceURI(), descriptor.getName());
				return icon;
			}
		}
        return null;
    }

    /**
     * Cached per Eclipse project, and flexProject must be non-null because getProject is called on
     * it before any check. Repeated calls return the same category object, which refreshes refill
     * in place.
     */
    public ComponentCategory getCustomComponents(IActionScriptProject flexProject)
    {
        if (myCustomComponentListMap == null)
        {
            myCustomComponentListMap = new HashMap();
        }

        if (myCustomComponentListMap.containsKey(flexProject.getProject()))
            return (ComponentCategory)myCustomComponentListMap.get(flexProject.getProject());

        IProject codeModelProject = null;
        synchronized (CMFactory.getLockObject())
        {
            codeModelProject = CMFactory.getManager().getProjectFor(flexProject.getProject());

            // Returning here caches nothing, so a later call tries again once the code model knows
            // the project.
            if (codeModelProject == null)
            {
                return null;
            }
        }

        ComponentCategory customCategory = new ComponentCategory(Messages.getString("ComponentManager.CustomCategoryName"), CUSTOM_CATEGORY_ID); //$NON-NLS-1$
        // The category is cached before it is filled so that a RefreshRunnable queued meanwhile
        // can find it. A load failure also leaves this cached, possibly empty, category in place.
        myCustomComponentListMap.put(flexProject.getProject(), customCategory);

        loadCustomComponentCategory(customCategory, flexProject);

        return customCategory;
    }

    /**
     * Fills the category from the project's visible-component index. The standard components are
     * loaded first because the filter below consults myStandardComponentMap.
     */
    private void loadCustomComponentCategory(ComponentCategory customCategory,
                                                IActionScriptProject flexProject)
    {
        try
        {
            if (myStandardComponentMap == null)
            {
                // force loading of the standard components now if not loaded
                // yet
                initialize();
            }

            synchronized (CMFactory.getLockObject())
            {
                IProject codeModelProject = CMFactory.getManager().getProjectFor(flexProject.getProject());
                IVisibleComponentIndex componentIndex = null; 
                ITagInformationIndex tagInfoIndex = null;;
                if (codeModelProject != null)
                {
                    componentIndex = (IVisibleComponentIndex)codeModelProject.getIndex("visibleComponent"); //$NON-NLS-1$
                    tagInfoIndex = (ITagInformationIndex)codeModelProject.getIndex("tagInfo"); //$NON-NLS-1$
                }
                // watch the project for changes so we can update the components
                if (componentIndex != null && !myVisibleIndexListenedTo.contains(flexProject))
                {
                    componentIndex.addListener(this);
                    myVisibleIndexListenedTo.add(flexProject);
                }

                if (componentIndex != null)
                {
                    XMLName[] allComponents = componentIndex.getComponentTagNames();

                    for (int i = 0; i < allComponents.length; i++)
                    {
                        // skip the MXML namespace, mx.* packages and already
                        // added standard components
                        if (!allComponents[i].getXmlNamespace().equals("http://www.adobe.com/2006/mxml") && //$NON-NLS-1$
                            !allComponents[i].getXmlNamespace().startsWith("mx.") && !//$NON-NLS-1$
                            myStandardComponentMap.containsKey(allComponents[i]))
                        {
                            IClass iClass = null;
                            // A tag without tag information gets a null class. With assertions
                            // enabled, a missing tagInfo index raises AssertionError, which is an
                            // Error and not caught by the Exception handler below.
                            if (tagInfoIndex != null) 
                            {
                                ITagInformation tagInfo = tagInfoIndex.getTagInformation(allComponents[i]);
                                if (tagInfo != null)
                                	iClass = tagInfo.getClassForTag();
                            }
                            else
                            	assert(false);
                            
                            customCategory.addComponent(new ComponentDescriptor(
                                                                                allComponents[i].getName(), allComponents[i].getXmlNamespace(), iClass));
                        }
                    }
                }
                // Sorting happens even when the index is missing, which leaves the category empty.
                customCategory.sortComponents();
            }
        }
        catch (Exception e)
        {
            ComponentConfigPlugin.log("Couldn't load custom components", e); //$NON-NLS-1$
        }
    }

    /**
     * Called from RefreshRunnable on the display thread after the cached category has been
     * rebuilt, so listeners see the new contents.
     */
    private void notifyCustomComponentsChanged(IActionScriptProject flexProject)
    {
        Iterator iter = myListeners.iterator();
        while (iter.hasNext())
        {
            ((IComponentListChangeListener)iter.next()).notifyCustomComponentsChanged(flexProject);
        }
    }

    /**
     * Queries categories for one that matches the given ID. It will create
     * custom categories if needed.
     * 
     * @param id
     *            Id of the desired category.
     * @param flexProject
     *            The project to use to query for custom components.
     * @return The category that was found if any.
     */
    public ComponentCategory getCategoryWithID(String id, IActionScriptProject flexProject)
    {
        // Goes through the standard getter so the lists are loaded on first use.
        Iterator iterator = getStandardCategoryList().iterator();
        while (iterator.hasNext())
        {
            ComponentCategory category = (ComponentCategory)iterator.next();
            if (category.getID().equals(id))
            {
                return category;
            }
        }

        // The custom category is reached only if no standard category has the ID "custom". It is
        // built and cached on demand, and returns null when the project has no code-model project.
        if (id.equals(ComponentConfigManager.CUSTOM_CATEGORY_ID) && flexProject != null)
        {
            return getCustomComponents(flexProject);
        }

        return null;
    }

    /**
     * Called by the visible-component index; the rebuild is deferred to the display thread.
     */
    public void visibleComponentIndexChanged(IActionScriptProject flexProject)
    {
        refreshCustomComponents(flexProject);
    }

    public void visibleComponentIndexClosed(IActionScriptProject flexProject)
    {
        if (flexProject != null)
        {
            // Dropping both entries makes the next getCustomComponents call build a new category
            // and register the listener on the new index.
            myCustomComponentListMap.remove(flexProject.getProject());
            myVisibleIndexListenedTo.remove(flexProject);
        }
    }

    private void refreshCustomComponents(IActionScriptProject flexProject)
    {
        // asyncExec queues the runnable and returns at once, so the rebuild and the listener
        // notifications run later on the SWT display thread.
        Display.getDefault().asyncExec(new RefreshRunnable(flexProject));
    }

    /**
     * Rebuilds only projects that already have a cached custom category; for others it does
     * nothing, and the category is built the next time it is requested.
     */
    private class RefreshRunnable implements Runnable
    {

        IActionScriptProject myFlexProject;

        RefreshRunnable(IActionScriptProject flexProject)
        {
            this.myFlexProject = flexProject;
        }

        public void run()
        {
            if (myFlexProject != null && myCustomComponentListMap != null)
            {
                if (myCustomComponentListMap.containsKey(myFlexProject.getProject()))
                {
                    ComponentCategory customCategory = (ComponentCategory)myCustomComponentListMap.get(myFlexProject.getProject());
                    // removeAll clears each old descriptor's category back-reference. Refilling
                    // the same object keeps references held by the view valid.
                    customCategory.removeAll();
                    loadCustomComponentCategory(customCategory, myFlexProject);
                    notifyCustomComponentsChanged(myFlexProject);
                }
            }
        }
    }

    private class ProjectChangeListener implements IResourceChangeListener
    {

        ProjectChangeListener()
        {
            // empty constructor to get rid of synthetic access warnings
        }

        /**
         * Projects are gathered into a set first, so each project is refreshed once per event.
         * Example: three changed files in project P cause a single refresh of P.
         */
        public void resourceChanged(IResourceChangeEvent event)
        {
            HashSet affectedProjects = new HashSet();

            if (event.getType() == IResourceChangeEvent.POST_CHANGE)
            {
                try
                {
                    // If the visit fails, the error is logged and the projects collected before
                    // the failure are still refreshed below.
                    event.getDelta().accept(new ProjectChangeVisitor(affectedProjects));
                }
                catch (CoreException e)
                {
                    ComponentConfigPlugin.log("Couldn't handle resource delta", e); //$NON-NLS-1$
                }

                Iterator iter = affectedProjects.iterator();
                while (iter.hasNext())
                {
                    org.eclipse.core.resources.IProject project = (org.eclipse.core.resources.IProject)iter.next();

                    // reload the custom components of that project
                    IActionScriptProject fbProject = FlexProjectManager.getActionScriptOrFlexProject(project);
                    // Projects that are neither ActionScript nor Flex projects yield null and are
                    // skipped.
                    if (fbProject != null)
                    {
                        refreshCustomComponents(fbProject);
                    }

                }

            }
        }
    }

    private class ProjectChangeVisitor implements IResourceDeltaVisitor
    {

        private final HashSet affectedProjects;

        ProjectChangeVisitor(HashSet affectedProjects)
        {
            this.affectedProjects = affectedProjects;
        }

        public boolean visit(IResourceDelta delta)
        {
            IResource resource = delta.getResource();
            // At project level, a delta with flag bit 2 set removes the project's cached category;
            // otherwise the project is marked for refresh. Returning false stops the visit from
            // descending into that project.
            if (resource.getType() == IResource.PROJECT)
            {
                if ((delta.getFlags() & 2) != 0)
                {
                    IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
                    if (myCustomComponentListMap.containsKey(flexProject.getProject()))
                    {
                        // clean up the component map data for the project
                        myCustomComponentListMap.remove(flexProject.getProject());
                    }
                }
                else
                {
                    affectedProjects.add(resource);
                }
                return false;
            }

            // Any other non-root resource marks its containing project. Only the workspace root
            // returns true, so the visit reaches the project level and goes no deeper.
            if (resource.getType() != IResource.ROOT)
            {
                affectedProjects.add(resource.getProject());
                return false;
            }

            return true;
        }
    }

    /**
     * Listener interface for getting notified about custom component changes.
     */
    public interface IComponentListChangeListener
    {

        /**
         * Notifies the listener that the custom components in the specified
         * project have changed and that they should be inspected anew.
         * 
         * @param flexProject
         *            The project whose components have changed.
         */
        public void notifyCustomComponentsChanged(IActionScriptProject flexProject);
    }

}
