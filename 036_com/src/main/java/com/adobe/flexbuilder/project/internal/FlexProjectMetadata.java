/*
 * Keeps one XML document of per-project settings for each workspace project and stores it as
 * metadata.xml under the plugin's state location in .projects/<project name>. forProject hands out
 * the single instance registered for a project name in a shared static map, creating it on first
 * use. The constructor loads the file, or starts an empty projectMetadata root when nothing can be
 * read. The nested wrapper classes read and edit elements of that live document in place, so edits
 * reach disk only when dispose calls save. stop disposes every registered instance, and dispose
 * unregisters the instance from the map.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FlexProjectMetadata manages a persistence store for miscellaneous 
 * project-level information that needs to persist across sessions.
 */
public class FlexProjectMetadata implements IResourceChangeListener
{

    private static final String PROPERTIES_FILE = "metadata.xml"; //$NON-NLS-1$
    private IProject fProject;
    private Document fMetadata;
    /**
     * Registry keyed by IProject.getName(), and also the lock for every read and write of it.
     * Instances add themselves in the constructor and remove themselves in dispose.
     */
    private static Map<String, FlexProjectMetadata> fMapProjectNameToMetadata = 
        new HashMap<String, FlexProjectMetadata>();
    
    public static void start()
    {
    }
    
    public static void stop()
    {
        synchronized (fMapProjectNameToMetadata)
        {
            // The keys are copied to an array first because dispose removes its own entry from
            // this map, which would break an iterator over the live key set.
            String[] projectNames = fMapProjectNameToMetadata.keySet().toArray(new String[0]);
            
            for (int i = 0; i < projectNames.length; i++)
            {
                String projectName = projectNames[i];
                FlexProjectMetadata metadata = fMapProjectNameToMetadata.get(projectName);
                metadata.dispose();
            }
        }
    }
    
    public static FlexProjectMetadata forProject(IProject project)
    {
        // The lock is held across construction, so two threads cannot both build an instance for
        // the same name; the constructor takes the same lock again, which Java allows because
        // monitors are reentrant.
        synchronized (fMapProjectNameToMetadata)
        {
            FlexProjectMetadata cached = fMapProjectNameToMetadata.get(project.getName());
            if (cached == null)
                cached = new FlexProjectMetadata(project);
            return cached;
        }
    }
    
    private FlexProjectMetadata(IProject project)
    {
        String name = project.getName();
        synchronized (fMapProjectNameToMetadata)
        {
            // Holds only when created through forProject, which first checks the map under the
            // same lock.
            assert(fMapProjectNameToMetadata.get(name) == null);
            fMapProjectNameToMetadata.put(name, this);
        }
        
        fProject = project;
        
        // The listener is removed again in dispose.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        
        // Loading runs after registration, so fMetadata is never null once construction returns,
        // even when reading fails.
        load();
    }
    
    /**
     * Base for the views over single DOM elements; they hold the element, not a copy, so setters
     * change the shared document directly.
     */
    public abstract static class AbstractElementWrapper
    {
        protected Element element;
        
        public AbstractElementWrapper(Element element)
        {
            this.element = element;
        }
        
        public Element getElement()
        {
            return element;
        }
    }
    
    public static class SwfElement extends AbstractElementWrapper
    {
    
        public static final String TAG = "swf"; //$NON-NLS-1$
        public static final String FULLPATH_ATTRIBUTE = "fullPath"; //$NON-NLS-1$
        public static final String WIDTH_ATTRIBUTE = "width"; //$NON-NLS-1$
        public static final String HEIGHT_ATTRIBUTE = "height"; //$NON-NLS-1$
        public static final String BGCOLOR_ATTRIBUTE = "bgcolor"; //$NON-NLS-1$
        private static final String PAGE_TITLE_ATTRIBUTE = "pageTitle"; //$NON-NLS-1$
        
        public SwfElement(Element element)
        {
            super(element);
        }
    
        public IPath getFullPath()
        {
            return new Path(element.getAttribute(FULLPATH_ATTRIBUTE));
        }
        
        public void setFullPath(IPath fullPath) 
        {
            element.setAttribute(FULLPATH_ATTRIBUTE, fullPath.toPortableString());
        }        
        
        public String getWidth()
        {
            return element.getAttribute(WIDTH_ATTRIBUTE);
        }
        
        public void setWidth(String width) 
        { 
            element.setAttribute(WIDTH_ATTRIBUTE, width);
        }
        
        public String getHeight()
        {
            return element.getAttribute(HEIGHT_ATTRIBUTE);
        }
        
