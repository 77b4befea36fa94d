/*
 * Connects editor inputs to shared Flex documents held in text file buffers and keeps them wired
 * to the code model. connect lets the superclass create the buffer, and only when the buffer's
 * IFlexDocument still has a reference count of zero does it bind the IFile, load the workspace
 * projects holding that file, register the document with the CMFactory registrar and install the
 * subclass's partitioner; each connect then adds one reference for this provider. disconnect drops
 * that reference and, once the count is zero, undoes the setup: element state listener,
 * partitioner, registrar entry, dispose, then the superclass disconnect. Registrar calls for
 * external files are made while holding CMFactory's lock object.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;

public abstract class AbstractFlexDocumentProvider extends TextFileDocumentProvider {
    /**
     * Whether annotation models should be created for connected files; starts true, changed
     * through setCreateAnnotationModel and read through shouldCreateAnnotationModel.
     */
    private boolean fCreate = true;
    public AbstractFlexDocumentProvider() {
    }
   
    /**
     * Called once per newly configured document in connect, which connects the result to the
     * document and installs it; a null result leaves the document without a partitioner.
     */
    public abstract IDocumentPartitioner getPartitioner();
    
    public void setCreateAnnotationModel(boolean create) {
        fCreate = create;
    }

    protected boolean shouldCreateAnnotationModel() {
        return fCreate;
    }
    
    /**
     * Linear scan over the connected elements, returning the first element whose document is an
     * IFlexDocument bound to an IFile equal to the given one; returns null when nothing matches,
     * which includes a null file argument because equals(null) is false.
     */
    public Object getElementForFile(IFile file) {
        Iterator<?> connectedElements = this.getConnectedElementsIterator();
        
        while (connectedElements.hasNext())
        {
            Object object = connectedElements.next();
            IDocument aDoc = this.getDocument(object);
            
            if ((aDoc instanceof IFlexDocument) &&
                (((IFlexDocument) aDoc).getIFile() != null) &&
                (((IFlexDocument) aDoc).getIFile().equals(file)))
                return object;
        }
        
        return null;
    }

    
    /*
     * @see IDocumentProvider#connect(Object)
     */
    public void connect(Object element) throws CoreException 
    {
        // The setup below runs only when this element has no IFlexDocument yet; an element whose
        // IFlexDocument already exists skips straight to the reference counting at the end of the
        // method.
        IDocument doc = getDocument(element);
        if (doc == null || !(doc instanceof IFlexDocument)){
            // Do we have a doc at all?
            super.connect(element);
                
            FileInfo fi = getFileInfo(element);
            if (fi != null) {
                // The buffer's document can be shared by every element that points at the same
                // file, so the reference count checked next is what tells whether it was already
                // configured by an earlier connect.
                IDocument a = fi.fTextFileBuffer.getDocument();
                if (a != null) {
                    if (a instanceof IFlexDocument) {
                        // Make sure we haven't already configured this one
                        if (((IFlexDocument)a).getReferenceCount() == 0) {
                            // We're shared across sessions and documents
                            // We need to set up the partitioner and
                            // our code intel backing but only if totally new
                            
                            // We need to register this file
                            IFile file = ((IAdaptable)element).getAdapter(IFile.class);
                            // With no IFile adapter the workspace registration is skipped and the
                            // external-path fallback further down decides the registration.
                            if (file != null) {
                                ((IFlexDocument)a).setIFile(file);
                                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                				
                                // Load the projects that contain this file
                                IPath location = file.getLocation();
                				if ( location != null )
                				{
                					// One filesystem location can map to several IFile handles in
                					// different projects; each non-null handle's project is
                					// collected and all of them are loaded in a single call to the
                					// load service.
                					IFile[] files = workspace.getRoot().findFilesForLocation(location);
                					List<IProject> projects = new ArrayList<IProject>(files.length);
                					for (int i = 0; i < files.length; i++) {
                						if(files[i] == null) continue;
                						projects.add(files[i].getProject());
                					}
                					IStatus status = CMLoadServiceProvider.getLoadService().loadProjects((projects.toArray(new IProject[projects.size()])));

                					// Only ERROR severity is logged; warning and OK statuses from
                					// the load service pass silently, and connect continues either
                					// way.
                					if(status.getSeverity() == IStatus.ERROR) {
                					    EditorCore.log(status.getMessage(), status.getException());
                					}
                				}
                            }
                    
                            if (a instanceof IFlexDocument){
                                boolean bLoaded = false;
                                IPath path = null;
                                if (file != null) {
                                    // The boolean result records whether the registrar accepted
                                    // the workspace file; path is taken from the file even when
                                    // registration fails.
                                    bLoaded = CMFactory.getRegistrar().registerFile( (IDocumentSpecification) a, file,null);
                                    path = file.getLocation();
                                }
                                
                                // The external-file fallback runs only when registration did not
                                // happen and there is no file location. For an input that is only
                                // an IPathEditorInput, file is null, so bLoaded stays false and
                                // path stays null, and the path is then taken from the input
                                // itself.
                                if (!bLoaded && path == null) {
                                    // Our connected meta data didn't access the IFile
                                    // s check to see if it's an external file
                                    if (element instanceof IPathEditorInput) 
                                    {
                                        // The path is also stored on a BasicFlexDocument so the
                                        // document knows its location without an IFile.
                                        path = ((IPathEditorInput)element).getPath();
                                        // Make sure our doc gets the path set...
                                        if (a instanceof BasicFlexDocument) {
                                          ((BasicFlexDocument)a).setLocation(path);
                                        }
                                    }else if (element instanceof IURIEditorInput) 
                                    {
                                        URI uri = ((IURIEditorInput)element).getURI();
                                        // Only the URI's path component is kept, so a URI of
                                        // file:/a/b.mxml yields the path /a/b.mxml.
                                        path = new Path(uri.getPath());

                                        if (a instanceof BasicFlexDocument) 
                                        {
                                            ((BasicFlexDocument) a).setLocation(path);
                                        }
                                    }
                                    if (path != null) { 
                                        // External registration is serialised on CMFactory's lock
                                        // object, the same lock disconnect holds when it
                                        // unregisters.
                                        synchronized ( CMFactory.getLockObject() ) {
                                            CMFactory.getRegistrar().registerExternalFile( (IDocumentSpecification) a, path,null);
                                        }
                                    }
                                }
                            }
                    
                            // The partitioner is connected to the document before it is set on it.
                            IDocumentPartitioner partitioner = getPartitioner();
                            if (partitioner != null) {
                                partitioner.connect(a);
                                a.setDocumentPartitioner(partitioner);
                            }
                        }
                    }
                } else {
                    // The buffer yielded no document; the error is logged with a new
                    // FileNotFoundException and the method goes on to the reference step, where a
                    // null document is skipped.
                    EditorCore.log(Messages.getString("AbstractFlexDocumentProvider.CouldNotOpen"), new FileNotFoundException()); //$NON-NLS-1$
                }
            }
        }
        
        // From either above 
        doc = getDocument(element);
        // Reached on both paths, a fresh setup or an already configured document. Each connect
        // adds one reference for this provider, and the element state listener is added only when
        // the count after referencing is 1, so a second editor on the same file raises the count
        // to 2 and adds no second listener.
        if (doc != null && doc instanceof IFlexDocument) {
            try {
                // Our Document Reference count
                ((IFlexDocument)doc).reference(this); 
                
                if (((IFlexDocument)doc).getReferenceCount() == 1) {
                    addElementStateListener((IFlexDocument)doc);        
                }
            } catch (Exception ex) {
                // Failures while referencing are logged and not rethrown, so connect still
                // completes normally.
                EditorCore.log(Messages.getString("AbstractFlexDocumentProvider.AddRef"), ex);      //$NON-NLS-1$
            }
        }
    }
    
    
    /*
     * @see IDocumentProvider#disconnect(Object)
     */
    public void disconnect(Object element) {
        // No FileInfo means the superclass holds nothing for this element, and only the superclass
        // disconnect at the end of the method runs.
        FileInfo fi = getFileInfo(element);
        if (fi != null) {
            try {
                // This provider's reference is dropped first; an exception here is logged so the
                // teardown check below still runs.
                IDocument doc = fi.fTextFileBuffer.getDocument();
                // Allowing for an invalid one
                if (doc != null && (doc instanceof IFlexDocument)) {
                    ((IFlexDocument)fi.fTextFileBuffer.getDocument()).dereference(this);
                }
            } catch (Exception ex) {
                EditorCore.log(Messages.getString("AbstractFlexDocumentProvider.RemoveRef"), ex);      //$NON-NLS-1$
            }
            IDocument doc = fi.fTextFileBuffer.getDocument();
            // Teardown runs once the last reference is gone, and also for any document that is not
            // an IFlexDocument, so such a document always reaches super.disconnect.
            if (!(doc instanceof IFlexDocument) ||
                ((IFlexDocument) doc).getReferenceCount() == 0) 
            {
                if (doc != null) {
                    if (doc instanceof IElementStateListener) {
                        removeElementStateListener((IElementStateListener)doc);
                    }

                    // The partitioner installed by connect is disconnected and then cleared from
                    // the document.
                    IDocumentPartitioner partitioner = doc.getDocumentPartitioner();
                    if (partitioner != null) {
                        partitioner.disconnect();
                    }

                    doc.setDocumentPartitioner(null);
                    
                    // We need to unregister our file
                    IFile file = ((IAdaptable)element).getAdapter(IFile.class);
                    // Unregistration mirrors connect: a workspace file is unregistered as external
                    // or regular depending on what the registrar reports, while inputs without an
                    // IFile are unregistered by the same input path or URI path used when
                    // registering them.
                    if (doc instanceof IDocumentSpecification) {
                        if (file != null) {
                            synchronized ( CMFactory.getLockObject() ) {
                                if ( CMFactory.getRegistrar().isExternalFile(file) ) {
                                    CMFactory.getRegistrar().unregisterExternalFile((IDocumentSpecification) doc, file.getLocation());
                                } else {
                                    CMFactory.getRegistrar().unregisterFile((IDocumentSpecification) doc, file);
                                }
                            }
                        }  else if (element instanceof IPathEditorInput) 
                        {
                            IPath path = ((IPathEditorInput)element).getPath();
                            synchronized ( CMFactory.getLockObject() ) {
                                CMFactory.getRegistrar().unregisterExternalFile((IDocumentSpecification) doc, path);
                            }
                        }else if (element instanceof IURIEditorInput) 
                        {
                            URI uri = ((IURIEditorInput)element).getURI();
                            Path path = new Path(uri.getPath());
                            synchronized ( CMFactory.getLockObject() ) {
                                CMFactory.getRegistrar().unregisterExternalFile((IDocumentSpecification) doc, path);
                            }
                        }
                    }
                    // The document is disposed only after it has been unregistered from the code
                    // model.
                    if (doc instanceof IFlexDocument) {
                        ((IFlexDocument)doc).dispose();
                    }
                }
                // The superclass disconnect runs only here, when the count has reached zero, so
                // the buffer stays connected while other references remain.
                super.disconnect(element);
            }
        }
        // If we get here as we have never successfully reffed
        // the document I have no dereferences to do
        // We need to do the actual disconnect and teardown
        if (fi == null) {
            super.disconnect(element);
        }
    }
    
	/**
	 * True when any connected element's document equals the given one, using equals on the
	 * connected element's document.
	 */
	public boolean containsDocument(IDocument document)
	{
		Iterator<?> connectedElements = getConnectedElementsIterator();
		while (connectedElements.hasNext()) {
			Object object = connectedElements.next();
			if (getDocument(object).equals(document)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Builds a FlexAnnotationModel for the file and passes it to configureAnnotationModel before
	 * returning it; that hook is empty here and subclasses can override it, for example to add
	 * annotation factories to the model.
	 */
	protected IAnnotationModel createAnnotationModel(IFile file) {
	    IAnnotationModel model = new FlexAnnotationModel(file);
	    configureAnnotationModel((FlexAnnotationModel)model);
	    return model;
	}
	
	protected void configureAnnotationModel(FlexAnnotationModel model){}
	
	/**
	 * Calls disconnect once for each element the iterator returns, dropping one reference per
	 * element.
	 */
	public void shutdown()
	{
        Iterator<?> connectedElements = getConnectedElementsIterator();
        while (connectedElements.hasNext())
        {
            Object object = connectedElements.next();
            disconnect(object);
        }
	}
}
