package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * The manager for design models -- it controls both retrieving
 * shared and private models for files, as well as the creation
 * of model objects from other inputs.
 */

@SuppressWarnings("restriction")
public class DesignModelManager
{
	/**
	 * Get the shared MXML model for the specified file
	 */
    public static IBaseMXMLModel getSharedMXMLModel(IFile resource)
    {
        return (IBaseMXMLModel) getSharedModel(resource);
    }

    
	/**
	 * Get the shared design model for the specified file
	 */
    public static IDesignModel getSharedModel(IFile resource)
    {
        IDesignModel model = null;

        // If there is an existing document hooked up for the specified file, get
        // the model from it directly.

        IDocument doc = getExistingDocument(resource);

        // A document found here is assumed to implement IDocumentWithModel; any other document
        // type throws ClassCastException.
        if (doc != null)
        	model = ((DesignModelPlugin.IDocumentWithModel) doc).getModel();

        // No document, so use the file to access the model.

        if (model == null) {
        	// Any failure building the model from the file is logged and the method returns null
        	// instead of throwing.
        	try {
        		model = getPrivateModel(resource);
        	}
        	catch (Exception e) {
        		GlobalLog.log(e.getMessage(), e);
        	}
        }

        // Return the model instance, using the base model to
        // unwrap any stateful wrapper.

        return baseModel(model);
    }

    
	/**
	 * Get a read-only MXML model for a file.
	 */
    public static IBaseMXMLModel getReadOnlyMXMLModel(IFile resource)
    {
        return (IBaseMXMLModel) getReadOnlyModel(resource);
    }

    
	/**
	 * Get a read-only design model for a file.
	 */
    public static IDesignModel getReadOnlyModel(IFile resource)
    {
        // Each call reads the file afresh, so marking this copy non-editable does not affect the
        // shared model.
        IDesignModel result = getPrivateModel(resource);

        if (result != null) {
            ((DesignModel) result).setEditable(false);
        }

        return result;
    }

    
	/**
	 * Get a private copy of the MXML model for a file.  Usually, this should
	 * be avoided, in favor of getting the shared model using
	 * getSharedMXMLModel().
	 */
    public static IBaseMXMLModel getPrivateMXMLModel(IFile resource)
    {
        return (IBaseMXMLModel) getPrivateModel(resource);
    }

    
	/**
	 * Get a private copy of the design model for a file.  Usually, this should
	 * be avoided, in favor of getting the shared model using getSharedModel().
	 */
   public static IDesignModel getPrivateModel(IFile resource)
    {
       IDesignModel model = null;
       try {
   		model = getModelForFile(resource);
   	} catch (Exception e) {
   		// Errors are logged and swallowed, so a null return covers unreadable files and
   		// unsupported extensions alike.
   		GlobalLog.log(null, e);
   	}
        return model;
    }

    
	/**
	 * Get the existing design model for a document.  If there isn't an
	 * existing document, returns null.  Does not create the model if it
	 * doesn't yet exist.
	 */
    public static IDesignModel getExistingModel(IDocument doc)
    {
        if (doc != null)
            return ((DesignModelPlugin.IDocumentWithModel)doc).getExistingModel();

        return null;
    }

    
	/**
	 * Get the existing design model for a file.  If there isn't an
	 * existing model, returns null.  Does not create the model if it
	 * doesn't yet exist.
	 */
    public static IDesignModel getExistingModel(IFile file)
    {
        IDocument doc = getExistingDocument(file);

        if (doc != null)
            return ((DesignModelPlugin.IDocumentWithModel)doc).getExistingModel();

        return null;
    }

    
	/**
	 * Get the existing design model for a document.  If there isn't an
	 * existing model, creates a new one.
	 */
    public static IDesignModel getModel(IDocument doc)
    {
        return ((DesignModelPlugin.IDocumentWithModel)doc).getModel();
    }

    
	/**
	 * Save the supplied model back to disk, and refresh the file
	 */
    public static void saveDiskModel(IDesignModel clone)
    	throws CoreException, ModelEditException
    {
        saveDiskModel(clone, false);
    }