        public void setHeight(String height) 
        { 
            element.setAttribute(HEIGHT_ATTRIBUTE, height);
        }
        
        public int getBackgroundColor()
        {
            // The colour is stored as hex without a prefix; for example "0000ff" parses to 255. An
            // absent attribute reads as an empty string, and parseInt rejects that with
            // NumberFormatException.
            return Integer.parseInt(element.getAttribute(BGCOLOR_ATTRIBUTE), 16);
        }
        
        public void setBackgroundColor(int color)
        {
            // Left-pads with zeros and keeps the last six hex digits. For example 255 gives
            // "000000ff" and then "0000ff", while 0xFF123456 gives "123456", so only the low 24
            // bits are stored.
            String hex = "000000" + Integer.toHexString(color);
            hex = hex.substring(hex.length() - 6);
            element.setAttribute(BGCOLOR_ATTRIBUTE, hex);
        }
    
        public void setPageTitle(String pageTitle)
        {
            // A null title removes the attribute, which makes getPageTitle return null rather than
            // an empty string.
            if (pageTitle != null)
                element.setAttribute(PAGE_TITLE_ATTRIBUTE, pageTitle);
            else
                element.removeAttribute(PAGE_TITLE_ATTRIBUTE);
        }
        
        public String getPageTitle()
        {
            if (element.hasAttribute(PAGE_TITLE_ATTRIBUTE))
                return element.getAttribute(PAGE_TITLE_ATTRIBUTE);
            return null;
        }
    }

    public static class GeneratedHTMLResourcesElement extends AbstractElementWrapper
    {
        
        public static final String TAG = "generatedHTMLResources"; //$NON-NLS-1$
        
        public GeneratedHTMLResourcesElement(Element element)
        {
            super(element);
        }
    
        /**
         * Each call wraps the current file children afresh, so later additions or removals show up
         * on the next call.
         */
        public FileElement[] getFiles()
        {
            Element[] children = findAllImmediateChildElements(element, FileElement.TAG);
            FileElement[] retval = new FileElement[children.length];
            for (int i = 0; i < children.length; i++)
            {
                retval[i] = new FileElement(children[i]);
            }
            return retval;
        }
    
        public FileElement getFile(IPath fullPath, boolean createIfMissing)
        {
            FileElement[] files = getFiles();
            for (int i = 0; i < files.length; i++)
            {
                // Matching uses IPath equality on the parsed attribute, so the first matching file
                // child wins if duplicates exist.
                if (files[i].getFullPath().equals(fullPath))
                {
                    return files[i];
                }
            }
            if (createIfMissing)
            {
                // A new child is appended with only its path set; it is not checked against other
                // children beyond the search above.
                Element newElement = createChildElement(element, FileElement.TAG);
                newElement.setAttribute(FileElement.FULLPATH_ATTRIBUTE, fullPath.toPortableString());
                return new FileElement(newElement);
            }
            else
            {
                return null;
            }
        }
        
        public FileElement addFile(IPath fullPath)
        {
            return getFile(fullPath, true);
        }
        
        public void removeFile(IPath fullPath)
        {
            FileElement element = getFile(fullPath, false);
            if (element != null)
            {
                removeElement(element.getElement());
            }
        }
    
        public static class FileElement extends AbstractElementWrapper
        {
            public static final String TAG = "file"; //$NON-NLS-1$
            public static final String FULLPATH_ATTRIBUTE = "fullPath"; //$NON-NLS-1$
            
            public FileElement(Element element)
            {
                super(element);
            }
            
            public IPath getFullPath()
            {
                return new Path(element.getAttribute(FULLPATH_ATTRIBUTE));
            }
            
            public void setFullPath(IPath fullPath)
            {
                element.setAttribute(FULLPATH_ATTRIBUTE, fullPath.toPortableString());
            }
    
            public ApplicationElement[] getApplications()
            {
                Element[] children = findAllImmediateChildElements(element, ApplicationElement.TAG);
                ApplicationElement[] retval = new ApplicationElement[children.length];
                for (int i = 0; i < children.length; i++)
                {
                    retval[i] = new ApplicationElement(children[i]);
                }
                return retval;
            }
            
