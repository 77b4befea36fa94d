package com.adobe.flexide.as.core.document;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * ASModelProvider is the object that should be used to obtain the ASModel
 * for a particular IFile. It is a singleton object and has no public constructor.
 * To get the singleton instance, call getProvider() on the class.
 *
 *
 */

public class ASModelProvider implements IASModelLifecyleListener {
	/**
	 * Wraps an IFile so document providers can adapt it; the timestamp holds the model's
	 * modification stamp when it was opened, or -1 if never set.
	 */
	private class FileAdapter implements IAdaptable {
		private IFile fFile;
		private long fTimestamp = -1;
		
		public FileAdapter(IFile file) {
			fFile = file;
		}

		public void setTimestamp(long ts) {
			fTimestamp = ts;
		}
		
		public long getTimestamp() {
			return fTimestamp;
		}
		
		public Object getAdapter(Class adapter) {
			if (IFile.class.equals(adapter))
				return fFile;
			return null;
		}
	}
	
	/** The one and only instance of this object */
	private static ASModelProvider fInstance;
	/**
	 * Models that this provider opened itself, mapped to the element they were connected with, so
	 * they can be saved and disconnected later.
	 */
	private HashMap<IASModel, FileAdapter> fOpenModels = new HashMap<IASModel, FileAdapter>();

	/**
	 * Constructor. External callers should call getProvider() instead.
	 */
	private ASModelProvider() {
	}

	/**
	 * Get the singleton instance of this object
	 * @return
	 */
	public static ASModelProvider getProvider() {
		// Lazy creation with no synchronization.
		if (fInstance == null)
			fInstance = new ASModelProvider();

		return fInstance;
	}

	/**
	 * Get the ASModel on the specified IFile
	 * @param file
	 * @return If an ASModel is found, return it, otherwise return null;
	 */
	public IASModel getModel(IFile file) {
		// Checks the code model first, under its lock, for a document already open on this file's
		// location.
		synchronized (CMFactory.getLockObject()) {
			IDocumentSpecification document = CMFactory.getCodeChangeProxy().getDocumentForPath(file.getLocation());
			
			if (document != null && document instanceof IASModel)
				return (IASModel) document;
		}
		
		IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(file.getFileExtension());
		if (provider == null || !(provider instanceof AbstractFlexDocumentProvider))
			return null;
		
		FileAdapter element = new FileAdapter(file);
		// A document the provider already holds is returned as is, without being tracked here.
		IDocument document = provider.getDocument(element);
		if (document instanceof IASModel)
			return (IASModel) document;
		else {
			try {
				((AbstractFlexDocumentProvider) provider).connect(element);
				IDocument model = ((AbstractFlexDocumentProvider) provider).getDocument(element);
				((AbstractFlexDocumentProvider) provider).setCreateAnnotationModel(false);
				if (model instanceof IASModel) {
					// Stores the stamp at open time, so modelClosed saves only if the model was
					// changed afterwards.
					element.setTimestamp(((IASModel) model).getModificationStamp());
					((IASModel) model).addLifecyleListener(this);
					fOpenModels.put((IASModel) model, element);
					return (IASModel) model;
				}
			} catch (CoreException e) {
				GlobalLog.log(e.getLocalizedMessage(), e);
				return null;
			} finally {
				((AbstractFlexDocumentProvider) provider).setCreateAnnotationModel(true);				
			}
		}
		
		// Reached when the connected document is not an IASModel; this cast fails unless document
		// is null.
		return (IASModel) document;
	}

	/**
	 * The shutdown method is used to cleanly terminate. It closes every
	 * model that is still open.
	 */
	public void shutdown() {
		// Any model still open at this point is logged and closed.
		if (fOpenModels.size() > 0) {
			// iterate over a copy, modelClosed removes entries from fOpenModels
			for (Iterator<IASModel> it = new ArrayList<IASModel>(fOpenModels.keySet()).iterator(); it.hasNext(); ) {
				IASModel model = it.next();
				GlobalLog.log("IASModel not closed: " + model.getIFile().getLocation().toOSString()); //$NON-NLS-1$
				modelClosed(model);
			}
		} 
	}
	
	/**
	 * Saves the model if its stamp moved past the stamp at open, then disconnects and stops
	 * tracking it; models this provider did not open are ignored.
	 */
	public void modelClosed(IASModel model) {
		IFile file = model.getIFile();
		if (file == null)
			return;
		IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(file.getFileExtension());
		if (provider == null || !(provider instanceof AbstractFlexDocumentProvider))
			return;

		try {
			FileAdapter element = fOpenModels.get(model);
			
			if (element != null) {
				if (element.getTimestamp() != -1 && element.getTimestamp() < model.getModificationStamp())
					((AbstractFlexDocumentProvider) provider).saveDocument(new NullProgressMonitor(), element, model, false);
				((AbstractFlexDocumentProvider) provider).disconnect(element);
				fOpenModels.remove(model);
				model.removeLifecyleListener(this);
			}
		} catch (Exception e) {
			// Failures are only logged; the entry then stays in fOpenModels.
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}
}
