package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.ICodeChangeProxy;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.ui.dialogs.CodeModelProjectLoadDialog;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

/**
 * Document provider class - handles the connection of FlexDocuments
 * Provides actions on documents so that new documents are properly
 * connected, disconnected
 * 
 */
public abstract class AbstractFlexDocumentProvider extends TextFileDocumentProvider 
{
	/**
	 * get the document partitioner connection to being parsing
	 * @return partioner
	 */
	public abstract IDocumentPartitioner getPartitioner();
	
	/**
	 * connect a document
	 * (non-Javadoc)
	 * @param aEl 
	 * @exception CoreException - Document associations failed
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#connect(Object)
	 */
	@Override
	public void connect(Object aEl) throws CoreException
	{
		// if the cached document is NOT an IFlexDocument, then connect it.
		IDocument doc = getDocument(aEl);
		// Once the cached document is already an IFlexDocument, later connects skip setup and only
		// add a reference further down.
		if( doc == null || (doc instanceof IFlexDocument) == false )
		{
			super.connect(aEl);
			
			FileInfo info = getFileInfo(aEl);
			
			if (info != null)
			{
				IDocument document = info.fTextFileBuffer.getDocument();
		
				if( document != null )
				{
					// Setup (file binding, project load, registration, partitioner) runs only
					// while no provider holds a reference, so it happens once per document.
					if( (document instanceof IFlexDocument) && (((IFlexDocument) document).getReferenceCount() == 0) )
					{
						// The class object is loaded lazily the first time and cached in a static
						// field.
						IFile file = (IFile)((IAdaptable)aEl).getAdapter(iFileClass != null ? iFileClass : (iFileClass = getClass(IFILE_CLASS_NAME)));
						if( file != null )
						{
							((IFlexDocument) document).setIFile(file);

							IWorkspace ws = ResourcesPlugin.getWorkspace();

							IPath loc = file.getLocation();
							
							if (loc != null)
							{
								// load the code model project if it is not registered yet
								IFile[] files = ws.getRoot().findFilesForLocation(loc);

								for (int i = 0; i < files.length; i++)
								{
									if (files[i] != null)
									{
										IProject project = files[i].getProject();
	
										// Only an accessible project that the code model has not
										// registered yet triggers the load dialog; load failures
										// are logged and the connect carries on.
										if (project.isAccessible() && !CMFactory.getRegistrar().isProjectRegistered(project))
										{
											CodeModelProjectLoadDialog dlg = new CodeModelProjectLoadDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
											
											try
											{
												dlg.runLoadProject(project);
											}
											catch (InvocationTargetException e)
											{
												CommonPlugin.log(Messages.getString("AbstractFlexDocumentProvider.CouldNotLoad"), e );//$NON-NLS-1$
											}
											catch (InterruptedException e)
											{
												CommonPlugin.log(Messages.getString("AbstractFlexDocumentProvider.CouldNotLoad"), e );//$NON-NLS-1$
											}
										}
									}
								}
								
								// register the file
								CMFactory.getRegistrar().registerFile(document, file, null);
							}
						}
						
						IDocumentPartitioner partitioner = getPartitioner();
						
						// The partitioner is connected before it is installed on the document.
						partitioner.connect(document);
						document.setDocumentPartitioner(partitioner);
						
						ICodeChangeProxy proxy = CMFactory.getCodeChangeProxy();
						proxy.connect(getDocument(aEl));

					}	
				}
				else
				{
					CommonPlugin.log(Messages.getString("AbstractFlexDocumentProvider.CouldNotOpen"), new FileNotFoundException() );//$NON-NLS-1$
				}
			}
		}
		
		doc = getDocument(aEl);
		// The reference is taken after setup so the zero-count check above sees the state before
		// this connect; containsDocument must already find the element, which is why super.connect
		// runs first.
		if( doc != null && (doc instanceof IFlexDocument))
		{
			try
			{
				((IFlexDocument)doc).reference(this);
			}
			catch( Exception e )
			{
				CommonPlugin.log(Messages.getString("AbstractFlexDocumentProvider.AddRef"), e );//$NON-NLS-1$
			}
		}

	}

	
	/**
	 * disconnect a document
	 * (non-Javadoc)
	 * @param aEl element
	 */
	@Override
	public void disconnect( Object aEl )
	{
		FileInfo info = getFileInfo(aEl);
		
		if (info !=null)
		{
			try
			{
				// The reference is dropped first; only when the count reaches zero is the
				// partitioner torn down, the file unregistered and the buffer disconnected.
				if( info.fTextFileBuffer.getDocument() instanceof IFlexDocument )
				{
					((IFlexDocument) info.fTextFileBuffer.getDocument()).dereference(this);
				}
			}
			catch( Exception e )
			{
				CommonPlugin.log(Messages.getString("AbstractFlexDocumentProvider.RemoveRef"), e );//$NON-NLS-1$
			}
			
			if( (info.fTextFileBuffer.getDocument() instanceof IFlexDocument == false) ||
				((IFlexDocument) info.fTextFileBuffer.getDocument()).getReferenceCount() == 0 )
			{				
				IDocument document = info.fTextFileBuffer.getDocument();

				if (document != null)
				{
					IDocumentPartitioner partioner = document.getDocumentPartitioner();
					if (partioner != null)
						partioner.disconnect();
					document.setDocumentPartitioner(null);
					
					IFile file = (IFile)((IAdaptable)aEl).getAdapter(iFileClass != null ? iFileClass : (iFileClass = getClass(IFILE_CLASS_NAME)));
					if( file != null )
						CMFactory.getRegistrar().unregisterFile(document, file);

					ICodeChangeProxy proxy = CMFactory.getCodeChangeProxy();
					proxy.disconnect(getDocument(aEl));
				}
				
				
				// When other references remain, super.disconnect is skipped here, so the
				// underlying buffer stays connected.
				super.disconnect(aEl);
			}
		}
		
		// An element with no file info is still passed up to the base provider.
		if( info == null )
		{
			super.disconnect( aEl );
		}
	}