	/**
	 * Save the supplied model back to disk, and refresh the file.  If
	 * the model is associated with a document, optionally flush the
	 * changes out of the document to disk as well.
	 */
    public static void saveDiskModel(IDesignModel clone, boolean force)
            throws CoreException, ModelEditException
    {
        ((DesignModel)clone).checkCanEdit();

        final ITextProvider textProvider = clone.getTextProvider();

        if (textProvider instanceof FileTextProvider) {

        	IWorkspaceRunnable runnable = new IWorkspaceRunnable()
        		{
        			public void run(IProgressMonitor monitor)
        				throws CoreException
        			{
        				try {
        					IFile fileToWrite = textProvider.getFile();

        					// Text is encoded with the file's own charset so the bytes on disk
        					// match what the workspace will decode.
        					ByteArrayInputStream stream = new ByteArrayInputStream(textProvider.getText().getBytes(textProvider.getFile().getCharset()));

        					// force=true writes even if the workspace copy is out of sync with the
        					// file system, and keepHistory=true records local history.
        					fileToWrite.setContents(stream, true, true, monitor);
        					fileToWrite.refreshLocal(IResource.DEPTH_INFINITE, null);
        				}
        				catch (UnsupportedEncodingException uee) {
        					throw new CoreException(new Status(IStatus.ERROR, DesignModelPlugin.getDefault().getBundle().getSymbolicName(), 0, uee.getLocalizedMessage(), uee));
        				}
        			}
        		};

        	// Running inside a workspace runnable batches the write and refresh into one resource
        	// change notification.
        	ResourcesPlugin.getWorkspace().run(runnable, new NullProgressMonitor());

        	// The listener is notified only for file-backed models; the document path in the else
        	// branch sends no saved event.
        	if (DesignModelPlugin.lifeCycleListener != null)
        		DesignModelPlugin.lifeCycleListener.saved(clone);
        }
        else if (force) {
        	saveDocument(clone);
        }
    }


    /**
	 * Creates a new MXML model from the supplied contents, using the tag
	 * that is the parent of the specified position as the reference for
	 * namespaces.
	 */
    public static IBaseMXMLModel createMXMLModelFromContent(String content, IDesignModel.IModelPosition pos)
    {
        return createMXMLModelFromContent(content, getPositionParent(pos));
    }


    /*
     * Builds a model from a document
     */
    public static IDesignModel createModelForDocument(IDocument doc)
    {
    	try {
	        IFile file = ((IAdaptable)doc).getAdapter(IFile.class);

	        // Documents that cannot adapt to a workspace file get no model.
	        if (file == null)
	        	return null;

	        DesignModel model = createModel(file);
	        model.setContext(new DesignModelPlugin.FileContext(file));
	        model.getContext().setNamespaceHelper(NamespaceUtils.createHelper(file, doc.get()));
	        // A null enabler is set for document-backed models; the file-backed path installs one
	        // that asks the workspace.
	        model.setEditEnabler(null);
	        model.setTextProvider(new DocumentTextProvider(file, doc, model, null, null));

        	return model;
    	}
    	catch (ModelEditException mee) {
    		GlobalLog.log(null, mee);
    	}

    	return null;
    }


    public static IMXMLDataProvider getMXMLDataProvider(IMXMLModel model)
    {

		ITextProvider tp = model.getTextProvider();
		if(tp instanceof DocumentTextProvider){
			return (IMXMLDataProvider) ((DocumentTextProvider) tp).getDocument();
		} else {
			// Models without a document backing get a default provider built from the namespace
			// version of the model.
			return new DefaultMXMLProvider(model.getNamespaceHelper().getVersion());
		}
    }

    /**
     * The compiler's project behind the item's project: it answers the type questions
     * (isInstanceOf, ancestry) on the class definitions the code model hands out.
     */
    public static ICompilerProject getCompilerProject(IDesignItem item)
    {
        return CMFactory.getManager().getProjectFor(item.getDesignModel().getContext().getProject()).getCompilerProject();
    }


    /*
     * methods for initializing models in different ways
     */

    /* creates model from standalone text. */
	public static IMXMLModel createMXMLModelFromText(String text, IProject project)
	{
		IMXMLModel model = createMXMLModel();
		MarkerSplitter splitter = new MarkerSplitter(text);

		DesignModelPlugin.setProjectContext(model, project);
		model.setTextProvider(new StringBufferTextProvider(splitter.text, project));

		return model;
	}