            /**
             * Works the same way as getFile, one level deeper: it finds the first application
             * child with an equal path, or appends one when createIfMissing is set.
             */
            public ApplicationElement getApplication(IPath fullPath, boolean createIfMissing)
            {
                ApplicationElement[] applications = getApplications();
                for (int i = 0; i < applications.length; i++)
                {
                    if (applications[i].getFullPath().equals(fullPath))
                    {
                        return applications[i];
                    }
                }
                if (createIfMissing)
                {
                    Element newElement = createChildElement(element, ApplicationElement.TAG);
                    newElement.setAttribute(ApplicationElement.FULLPATH_ATTRIBUTE, fullPath.toPortableString());
                    return new ApplicationElement(newElement);
                }
                else
                {
                    return null;
                }
            }
            
            public ApplicationElement addApplication(IPath fullPath)
            {
                return getApplication(fullPath, true);
            }
            
            public void removeApplication(IPath fullPath)
            {
                ApplicationElement element = getApplication(fullPath, false);
                if (element != null)
                {
                    removeElement(element.getElement());
                }
            }
            
            public static class ApplicationElement extends AbstractElementWrapper
            {
                public static final String TAG = "application"; //$NON-NLS-1$
                public static final String FULLPATH_ATTRIBUTE = "fullPath"; //$NON-NLS-1$
                
                public ApplicationElement(Element element)
                {
                    super(element);
                }
                
                public IPath getFullPath()
                {
                    return new Path(element.getAttribute(FULLPATH_ATTRIBUTE));
                }
                
                public void setFullPath(IPath fullPath)
                {
                    element.setAttribute(FULLPATH_ATTRIBUTE, fullPath.toPortableString());
                }
            }
        }
    }

