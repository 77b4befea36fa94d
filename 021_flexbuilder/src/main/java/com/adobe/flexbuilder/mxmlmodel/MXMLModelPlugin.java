/*
 * Hands out MXML models for Eclipse files and editor documents, and keeps a list of live models so
 * that an open editor's model can be found again and reused. A model backed by a
 * DocumentTextProvider is tied to an editor document. A model backed by a FileTextProvider holds
 * text read from disk and is read-only unless getEditableModelForFile made it. The list changes
 * only through the package-private addModel and removeModel, and through reportUsage, which
 * replaces it; the findModel lookups scan it in insertion order. Two context classes resolve the
 * file names a model refers to: one through the workspace and Flex project, the other through
 * plain absolute paths.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.osgi.framework.BundleContext;

public class MXMLModelPlugin extends Plugin {

	public void start( BundleContext context ) throws Exception
	{
		super.start(context);
		// Runs after the framework's own start, so the design model info index factory is set up
		// each time the bundle starts.
		DesignModelInfoIndexFactory.initialize();
	}

	public MXMLModelPlugin()
	{
		super();
		// Stores the most recently constructed instance in the static field that getDefault
		// returns.
		plugin = this;
		debugHelper.dummy();
	}
	
	public static MXMLModelPlugin getDefault() { return plugin; }
	
	/**
	 * Implemented by editors; getModelForDocument stores it only on models it creates new, via
	 * setEditEnabler.
	 */
	public interface EditEnabler 
	{
		boolean enableEditing();
	}

	
	/**
	 * Returns true only when a listed model's DocumentTextProvider holds this exact document
	 * instance; findModel compares by identity, not equals. A null document returns false without
	 * scanning.
	 */
	public boolean hasModelForDocument(IDocument doc)
	{
		if (doc == null)
			return false;

		if (null != findModel(doc))
			return true;
		else
			return false;
	}
	
	/**
	 * When a model is already listed for this document, the new editor is attached to that model's
	 * text provider and editEnabler is ignored. Otherwise a fresh model gets a FileContext, the
	 * enabler and a DocumentTextProvider.
	 */
	public IMXMLModel getModelForDocument(IDocument doc, 
			ISelectionProvider selectionProvider, 
			IUndoManager undoManager,
			IFile file,
			EditEnabler editEnabler)
			throws Exception
	{
		MXMLModel model = findModel(doc);
		if (null != model)
		{
			// An existing model already exists for this editor, so reuse it
			DocumentTextProvider textProvider = (DocumentTextProvider)model.getTextProvider();
			textProvider.addNewEditor(doc, selectionProvider, undoManager, file);
		}
		else
		{
			model = new MXMLModel();
			model.setContext(new FileContext(file));
			model.setEditEnabler(editEnabler);
			// The provider receives the model itself, so the context and enabler are set before it
			// is built.
			model.setTextProvider(new DocumentTextProvider(file, doc, model, selectionProvider, undoManager));
		}
		return model;
	}
	
	/**
	 * May return a listed disk model shared with other callers.
	 */
	public IMXMLModel getModelForFile(IFile file) throws Exception
	{
		return getModelForFile(file, false);
	}
	
	/**
	 * Skips the lookup and always reads the file into a new model.
	 */
	public IMXMLModel getUniqueModelForFile(IFile file) throws Exception
	{
		return getModelForFile(file, true);
	}
	
    private IMXMLModel getModelForFile(IFile file, boolean unique) throws Exception
    {
		// The false argument asks findModel for a disk model (FileTextProvider), not an editor
		// model.
		MXMLModel model = unique ? null : findModel(file, false);
   	
	    if (model != null) {
	    	// A shared disk model may have been made editable earlier, so it is reset to read-only
	    	// before this caller gets it.
	    	if (model.isEditable())
	    		model.setEditable(false);
	    	return model;
	    }
	
	    ITextProvider textProvider = null;
	    InputStream inputStream = null;
	    try {
	        // CoreException or IOException propagate to the caller; the finally block still closes
	        // the stream.
	        inputStream = file.getContents();
	        // The absolute-path argument is null here because the file handle identifies the
	        // source, the reverse of getDebugModelForFile.
	        textProvider = new FileTextProvider(ModelUtils.readInputStream(inputStream), file, null);
	    }
	    finally {
	        if (inputStream != null)
	            inputStream.close();
	    }
	    model = new MXMLModel();
	    model.setEditable(false);
	    model.setContext(new FileContext(file));
	    model.setTextProvider(textProvider);
	
	    return model;
    }
    
    /**
     * Gets the editor or disk model for a given file.
     */
    public IMXMLModel getEditorOrDiskModelForFile(IFile file) throws Exception {
    	// Prefers the model of an open editor document; otherwise returns a new, editable disk
    	// model read from the file.
    	MXMLModel model = findModel(file, true);
    	if (model != null)
    		return model;
    	
    	return getEditableModelForFile(file);
    }
    
    /**
     * Saves the state of a model provided it is a disk model.
     */
    public void saveDiskModel(IMXMLModel model) throws CoreException {
        ITextProvider textProvider = model.getTextProvider();
        // Only disk models are written; any other provider kind leaves the file untouched.
        if (textProvider instanceof FileTextProvider) {
        	String text = textProvider.getText();
        	byte[] bytes;
        	try {
        		// Encodes with the file's own charset; if the JVM does not support that charset
        		// name, the platform default is used instead.
        		bytes = text.getBytes(textProvider.getFile().getCharset());
        	}
        	catch (UnsupportedEncodingException e) {
        		bytes = text.getBytes();
        	}
        	// With force set to true, the write succeeds even if the workspace is out of sync with
        	// the file system; keepHistory set to true saves the old contents in local history.
        	textProvider.getFile().setContents(
        			new ByteArrayInputStream(bytes), 
    				true, 
    				true, 
    				null);
        }
    }
    
	public IMXMLModel getEditableModelForFile(IFile file) throws Exception
	{
		// Uses a new model rather than a listed one, so making it editable does not change shared
		// disk models.
		IMXMLModel model = getUniqueModelForFile(file);
		if (model != null)
			((MXMLModel)model).setEditable(true);
		
		return model;
	}

	/**
	 * Builds a model outside the workspace. The splitter must be non-null, and the model is backed
	 * by the splitter's text field after setText, not by the raw file text. SimpleFileContext
	 * resolves other files relative to absPath.
	 */
	public IMXMLModel getDebugModelForFile(String absPath, MarkerSplitter splitter, boolean editable) throws Exception
    {
        MXMLModel model = new MXMLModel();
        model.setEditable(editable);
        model.setContext( new SimpleFileContext(absPath) );
        splitter.setText(ModelUtils.readFileFromAbsPath(absPath));
        model.setTextProvider(new FileTextProvider(splitter.text, null, absPath));
        return model;
    }
	
    public IMXMLModel createModel()
    {
    	return new MXMLModel();
    }

    public void updateDocument( IFile oldFile, IDocument doc, 
    							ISelectionProvider selectionProvider,
    							IUndoManager undoManager,
    							IFile newFile,
    							boolean isEditable)
    {
		// Only an editor model for oldFile is rebound; if none is listed, nothing happens. Its
		// context, editability and text provider are all replaced to point at newFile and doc.
		MXMLModel model = findModel(oldFile, true);
        if (model != null) {		
		    model.setContext(new FileContext(newFile));
		    model.setEditable(isEditable);
			model.setTextProvider(new DocumentTextProvider(newFile, doc, model, selectionProvider, undoManager));
        }
    }

	public void editorGoingAway(IDocument doc, 
					  ISelectionProvider selectionProvider,
					  IUndoManager undoManager)
	{
		MXMLModel model = findModel(doc);
        if (null != model)
        {
        	// Only this editor's selection provider and undo manager are detached; the model stays
        	// listed.
        	ITextProvider textProvider = model.getTextProvider();
        	if (textProvider instanceof DocumentTextProvider)
        		((DocumentTextProvider)textProvider).editorGoingAway(selectionProvider, undoManager);
        }
	}

	
    /**
     * Resolves file names relative to the model's IFile, and caches the code-model project on
     * first use by the two index getters.
     */
    private static class FileContext implements IMXMLContext {

        FileContext(IFile file)
        {
            this.file = file;
        }
        
        public String fetchFileContents(String fileName) 
        {
        	return null;  // this is only used in simple file context
        }
        
        /**
         * Search order: the file's folder, that project's source container, then its class path;
         * after that the same three steps from the project root. For Main.mxml in folder src/app,
         * "Foo.mxml" is tried first as src/app/Foo.mxml. A null file yields null.
         */
        public IFile getFile(String fileName)
        {
            if (file != null) {
                IFile result = getFile( fileName, file.getParent() );
                if ((result != null) && (result.exists()))
                    return result;
                result = getFile( fileName, file.getProject() );
                if ((result != null) && (result.exists()))
                    return result;
            }
            return null;
        }
        
        private IFile getFile(String fileName, IContainer parent)
        {
            IPath path = new Path(fileName);
            if (parent != null) {
                try {
                    // IContainer.getFile returns a handle whether or not the resource exists, so
                    // each candidate is checked with exists().
                    IFile result = parent.getFile( path );
                    if ((result != null) && (result.exists()))
                        return result;
                    
                    IFlexProject flexProj = FlexProjectManager.getFlexProject(parent);
                    if (flexProj != null) {
                        IContainer sourceContainer = flexProj.getSourceContainer();
                        // Skips a second probe when the folder already is the source container.
                        if (sourceContainer != null && sourceContainer != parent) {
                            result = sourceContainer.getFile( path );
                            if ((result != null) && (result.exists()))
                                return result;
                        }
                        
                        // Last step: the file is looked up on the Flex project's class path.
                        result = PathUtils.getFileFromClassPath(path, flexProj);
                        if (result != null)
                            return result;
                    }
                }
                catch (IllegalArgumentException ex) {}
            }
            return null;
        }
        
        public ITagInformationIndex getTagInfoIndex()
        {
            // The project is looked up once and shared with getDesignModelInfoIndex; while the
            // lookup returns null, it is retried on every call.
            if (project == null)
                project = ModelUtils.getProject(file);
            if (project != null)
                return (ITagInformationIndex) project.getIndex("tagInfo");
            else
                return null;
        }
        
        public IDesignModelInfoIndex getDesignModelInfoIndex()
        {
            if (project == null)
                project = ModelUtils.getProject(file);
            if (project != null)
                return (IDesignModelInfoIndex) project.getIndex("designModelInfo");
            else
                return null;
        }
        
        public IStyleAttributeIndex getStylePropertyIndex()
        {
            // Unlike the other index getters, this one is not cached: it asks the code-model
            // manager on every call, using the file's file-system location.
            IProject codeModelProject = file != null ? CMFactory.getManager().getProjectForFile(file.getLocation()) : null;
            if (codeModelProject != null)
                return (IStyleAttributeIndex) codeModelProject.getIndex("styleProperties");
            else
                return null;
        }
        
        public void addFileListener(String fileName, FileNotifier.IFileNotifierListener listener)
        {
            if (file != null) {
                // Registers the listener for the same two starting folders that getFile(String)
                // searches; a name that resolves nowhere yields a null file here.
                FileNotifier.register( getFile(fileName, file.getParent()), listener );
                FileNotifier.register( getFile(fileName, file.getProject()), listener );
            }
        }
        
        private IFile file;
        private IProject project;
    }

    /**
     * A context with no workspace behind it: only fetchFileContents does work, reading sibling
     * files by absolute path. The index getters return null and listeners are ignored.
     */
    private static class SimpleFileContext implements IMXMLContext
    {
    	SimpleFileContext(String absPath)
        {
            this.absPath = absPath;
        }
        
        public void addFileListener(String fileName, FileNotifier.IFileNotifierListener listener) {}
        public IFile getFile(String fileName) 
        { 
            return null; 
        }
        
        public String fetchFileContents(String fileName) 
        {
        	// Returns null when the file cannot be opened, and also when reading fails; the
        	// IOException is printed.
        	String fileContents = null;
	        InputStream inputStream = getInputStream(fileName);
	        if(inputStream!=null){
		        try 
		        {
		            fileContents = ModelUtils.readInputStream(inputStream);
		        }
		        catch (IOException e)
		        {
		        	e.printStackTrace();
		        }
	        }
	        return fileContents;
        }
        
        private InputStream getInputStream(String fileName)
        {
            String absolutePath = absPath;
            // Only '/' is treated as a separator. With absPath "/a/b/c.mxml" and fileName
            // "x.mxml", the joined path is "/a/b/x.mxml". If absPath has no '/', pos is -1 and the
            // path is fileName alone.
            int pos = absolutePath.lastIndexOf( '/' );
            absolutePath = absolutePath.substring(0, pos + 1) + fileName;
            // Each "/segment/.." match is replaced with IMXMLConstants.emptyString; replaceAll
            // makes one left-to-right pass over non-overlapping matches.
            absolutePath = absolutePath.replaceAll("\\/[^\\/]+\\/\\.\\.", IMXMLConstants.emptyString);
            return ModelUtils.getAbsPathFileStream(absolutePath);
        }
        
        public IDesignModelInfoIndex getDesignModelInfoIndex()
        {
            return null; 
        }
        public IStyleAttributeIndex getStylePropertyIndex() 
	    {
	        return null; 
        }
	    public ITagInformationIndex getTagInfoIndex() 
	    { 
	        return null; 
	    }
	    
        private String absPath;
    }
    
    // ============================================================================
    // Maintain a list of models, used to quickly find a model based on an IFile or
    // an IDocument.
    // ============================================================================
    
    private ArrayList models = new ArrayList();

    void addModel(MXMLModel m)
    {
    	// The contains check keeps each model in the list at most once.
    	if ( ! models.contains(m))
    		models.add(m);
    }

    void removeModel(MXMLModel m)
    {
    	// Removing a model that is not listed does nothing.
    	if (models.contains(m))
    		models.remove(m);
    }

    /**
     * True selects an editor model (DocumentTextProvider) and false a disk model
     * (FileTextProvider); the first match in insertion order wins. The file and every listed
     * model's text provider must be non-null.
     */
    MXMLModel findModel(IFile file, boolean textProviderShouldBeDocument)
    {
    	for(Iterator iter = models.iterator(); iter.hasNext();) {
    		MXMLModel model = (MXMLModel)iter.next();
    		if ( file.equals(model.getTextProvider().getFile()) &&
    			 ((textProviderShouldBeDocument &&
    			   (model.getTextProvider() instanceof DocumentTextProvider)) ||
    			  ( ! textProviderShouldBeDocument &&
    			    (model.getTextProvider() instanceof FileTextProvider))))
    			return model;
    	}
    	return null;
    }

    MXMLModel findModel(IDocument doc)
    {
    	for(Iterator iter = models.iterator(); iter.hasNext();) {
    		MXMLModel model = (MXMLModel)iter.next();
    		ITextProvider textProvider = model.getTextProvider();
    		// Documents are compared by identity, so an equal but distinct document does not
    		// match.
    		if ((textProvider instanceof DocumentTextProvider) &&
       			doc == (((DocumentTextProvider)textProvider).getDocument()))
    			return model;
    	}
    	return null;
    }

    static void debugMessage(String msg) {
    }

    /**
     * Reports the number of MXMLModel and TextProvider instances
     * still active.  When we no longer have an open editor, call this
     * method to ensure that the MXML model and related classes are
     * not holding onto a lot of memory. 
     * 
     * @return Number of text provider, MXMLModel and FileNotifier instances still active.
     */
    int reportUsage()
    {
    	// Prints one line per tracked text provider and per listed model, with the ids of its
    	// listeners, and adds FileNotifier's own count.
    	int objectsInUse = 0;
    	Iterator textProviders = BaseTextProvider.instances.iterator();
    	while (textProviders.hasNext()) {
			BaseTextProvider textProvider = (BaseTextProvider) textProviders.next();
			System.out.print("** " + className(textProvider) + " for file " + textProvider.getFileName());
			Object[] listeners = textProvider.listeners.getListeners();
			for (int i = 0; i < listeners.length; i++)
				System.out.print(", listener " + objId(listeners[i]));
			System.out.println();
			objectsInUse++;
		}
		// The tracking list is replaced, so a later call counts only providers created after this
		// one.
		BaseTextProvider.instances = new ArrayList();

		for (Iterator iter = models.iterator(); iter.hasNext();) {
			MXMLModel model = (MXMLModel) iter.next();
			System.out.print("** " + className(model) + " for file " + model.getTextProvider().getFileName());
			Object[] listeners = model.listeners.getListeners();
			for (int i = 0; i < listeners.length; i++)
				System.out.print(", listener " + objId(listeners[i]));
			System.out.println();
			objectsInUse++;
		}
		// Replacing the model list also empties the list the findModel methods scan, so no model
		// listed before this call is found afterwards.
		models = new ArrayList();
		
		objectsInUse += FileNotifier.reportInUse();
		if (objectsInUse > 0)
			System.out.println("---- Warning: MXMLModelPlugin: no editors open, but "+ objectsInUse + " objects still in use ----");
		return objectsInUse;
    }

    public boolean checkResourcesDisposed()
	{
		// Because reportUsage resets both lists, this check also clears them as a side effect.
		if (reportUsage() == 0) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * For example, say "hi" becomes say &quot;hi&quot;, and a tab becomes &#x9;.
     */
    public static String xmlEscape(String s)
    {
    	// The ampersand must be escaped first; escaping it later would turn the "&" of "&quot;",
    	// "&lt;" and the other entities into "&amp;".
    	s =	myReplaceAll(s, "&", "&amp;");
    	s = myReplaceAll(s, "\"", "&quot;");
    	s = myReplaceAll(s, "<", "&lt;");
    	s = myReplaceAll(s, ">", "&gt;");
    	s = myReplaceAll(s, "\n", "&#xa;");
    	s = myReplaceAll(s, "\r", "&#xd;");
    	s = myReplaceAll(s, "\t", "&#x9;");
    	return s;
    }

    static String objToString(Object o)
    {
    	if (o == null)
    		return "null";
    	else
    		return o.toString();
    }

    static String className(Object o)
    {
    	// Keeps the part after the last dot, so "a.b.Foo" gives "Foo"; a nested class keeps its
    	// "$" part.
    	String fullname = o.getClass().getName();
    	String tokens[] = fullname.split("\\.");
    	return tokens == null ? fullname : tokens[tokens.length-1];
    }
    
    static String objId(Object o)
    {
		// For example "MXMLModel(12345)"; the hash code tells instances apart only as far as
		// hashCode does.
		return className(o) + "(" + o.hashCode() + ")";
    }

    private static String myReplaceAll(String str, String oldString, String newString)
    {
    	// Starts at the beginning of str; a miss returns str unchanged.
    	int startPos = 0;
    	int curPos;
    	while (-1 != (curPos = str.indexOf(oldString, startPos)))
    	{
    		// Only the text after the inserted replacement is searched again, so a replacement
    		// that contains oldString is never rescanned; for example "&" becomes "&amp;" once and
    		// the scan resumes after it.
    		str = str.substring(0, curPos) + newString + str.substring(curPos+oldString.length());
    		// continue searching after the inserted replacement
    		startPos = curPos + newString.length();
    	}
    	return str;
    }

    public void selectionEvent(IMXMLModel model, SelectionChangedEvent event)
    {
    	// Only editor models take selection events; for any other provider the assert fails only
    	// when assertions are enabled, and otherwise the event is dropped.
    	ITextProvider textProvider = model.getTextProvider();
    	if (textProvider instanceof DocumentTextProvider)
    		((DocumentTextProvider)textProvider).selectionChanged(event);
    	else
    		assert (false);
    }

	private static MXMLModelPlugin plugin;

    /**
     * A static flag read through the accessors below; it starts as true.
     */
    private static boolean createVirtualItems = true;
    public static boolean isCreateVirtualItems(){ return createVirtualItems; }
    public static void setCreateVirtualItems(boolean enabled)
    {
    	createVirtualItems = enabled;
    }
	
    /**
     * The state lives in HardCodedClassInfo's static field; these methods only read and write it.
     */
    public static boolean isUseHardCoded(){ return HardCodedClassInfo.useHardCoded; }
    public static void setUseHardCoded(boolean hardCoded)
    {
    	HardCodedClassInfo.useHardCoded = hardCoded;
    }
    
    private DebugHelper debugHelper = new DebugHelper();

	/**
	 * Holds at most one listener; setEditListener replaces the previous one, and null turns the
	 * beginEdit and endEdit callbacks off.
	 */
	private IEditListener editCallback = null;

	void endEdit(IMXMLModel model)
	{
		if (editCallback != null)
			editCallback.endEdit(model);
	}
	void beginEdit(IMXMLModel model)
	{
		if (editCallback != null)
			editCallback.beginEdit(model);
	}

	public void setEditListener(IEditListener endEdit)
	{
		editCallback = endEdit;
	}

	private static boolean dumpStateDebugInfo = false;
	public static boolean isDumpStateDebugInfo() {return dumpStateDebugInfo;}
	public static void setDumpStateDebugInfo(boolean setDumpStateDebugInfo) {
		dumpStateDebugInfo = setDumpStateDebugInfo;
	}

	public static void defineFakeDefaultProperty(String className, String propertyName) 
	{
		HardCodedClassInfo.defineFakeDefaultProperty(className, propertyName);
	}

}