	/* creates model from standalone text and sets root context to null */
	public static IMXMLModel createMXMLModelFromText(String text)
	{
		// The hard-coded flag is switched on only around the context and text setup, then
		// restored; an exception in between would leave it on.
		boolean old = DesignModelPlugin.isUseHardCoded();
		IMXMLModel model = createMXMLModel();
		MarkerSplitter splitter = new MarkerSplitter(text);

		DesignModelPlugin.setUseHardCoded(true);
		DesignModelPlugin.setNullContext(model, text);
		model.setTextProvider(new StringBufferTextProvider(splitter.text, null));
		DesignModelPlugin.setUseHardCoded(old);

		return model;
	}

	/* Creates MXML Model with minimal information. */
	public static IBaseMXMLModel createMXMLModel(IProject project, String rootClass)
	{
		IBaseMXMLModel model =null;
		try {
		model = createMXMLModel();
		DesignModelPlugin.setProjectContext(model, project);
		model.getContext().setNamespaceHelper(NamespaceUtils.createHelper(project));

		StringBuffer stringBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		stringBuffer.append("\n");
		// The header text built above is never handed to the provider; the model starts from an
		// empty buffer and gets its root from newComponentInstance.
		model.setTextProvider(new StringBufferTextProvider(new StringBuffer(), project));
		XMLName tagName  = model.getContext().getNamespaceHelper().getTagForClass(rootClass);
		model.newComponentInstance(tagName, new DesignModelSelection(model.getRoot()), 2);

		} catch(ModelEditException e){
			GlobalLog.log("createMXMLModel failed", e);
		}

		return model;
	}

	/* creates model from standalone text and sets the project context */
	public static ICSSModel createCSSModelFromText(String text, IProject project)
	{
		ICSSModel model = createCSSModel();

		DesignModelPlugin.setProjectContext(model, project);
		model.setTextProvider(new StringBufferTextProvider(new StringBuffer(text), project));

		return model;
	}


    /*
     * Methods for creating a model
     */

	public static IBaseMXMLModel createMXMLModel()
	{
		return new MXMLModel();
	}

	public static ICSSModel createCSSModel()
	{
		return new CSSModel();
	}

	/**
     * Creates a design model for the given file, applying the supplied splitter
     * to it after reading it from disk.  The optional project will be associated
     * with the model as the context.
     */
    public static IDesignModel getTestModelForFile(String fileName, MarkerSplitter splitter, boolean editable, IFlexProject project)
    	throws Exception
    {
    	DesignModel model = createModel((new Path(fileName)).getFileExtension());

    	if (project == null)
    		model.setContext(new DesignModelPlugin.SimpleFileContext(fileName));
    	else
    		model.setContext(new DesignModelPlugin.ProjectAndFileContext(fileName, project));

    	// The splitter receives the raw file text, and the model is built from what remains after
    	// splitting.
    	splitter.setText(ModelUtils.readFileFromAbsPath(fileName));
    	model.setTextProvider(new FileTextProvider(splitter.text, null, fileName));
    	return model;
    }


    /**
     * Wraps the fragment in an Application root that declares every prefix visible at the parent,
     * so prefixed tags in the content resolve the same way they do in place; the content is
     * inserted as given, without escaping.
     */
    private static IBaseMXMLModel createMXMLModelFromContent(String content,
			ITag parent) {

		Map<String, String> xmlnsMap = ModelUtils.getAllPrefixes(parent);
		String appTag = getApplicationTagQName(xmlnsMap, parent.getModel());

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("\n");
		sb.append("<");
		sb.append(appTag);
		sb.append(" ");
		sb.append(namespaceMapToString(parent, xmlnsMap));
		sb.append(">");
		sb.append(content);
		sb.append("</");
		sb.append(appTag);
		sb.append(">");

		// The new model is tied to the parent's file, so project context and getFile() match the
		// source model.
		return createMXMLModelFromText(sb.toString(),
				parent.getModel().getTextProvider().getFile());

	}

    public static IBaseMXMLModel createMXMLModelFromText(String text, IFile resource)
	{
		IBaseMXMLModel model = createMXMLModel();
		MarkerSplitter splitter = new MarkerSplitter(text);
		IProject project = resource.getProject();

		DesignModelPlugin.setProjectContext(model, project);
		model.setTextProvider(new FileAssociatedStringBufferTextProvider(splitter.text, project, resource));

		return model;
	}

    /*
     * Private business ...
     */

    private static IDesignModel baseModel(IDesignModel model)
	{
    	// Stateful models are unwrapped so callers of the shared getters always receive the base
    	// model.
    	if (model instanceof IStatefulMXMLModel)
    		return ((IStatefulMXMLModel) model).getBaseModel();

    	return model;
	}