    /**
     * Looks only at direct children and skips text, comment and other non-element nodes; it
     * returns null when none has the name.
     */
    private Element findFirstImmediateChildElement(Element parent, String childElementName)
    {
        NodeList childNodes = parent.getChildNodes();
        int length = childNodes.getLength();
        for (int i = 0; i < length; i++)
        {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(childElementName))
            {
                return (Element)childNode;
            }
        }
        return null;
    }

    private static Element[] findAllImmediateChildElements(Element parent, String childElementName)
    {
        NodeList childNodes = parent.getChildNodes();
        int length = childNodes.getLength();
        // Sized to the total child count as an upper bound; the result holds only matching
        // elements, in document order, and is empty when none match.
        List<Node> retval = new ArrayList<Node>(length);
        for (int i = 0; i < length; i++)
        {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(childElementName))
            {
                retval.add(childNode);
            }
        }
        return retval.toArray(new Element[retval.size()]);
    }
    
    public Element[] getSwfs()
    {
        Element documentElement = fMetadata.getDocumentElement();
        return findAllImmediateChildElements(documentElement, SwfElement.TAG);
    }
    
    /**
     * Unlike the nested lookups, this compares portable path strings against the raw attribute
     * text rather than parsed IPath values.
     */
    public SwfElement getSwf(IPath fullPath, boolean createIfMissing)
    {
        String path = fullPath.toPortableString();
        Element[] swfs = getSwfs();
        for (int i = 0; i < swfs.length; i++)
        {
            if (path.equals(swfs[i].getAttribute(SwfElement.FULLPATH_ATTRIBUTE)))
            {
                return new SwfElement(swfs[i]);
            }
        }
        if (createIfMissing)
        {
            // Because addSwf appends without searching, getSwf with createIfMissing is the way to
            // get at most one element per path.
            return addSwf(fullPath);
        }
        else
        {
            return null;
        }
    }
    
    public SwfElement addSwf(IPath fullPath)
    {
        Element newElement = createChildElement(fMetadata.getDocumentElement(), SwfElement.TAG);
        SwfElement newSwfElement = new SwfElement(newElement);
        newSwfElement.setFullPath(fullPath);
        return newSwfElement;
    }
    
    /**
     * Returns the detached wrapper, or null when no swf had that path; the returned element no
     * longer belongs to the document tree.
     */
    public SwfElement removeSwf(IPath fullPath)
    {
        SwfElement swf = getSwf(fullPath, false);
        if (swf != null)
        {
            removeElement(swf.getElement());
        }
        return swf;
    }
    
    public GeneratedHTMLResourcesElement getGeneratedHTMLResources(boolean createIfMissing)
    {
        // Only the first generatedHTMLResources child under the root is used; on request, one is
        // created and appended when none exists.
        Element element = findFirstImmediateChildElement(fMetadata.getDocumentElement(), GeneratedHTMLResourcesElement.TAG);
        if (element == null)
        {
            if (!createIfMissing)
                return null;
            element = fMetadata.createElement(GeneratedHTMLResourcesElement.TAG);
            fMetadata.getDocumentElement().appendChild(element);
        }
        return new GeneratedHTMLResourcesElement(element);
    }
    
    public static Element createChildElement(Element parent, String tag)
    {
        Element element = parent.getOwnerDocument().createElement(tag);
        parent.appendChild(element);
        return element;
    }

    /**
     * Detached elements, whose parent is null, are ignored, so removing the same element twice
     * does nothing.
     */
    public static void removeElement(Element element)
    {
        Node parentNode = element.getParentNode();
        if (parentNode != null)
        {
            parentNode.removeChild(element);
        }
    }

    private void load()
    {
        try {
            // Passing false means no folders are created just to read; a missing folder gives
            // null, and that is handled like a missing file.
            File file = getProjectPropertiesFile(getProject().getName(), false);
            if (file != null && file.exists())
            {
                InputStream contents = null;
                try {
                    contents = new FileInputStream(file);
                    fMetadata = XMLUtil.toDocument(new BufferedInputStream(contents));
                } catch (FileNotFoundException e) {
                    // Nothing to do here
                } finally {
                    try {
                        if (contents != null)
                            contents.close();
                    } catch (IOException e) {
                        GlobalLog.log("Could not close stream", e); //$NON-NLS-1$
                    }
                }
            }
        } catch (Exception e) {
            GlobalLog.log("Error loading project metadata", e); //$NON-NLS-1$
        }

        // A null document here means nothing usable was read, so a fresh document is built with a
        // single projectMetadata root, which every lookup above relies on.
        if (fMetadata == null)
        {
            fMetadata = XMLUtil.newDocument();
            fMetadata.appendChild(fMetadata.createElement("projectMetadata")); //$NON-NLS-1$
        }
    }

    /**
     * Serialises the whole document and overwrites metadata.xml, creating the folder chain first.
     * It is only called from dispose, and errors are logged, not thrown, so a failed save loses
     * that session's edits.
     */
    private void save()
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            inputStream = XMLUtil.toInputStream(fMetadata);
            File file = getProjectPropertiesFile(fProject.getName(), true);
            outputStream = new FileOutputStream(file);

            final int BUFFER_SIZE = 4096;
            byte[] buf = new byte[BUFFER_SIZE];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(buf)) != -1)
            {
                outputStream.write(buf, 0, read);
            }
        }
        catch (CoreException e)
        {
            GlobalLog.log("Error saving project metadata", e); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            GlobalLog.log("Error saving project metadata", e); //$NON-NLS-1$
        }
        finally
        {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    GlobalLog.log("Error saving project metadata", e); //$NON-NLS-1$
                }
            }
            if (outputStream != null)
            {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    GlobalLog.log("Error saving project metadata", e); //$NON-NLS-1$
                }
            }
        }
    }    

    private File getProjectPropertiesFile(String projectName, boolean createFolderIfMissing)
    {
        File projectFolder = getProjectFolder(projectName, createFolderIfMissing);
        if (projectFolder == null)
            return null;
        return new File(projectFolder, PROPERTIES_FILE); 
    }
    
    /**
     * Walks three levels, state location then .projects then the project name. Each missing level
     * is created only when createIfMissing is true, and the method returns null as soon as a level
     * is missing and may not be created, or mkdir fails.
     */
    private File getProjectFolder(String projectName, boolean createIfMissing)
    {
        IPath stateLocation = FlexProjectCore.getDefault().getStateLocation();
        File stateLocationFolder = stateLocation.toFile();
        if (!stateLocationFolder.exists())
        {
            if (!createIfMissing)
                return null;
            if (!stateLocationFolder.mkdir())
                return null;
        }
        File dotProjectsFolder = new File(stateLocationFolder, ".projects"); //$NON-NLS-1$
        if (!dotProjectsFolder.exists())
        {
            if (!createIfMissing)
                return null;
            if (!dotProjectsFolder.mkdir())
                return null;
        }
        File projectFolder = new File(dotProjectsFolder, projectName);
        if (!projectFolder.exists())
        {
            if (!createIfMissing)
                return null;
            if (!projectFolder.mkdir())
                return null;
        }
        return projectFolder;
    }

    /**
     * Saves first, then stops listening and drops the registry entry, so a later forProject call
     * builds a new instance that loads the saved file.
     */
    public void dispose()
    {
        save();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        synchronized (fMapProjectNameToMetadata)
        {
            fMapProjectNameToMetadata.remove(getProject().getName());
        }
    }

    public void resourceChanged(IResourceChangeEvent event)
    {
    }

    public IProject getProject()
    {
        return fProject;
    }
}
