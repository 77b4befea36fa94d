package com.adobe.flexbuilder.exportimport.releaseversion.sourcepub;

import com.adobe.flexbuilder.editorcore.sourcepub.FileFolderComparator;
import com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublishItem;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Part of the hierarchy of resources in the source publish dialog
 * Contains file and folder attributes and tree traversal methods
 */
public class SourcePublishItem implements ISourcePublishItem {
	
	// Extensions which are itself considered 'source' files
    private static String[] SOURCE_EXTENSIONS = {"as", "mxml"};
    
    /**
     * Every item in one tree shares this project, so folder typing is decided against the same
     * project settings throughout.
     */
    private IActionScriptProject myProject;
    private IResource myResource;
    private int myType; 
    private ISourcePublishItem myParent;
    /**
     * Allocated fresh by createChildren, so it is empty rather than null for files and for folders
     * whose members could not be read.
     */
    private ArrayList<SourcePublishItem> myChildren; 
	private boolean myShouldPublish = false;
 	private static final String SERVICES_FOLDER = "services";

    /**
     * Type must be known before createChildren runs, because only folder types get children and
     * only a sourcepath folder resolves child locations.
     */
    SourcePublishItem(IActionScriptProject project, IResource resource, ISourcePublishItem parent) {
        myProject = project;
        myResource = resource;
        myParent = parent;
        determineType();
        
        // Composing all the subitems in the constructor results in a recursive climb of the tree.
        // Make sure the folder property decisions (above) all work when parents are initialized, 
        // rather than when the complete tree is constructed.
        createChildren();
    }
    
    public int getType() {
        return myType;
    }

    public ISourcePublishItem getParent() {
       return myParent;
    }
    
    // Create the item's type from its resource, and project properties.
    // Types: 1 = file, 2 = file container, 3 = main source folder,
    // 4 = source path folder, 5 = plain folder
    private void determineType () {
    	if (myResource.getType() == IResource.FILE) 
    		myType = 1;
    	else{
    		// If it's a folder (e.g. not a file), it must either be one
    		// of the source path root items, or the main source file ('src')
    		// or possibly a child of the main src... if not, treat it as a plain
    		// folder, which is a logical notion, but not of great significance
    		// to source publish.
    		assert(myResource.getType() == IResource.FOLDER);
    		boolean isSourcepath = false;
    		IClassPathEntry[] sourcepaths = myProject.getProjectSettings().getSourcePath();
    		for (int i=0; i < sourcepaths.length; i++) {
    			// Only KIND_PATH entries are compared, and the match is on the resolved filesystem
    			// location rather than on the workspace path.
    			if (sourcepaths[i].getKind() == IClassPathEntry.KIND_PATH &&
    					sourcepaths[i].getResolvedPath().equals(myResource.getLocation())) {
    				isSourcepath =  true;
    				break;
    			}
    		}
    		// A folder that is both a sourcepath entry and the main source container ends up as
    		// type 4, since this check comes first.
    		if (isSourcepath)
				myType = 4;
    		else if (myProject.getMainSourceContainer().equals(myResource))
    			myType = 3;
    		else 
    			myType = 5;
    	}
    }
    
    public boolean getIsFolder() {
    	// The GUI model only considers *some kinds* of folders as folder. 
    	// These are folders containing source, or the sourcepaths
    	return ((getType() == 2 || 
    			getType() == 4 ||
    			getType() == 5 ||
    			getType() == 3));
    }

    public boolean getIsSourceFolder() {
    	return (getType() == 2 || 
    		getType() == 4 ||
    		getType() == 3);
    }

    public boolean getIsSourcepathFolder() {
    	if (getType() == 4)
    		return true;
    	else
    		return false;
    }

    public boolean getShouldPublish(){
    	return myShouldPublish;
    }

    // Flags this item, and propagates that flag up the tree so that 
    // parents can short-circuit operations if false, rather than search the whole
    // tree
    public void setShouldPublish(boolean shouldPublish){
    	myShouldPublish = shouldPublish;
    	if (shouldPublish) {
    		ISourcePublishItem parent = getParent();
    		// The setShouldPublish call on the parent also climbs, so this loop and that recursion
    		// overlap; the early break keeps the walk from repeating.
    		while (parent != null) {
    			if (parent.getShouldPublish())  
    				break;
    			else
    				parent.setShouldPublish(true);
    			parent = parent.getParent();
    		}
    	}
    }

    public Iterator<SourcePublishItem> getChildIterator() {
        return myChildren.iterator();
    }

    public ISourcePublishItem[] getChildren(){
    	return myChildren.toArray(new ISourcePublishItem[]{});
    }
    
    private void setType(int type){
    	myType = type;
    }

