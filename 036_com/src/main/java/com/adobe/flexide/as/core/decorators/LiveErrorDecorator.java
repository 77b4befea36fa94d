package com.adobe.flexide.as.core.decorators;

import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 *
 * This class determines if you are in the Live Error mode and triges appropriate live error processors.
 */
public class LiveErrorDecorator implements IDoneTypingListener {

	/**
	 * Annotation type id given to the markers this decorator manages.
	 */
	public static final String UNKNOWN_ANNOTATION = "com.adobe.flexide.as.core.definition.unknownType"; //$NON-NLS-1$
	private AbstractFlexEditor fEditor;
	protected INodeValidator fNodeValidator;
	/**
	 * Job scheduled by doneTyping that has not finished yet; while it is set, later doneTyping
	 * calls schedule nothing.
	 */
	Job currentJob=null;
	private IUnknownTagDataModel fAnnotationData= new AnnotationData();
	private IJobChangeListener fJobChangeListener;

	/**
	 * Clears currentJob once that exact job ends, so the next doneTyping can schedule again; done
	 * events from other jobs are ignored.
	 */
	private class JobListener extends JobChangeAdapter {

		public JobListener() {
			super();
		}

		public void done(IJobChangeEvent event) {
			if ( currentJob == event.getJob() ) {
				currentJob = null;
			}
		}
	}

	/**
	 * Registers the job listener with the global job manager; the same listener instance is reused
	 * across reconnects, so disconnect can remove it.
	 */
	public void connect(AbstractFlexEditor editor) {
		fEditor = editor;
	    if ( fJobChangeListener == null) {
	        fJobChangeListener = new JobListener();
        }
	    Job.getJobManager().addJobChangeListener(fJobChangeListener);
	}

	/**
	 * Returns the associated editor for this decorator.
	 */
	public AbstractFlexEditor getEditor() {
		return fEditor;
	}

	/**
	 * Removes this from the editor's done-typing listeners and unregisters the job listener;
	 * getEditor returns null afterwards.
	 */
	public void disconnect() {
		if ( fEditor != null ) {
			fEditor.removeDoneTypingListener(this);
		}
		fEditor = null;
		Job.getJobManager().removeJobChangeListener(fJobChangeListener);
	}

	/**
	 * Same as {@link #doneTyping(IFlexDocument, DirtyRegion)} without a dirty region.
	 */
	public void doneTyping(IFlexDocument document) {
		doneTyping(document,null);

	}

	/**
	 * Always returns true.
	 */
	public boolean validateNodePosition(IIdentifierNode node) {
		return true;
	}


	/**
	 * This is not used.
	 */
	public void mouseDown(MouseEvent e){
	}

	/**
	 * This is not used.
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * This method is called everytime the document is done typing in the editor view.
	 */
	public void doneTyping(IFlexDocument document, DirtyRegion eventSource) {
	    // When problems are not reported while typing, the annotations recorded in fAnnotationData
	    // are removed from the annotation model and no job is started.
	    if ( document == null ) {
	        return;
	    }
		//  check if the preference is "show problems only on save"
		if (!EditorCore.getDefault().getPreferenceStore().getBoolean("reportProblemsOnType")) { //$NON-NLS-1$
			IAnnotationModel annotationModel = null;
			final AbstractFlexEditor editor = getEditor();
			if (editor != null) {
				IDocumentProvider provider= editor.getDocumentProvider();
				annotationModel = provider.getAnnotationModel(editor.getEditorInput());
				if (annotationModel instanceof IAnnotationModelExtension) {
					IAnnotationModelExtension aModel = (IAnnotationModelExtension) annotationModel;
					// A null second argument replaces the current annotations with nothing, which
					// removes them.
					aModel.replaceAnnotations(fAnnotationData.getCurrentAnnotations(), null);
				}
			}
			return;
		}

		// Only one processor runs at a time; typing while it is pending or running is absorbed by
		// that job.
		if ( currentJob == null ) {
			LiveErrorProcessor unknownTagJob= new LiveErrorProcessor("UnknownTagFinder", document, fAnnotationData, //$NON-NLS-1$
											fNodeValidator );
			unknownTagJob.setUser(false);
			unknownTagJob.setSystem(true);
			unknownTagJob.setPriority(Job.DECORATE);
			// Delayed by 300 ms so a short burst of typing leads to a single run.
			unknownTagJob.schedule(300);
			currentJob = unknownTagJob;
		}
	}

	/**
	 * The method stops the decoration until it gets enabled again. This is used
	 * to disable the decorations on demand.
	 */
	public void stopDecoration() {
		// Needs a connected editor; fEditor is null after disconnect and this line would throw.
		Object doc = fEditor.getISourceViewer().getDocument();
		if ( !(doc instanceof IFlexDocument) ){
			return;
		}

		if ( currentJob != null ) {
			currentJob.cancel();
			// Cleared here as well as in the listener, so doneTyping may schedule again straight
			// away.
			currentJob = null;
		}
	}

	/**
	 * Holds the annotations most recently set by the processor, so they can be removed later; null
	 * until they are first set.
	 */
	private class AnnotationData implements IUnknownTagDataModel {
		private Annotation[] fAnnotations;
		public AbstractFlexEditor getEditor() {
			return LiveErrorDecorator.this.getEditor();
		}

		public Annotation[] getCurrentAnnotations() {
			return fAnnotations;
		}

		public void setCurrentAnnotations(Annotation[] annotations) {
			fAnnotations= annotations;
		}
	}
}