	public static IDocument getExistingDocument(IFile file)
	{
        // The null check on input can never fail because the constructor just returned an object;
        // the provider lookup is what may yield nothing.
        IEditorInput input = new FileEditorInput(file);

        if (input != null) {
        	DocumentProviderRegistry dpr = DocumentProviderRegistry.getDefault();

        	if (dpr != null) {
        		IDocumentProvider provider = dpr.getDocumentProvider(input);

        		if (provider != null) {
        			return provider.getDocument(input);
        		}
        	}
        }

        return null;
	}

	private static void saveDocument(IDesignModel clone)
		throws CoreException
	{
		IEditorInput input = new FileEditorInput(clone.getTextProvider().getFile());

		if (input != null) {
			DocumentProviderRegistry dpr = DocumentProviderRegistry.getDefault();

			if (dpr != null) {
				IDocumentProvider provider = dpr.getDocumentProvider(input);

				if (provider != null) {
					IDocument doc = provider.getDocument(input);

					// Saves only when the provider reports unsaved changes it can save; otherwise
					// this is a no-op.
					if (provider.canSaveDocument(input))
						provider.saveDocument(new NullProgressMonitor(), input, doc, true);
				}
			}
		}
	}


	private static IDesignModel getModelForFile(IFile file)
		throws CoreException, IOException, ModelEditException
	{
        InputStream stream = null;
        ITextProvider provider = null;

        try {
        	stream = file.getContents();
        	provider = new FileTextProvider(ModelUtils.readInputStream(stream, file.getName()), file, null);
        }

        catch (CoreException ce) {
    		// Only resource-level failures get a problem marker; the exception is rethrown in
    		// every case, so callers still see it.
    		IStatus status = ce.getStatus();

    		if (status instanceof IResourceStatus) {
    			String msg = ce.getLocalizedMessage();
    			myProblems.add(file, msg);
    		}

    		throw ce;
        }
        finally {
        	// Closes the stream whether reading succeeded or failed; a failure in close itself
        	// propagates as IOException.
        	if (stream != null)
        		stream.close();
        }

        final DesignModel model = createModel(file);
        final IFile fileToEdit = file;

        // Validate the edit with the workspace on the first request only,
        // then reuse the answer.
        model.setEditEnabler(new DesignModelPlugin.EditEnabler() {
        	// Caches the first validateEdit answer, so a refusal is never asked again for this
        	// model, and a later change in the file's writable state is not seen.
        	private boolean askedOnce = false;
        	private boolean response;

            public boolean enableEditing()
            {
            	if (!askedOnce) {
                    IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { fileToEdit }, FlexProjectCore.getActiveShell());
                    response = status.isOK();
                    askedOnce = true;
            	}

            	return response;
            }
        });

        model.setContext(new DesignModelPlugin.FileContext(file));
        model.getContext().setNamespaceHelper(NamespaceUtils.createHelper(file, provider.getText()));
        model.setTextProvider(provider);

        return model;
	}

	private static DesignModel createModel(IFile file)
		throws ModelEditException
	{
		return createModel(file.getFileExtension());
	}

	private static DesignModel createModel(String fileExtension)
		throws ModelEditException
	{
        DesignModel model = null;

        // Extension matching is case-sensitive; only "mxml" and "css" are accepted, and a file
        // with no extension also throws.
        if (fileExtension != null) {
        	if (fileExtension.equals("mxml"))
        		model = new MXMLModel();
        	else if (fileExtension.equals("css"))
        		model = new CSSModel();
        }

        if (model == null)
			throw new ModelEditException("Cannot create a design model for this filetype");

        return model;
	}


    /**
     * Retrieves the parent of a position.  If the parent is stateful,
     * unwraps it into the base item, then returns the tag for that
     * item.
     */
	private static ITag getPositionParent(IDesignModel.IModelPosition pos)
	{
		IMXMLItem parent = (IMXMLItem) pos.parent();

        IMXMLModel model = parent.getModel();

        // For stateful models the base item's tag is used, so namespace lookup works on the base
        // document rather than a state view.
        if (model instanceof IStatefulMXMLModel)
            parent = ((IStatefulMXMLModel) model).getBaseItem(parent);

        return parent.getTag();
	}

	// Iterate over the map looking for the key to the value that is being search for
	private static String findKeyForValue (Map<String, String> map, String present){

		// Returns the first matching key in map iteration order; if two prefixes map to the same
		// namespace, which one wins is not fixed.
		for(Entry<String, String> e :map.entrySet()){
			if (e.getValue().equals(present))
				return e.getKey();
		}
		return null;
	}