    // Compose the details of its children. Proceed in a depth first, filling
    // the properties as you go. Whenever a source file is found below a
    // non-source folder, the folders above it are turned into file containers.
    void createChildren () {
        
    	// Replaced on every call, so calling this again rebuilds the subtree instead of appending
    	// duplicates.
    	myChildren = new ArrayList<SourcePublishItem>();
    	if (getIsFolder()) {
        	assert(myResource instanceof IFolder);
            IFolder folder = (IFolder) myResource;
            try {
                IResource members[] = folder.members();
                // Sorting before creating items fixes the order in which children appear in the
                // tree.
                Arrays.sort(members, new FileFolderComparator());
               for (int i=0; i < members.length; i++) {
                    IResource currChild = members[i];
                    
                    // Resolve the true "on file" resource for children of source roots, 
                    // rather than the resource, which may be a resource pointing to another 
                    // location on file.
                    if (getIsSourcepathFolder()) {
	                    // The resource is swapped only when the location is non-null and the
	                    // workspace has a matching container or file; otherwise the child is kept
	                    // as listed.
	                    IPath realPath = currChild.getLocation();
	                    // get location can return null if path variable points to nonexistant environment variable. 
	        			if (realPath != null) {
	        				IResource nextResource = null;
	        				if(currChild instanceof IFolder)
	        					nextResource = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(realPath);
	        				else
	        					nextResource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(realPath);
	        				if(nextResource != null) {
	        					currChild = nextResource;
	        				}
	        			}
                    }
        			String name = currChild.getName();
        			// The hidden and special filter runs after resolution, so it sees the resolved
        			// resource's name.
        			if(FlexProjectManager.isSpecialResource(currChild) || name.startsWith(new String (".")))
        				continue;
        			
        			// Resource is valid! Create the node, and parent it.
	                SourcePublishItem item = new SourcePublishItem(myProject, currChild, this);
	                myChildren.add(item);
        	    }
            	
                // Having created all the children, depth first, go through all the children and change the types of the 
                // parents in this tree, tracing up to (but not including) the first source folder, from the child to this point.
            	for (int i=0; i < myChildren.size(); i++){
            		SourcePublishItem child = myChildren.get(i);
             		assert(child.myChildren != null);
            		// For example, with plain folder a, subfolder b and file Main.mxml inside b, b
            		// and then a become type 2, and the climb stops at the first ancestor that is
            		// already a source folder.
            		if(!getIsSourceFolder()&&isSourceFile(child.getResource().getName())){
            				SourcePublishItem parent;
             				ISourcePublishItem startingPoint = this;
            				while (!startingPoint.getIsSourceFolder()){
            					parent = (SourcePublishItem)startingPoint;
            					parent.setType(2);
            					startingPoint = parent.getParent();
            					// A null parent means the root was reached without meeting a
            					// source folder.
            					if (startingPoint == null)
            						break;
            				}
            		}
            	}
            	
            } catch (CoreException e) {
            	// If a folder cannot be read, the error is logged and the item keeps only the
            	// children added before the failure.
            	GlobalLog.log("Source publish: Couldn't read children of folder " + folder.getLocation().toString(), e);
            }
        }
    }
 
    // Return true if this is considered a source file
    // We check the extension, which may not totally encompass 
    // the language levels supported if other supported extensions exits
    private boolean isSourceFile(String fileName){
    	boolean isSourceFile = false;
    	// Only the text after the last dot is compared, ignoring case, so Main.MXML counts as
    	// source and a name with no extension never does.
    	Path path = new Path(fileName);
    	String ext = path.getFileExtension();
    	if (ext != null) {
    		for (int i=0; i < SOURCE_EXTENSIONS.length; i++){
    			if (ext.equalsIgnoreCase(SOURCE_EXTENSIONS[i])) {
    				isSourceFile = true;
    	    		break;
    			}
    		}
    	}
    	
    	return isSourceFile;
    }
    
    public IResource getResource() {
        return myResource;
    }

    public Iterator<ISourcePublishItem> getChildFileIterator() {
    	return getFilteredChildIterator(false);
    }

    public Iterator<ISourcePublishItem> getChildFolderIterator() {
    	return getFilteredChildIterator(true);
    }

    private Iterator<ISourcePublishItem> getFilteredChildIterator(boolean getFolders) {
    	ArrayList<ISourcePublishItem> filteredChildren = new ArrayList<ISourcePublishItem>();
    	Iterator<SourcePublishItem> iterator = getChildIterator();
    	while (iterator.hasNext()) {
    		ISourcePublishItem child = iterator.next();
    		if (child.getIsFolder() == getFolders)
    				filteredChildren.add(child);
    	}
    	return filteredChildren.iterator();
    }
    
    public String toString() {
        IResource resource = getResource();
        if (resource != null) {
            return resource.toString();
            }
        else {
            return "[null resource]";
            }
    }
    
    /**
     * Returns true if and only if this item is a server-side artifact
     * E.g. it is inside a top-level services folder
     */
    public boolean isServerSideArtifact() {
        IPath path = myResource.getProjectRelativePath();
        
        // Segment 0 is the first folder under the project, so only a top-level services folder
        // matches and nested ones do not.
        String segment = path.segment(0);
        if (SERVICES_FOLDER.equals(segment)) {
            return true;
        }
        return false;
    }
    
}