	/**
	 * Does this provider control the passed in document.
	 * (non-Javadoc)
	 * 
	 * @param aDocument - document to check
	 * @return true if the document is in the provider otherwise false
	 */
	public boolean containsDocument(IDocument aDocument)
	{
		boolean rv = false;
		
		Iterator itr = getConnectedElementsIterator();
		
		// The loop stops at the first match. getDocument is assumed to return non-null for every
		// connected element, because a null would throw here.
		while( !rv && itr.hasNext())
		{
			Object el = itr.next();
			
			if( getDocument(el).equals(aDocument))
			{
				rv = true;
			}
		}
		
		return rv;
	}
	
	/**
	 * create an annot model
	 * (non-Javadoc)
	 * @param aFile - Flex annotation
	 * @return an IAnnotModel
	 * @see org.eclipse.ui.editors.text.TextFileDocumentProvider#createAnnotationModel(org.eclipse.core.resources.IFile)
	 */
	@Override
	protected IAnnotationModel createAnnotationModel( IFile aFile )
	{
		IAnnotationModel rv = new FlexAnnotationModel( aFile );
		configureAnnotationModel( (FlexAnnotationModel)rv );
		return rv;
	}

	
	/**
	 * configure the model
	 * @param aModel flex annotation model
	 */
	protected void configureAnnotationModel(FlexAnnotationModel aModel)
	{
	}

	
	/**
	 * shut down all documents
	 */
	public void shutdown()
	{		
		// The loop goes over the live connected-elements iterator while disconnect may remove
		// elements from it.
		Iterator docItr = getConnectedElementsIterator();
		
		while( docItr.hasNext() )
		{
			Object element = docItr.next();
			
			disconnect(element);
		}
	}

	/**
	 * create the file info
	 * 
	 * @param aElement element
	 * @return FileInfo
	 * @throws CoreException - Couldn't create document elements
	 * @see TextFileDocumentProvider#createFileInfo(Object)
	 */
	@Override
	protected FileInfo createFileInfo(Object aElement)
		throws CoreException
	{
		FileInfo rv = super.createFileInfo(aElement);

		// A fallback annotation model is built from the location path only for elements where the
		// base class created none, such as files outside the workspace.
		if (rv != null && rv.fModel == null && aElement instanceof IAdaptable)
		{
			ILocationProvider p = (ILocationProvider)((IAdaptable)aElement).getAdapter(iLocationProviderClass != null ? iLocationProviderClass : (iLocationProviderClass = getClass(ILOCATIONPROVIDER_CLASS_NAME)));
			if (p != null)
			{
				IPath path= p.getPath(aElement);

				if (path != null)
				{
					FlexAnnotationModel m = new FlexAnnotationModel(path);
					configureAnnotationModel(m);
					rv.fModel  = m;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * ILocationProvider class, used for delay-loading
	 */
	static Class iLocationProviderClass;
	/**
	 * ILOCATIONPROVIDER_CLASS_NAME = "org.eclipse.ui.editors.text.ILocationProvider"
	 */
	static final String ILOCATIONPROVIDER_CLASS_NAME = "org.eclipse.ui.editors.text.ILocationProvider";
	/**
	 * IFile class, used for delay-loading
	 */
	static Class iFileClass;
	/**
	 * IFILE_CLASS_NAME = "org.eclipse.core.resources.IFile"
	 */
	static final String IFILE_CLASS_NAME = "org.eclipse.core.resources.IFile";

	/**
	 * Get the class for a given class name, used for delay-loading
	 * @param theClassName - the class name
	 * @return Class
	 */
	private static Class getClass(String theClassName)
	{
		try
		{
			return Class.forName(theClassName);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class is rethrown as an Error, so a caller's catch of Exception will not
			// catch it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