private static String getApplicationTagQName(
			Map<String, String> xmlnsMap, IMXMLModel model) {

		INamespaceHelper helper = model.getNamespaceHelper();
		XMLName xmlName = helper.getTagForClass("spark.components.Application");
		// prefix can be empty, which is fine
		String appTagPrefix = findKeyForValue(xmlnsMap, xmlName
				.getXmlNamespace());
		// add the namespace if not already present
		if (appTagPrefix == null) {
			appTagPrefix = NamespaceUtils
					.getSuggestedPrefixForNamespace(xmlName
					.getXmlNamespace());
			xmlnsMap.put(appTagPrefix, xmlName.getXmlNamespace());
		}

		// An empty prefix from the map means the namespace is the default one, so the tag is
		// written unqualified; a prefix "s" for a tag named Application gives "s:Application".
		return appTagPrefix != null && appTagPrefix.length() > 0 ? appTagPrefix
 + ":" + xmlName.getName()
				: xmlName.getName();

	}

	private static String namespaceMapToString(ITag parent,
			Map<String, String> xmlnsMap) {

		StringBuilder sb = new StringBuilder();
		Set<Entry<String, String>> entries = xmlnsMap.entrySet();

		for (Entry<String, String> entry : entries) {
			// Separates declarations with a single space; an empty map yields an empty string,
			// leaving only the trailing space after the tag name.
			if (sb.length() != 0)
				sb.append(" ");

			sb.append("xmlns");

			// An empty key produces a bare xmlns="..." default declaration rather than
			// xmlns:="...".
			if (entry.getKey().length() > 0) {
				sb.append(":");
				sb.append(entry.getKey());
			}

			sb.append("=");
			sb.append("\"");
			sb.append(entry.getValue());
			sb.append("\"");

		}
		return sb.toString();
	}


	/**
	 * Singleton container for the workspace problems.
	 */
    private static Problems myProblems = new Problems();


    /**
     * Container for managing workspace problems and publishing them
     * as necesary.
     */
    private static class Problems
    {
        private HashMap<IFile,IMarker>  myFileMarkers = new HashMap<IFile,IMarker>();
        
        
	    public void add ( IFile inFile, String inDescription )
	    {
	        try
	        {
	            if ( myFileMarkers.containsKey( inFile ) )
	            {
	                IMarker marker = myFileMarkers.get( inFile );
	                // Only one marker per file is kept; the earlier one is deleted before the new
	                // one replaces it in the map.
	                marker.delete();
	            }
	           
	            IMarker p = inFile.createMarker( IMarker.PROBLEM );
	            myFileMarkers.put( inFile, p );
	            
	            p.setAttribute( IMarker.MESSAGE, inDescription );
	            p.setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_WARNING );
	            // Transient markers are not saved with the workspace, so these warnings disappear
	            // on restart.
	            p.setAttribute( IMarker.TRANSIENT, true );
	        }
	        catch ( CoreException ex )
	        {
	            GlobalLog.log( "Error creating problem marker for " + inFile, ex );
	        }
	    }
	    
	    public void removeAll()
	    {
	        Iterator<IFile> iter = myFileMarkers.keySet().iterator();
	        
	        while( iter.hasNext() )
	        {
	            IFile file = iter.next();
	            IMarker marker = myFileMarkers.get( file );
	            try
	            {
	                marker.delete();
	            }
	            catch ( CoreException ex )
	            {
	                GlobalLog.log( "Error deleting problem marker for " + file, ex );
	            }
	        }
	        
	        // The map is cleared even when some deletions failed, so those markers are no longer
	        // tracked here.
	        myFileMarkers.clear();
	    }
	}


	/**
     * FileAssociatedStringBufferTextProvider is a  StringBufferTextProvider will return an associated file in its' getFile() method
     */
    private static class FileAssociatedStringBufferTextProvider extends StringBufferTextProvider
    {
        private IFile file;
        FileAssociatedStringBufferTextProvider(StringBuffer textBuf, IProject project, IFile inFile)
        {
            super(textBuf, project);
            file= inFile;
        }
        public  IFile getFile()
        {
            return file;
        }
    }

}
