/*
 * Keeps state-overlay annotations in an editor's annotation model in step with the state the MXML
 * editor is showing. connect registers for done-typing events and creates the processor, and each
 * doneTyping calls updateOverlays. updateOverlays schedules a background StateCollector job for
 * the visualized state. The job asks the processor for regions and wraps each one in an annotation
 * that carries the text it covers. It then replaces the set held in fAnnotations, or clears that
 * set when no overlay can be made. fUpdating allows only one pending job at a time, and disconnect
 * unregisters the listener and drops the editor, annotations and processor.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class StateOverlayPresenter implements IDoneTypingListener
{
	private AbstractFlexEditor fEditor;
	private StateOverlayProcessor fProcessor;
	/**
	 * Annotations last put into the model, kept so the next update or removeMarkers can take
	 * exactly these out; starts empty.
	 */
	private Annotation[] fAnnotations = new Annotation[0];
	/**
	 * Set when a job is scheduled and cleared in the job's finally block; volatile because the job
	 * thread writes it while updateOverlays reads it on the caller's thread.
	 */
	private volatile boolean fUpdating = false; 

	private final class StateCollector extends Job
	{
		private String fActiveState;
		/**
		 * The job holds the editor captured at scheduling time instead of reading the outer
		 * fEditor, which disconnect sets to null.
		 */
		private AbstractFlexEditor fEditor;

		private StateCollector(String name, String activeState, AbstractFlexEditor editor)
		{
			super(name);
			fEditor = editor;
			fActiveState = activeState;
		}

		@Override
        protected IStatus run(IProgressMonitor monitor)
		{
			try
			{
				// A null processor, as after disconnect, or a state that cannot be overlaid clears
				// any earlier annotations instead of leaving them shown.
				if (fProcessor == null ||  !fProcessor.canCreateOverlays(fEditor, fActiveState))
				{
					removeMarkers(fEditor);
					return Status.OK_STATUS;
				}
				
				MXMLDocument mxmlDoc = (MXMLDocument)fEditor.getCurrentActiveDocument();
				
	        	Position[] regions = fProcessor.computeOverlays(mxmlDoc, fActiveState);
	        	IFile file = mxmlDoc.getIFile();
	        	if (file != null)
	        	{
		        	IDocumentProvider provider = fEditor.getDocumentProvider();
		        	IAnnotationModel model = provider.getAnnotationModel(fEditor.getEditorInput());
					HashMap<Annotation, Position> map = new HashMap<Annotation, Position>(regions.length);
					for (int i = 0; i < regions.length; i++)
					{
						// A region whose text cannot be read is skipped silently, so the map can
						// hold fewer entries than there are regions.
						try {
		                    String text = mxmlDoc.get(regions[i].getOffset(), regions[i].getLength());
							Annotation annotation = new Annotation("com.adobe.flexide.mxml.core.mxml4State", false, text);
		                    map.put(annotation, regions[i]);
	                    }
	                    catch (BadLocationException e)
	                    {
	                    }
					}
					// Without the extension interface, the old annotations are removed first and
					// the new ones added one by one; with it, replaceAnnotations swaps old for new
					// in a single call.
					if (!(model instanceof IAnnotationModelExtension))
					{
						removeMarkers(fEditor);
			        	for (Iterator<Annotation> it = map.keySet().iterator(); it.hasNext();)
						{
							Object key = it.next();
							model.addAnnotation((Annotation) key, map.get(key));
						}
					}
					else
					{
						((IAnnotationModelExtension)model).replaceAnnotations(fAnnotations, map);
					}
					// The new keys become the set that the next run or removeMarkers replaces.
					fAnnotations = map.keySet().toArray(new Annotation[0]);
	        	}
	        	return Status.OK_STATUS;
			}
			catch (Exception e)
			{
				// Any failure still ends the job with OK status, and the finally block releases
				// fUpdating either way.
				return Status.OK_STATUS;
			}
			finally
			{
				fUpdating = false;
			}
		}
	}

	
	public void connect(AbstractFlexEditor editor)
	{
		fEditor = editor;
		fEditor.addDoneTypingListener(this);
		fProcessor = new StateOverlayProcessor();
	}
	
	public void disconnect()
	{
		if (fEditor != null)
		{
			fEditor.removeDoneTypingListener(this);
		}
		fEditor = null;
		fAnnotations = null;
		fProcessor = null;
	}

	/**
	 * Removes the annotations in fAnnotations from the model, one by one or in one
	 * replaceAnnotations call, and resets the field to empty even when the editor has no document
	 * provider.
	 */
	private void removeMarkers(AbstractFlexEditor editor)
	{
		IDocumentProvider provider = editor.getDocumentProvider();
		if (provider != null)
		{
			IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput());
			if (!(model instanceof IAnnotationModelExtension))
			{
				for (int i = 0; i < fAnnotations.length; i++)
				{
					model.removeAnnotation(fAnnotations[i]);
				}
			}
			else
			{
				((IAnnotationModelExtension)model).replaceAnnotations(fAnnotations, null);
			}
		}
		fAnnotations = new Annotation[0];
	}

	/**
	 * Runs only for an MXMLCoreEditor whose active document has a file; a call made while a job is
	 * pending is dropped, not queued.
	 */
	public void updateOverlays()
	{
		IFlexDocument activeDocument = fEditor.getCurrentActiveDocument();
		if (activeDocument != null && fEditor instanceof MXMLCoreEditor && 
			!fUpdating && activeDocument.getIFile() != null)
		{
			fUpdating = true;
			Job findJob = new StateCollector("States Overlay", ((MXMLCoreEditor)fEditor).getVisualizedState(), fEditor);//$NON-NLS-1$
			findJob.setUser(false);
			// The job is a system job at short priority, so it runs in the background and is not
			// reported to the user.
			findJob.setSystem(true);
			findJob.setPriority(Job.SHORT);
			// A scheduling rule on the document's file keeps this job from running at the same
			// time as other jobs that hold a conflicting rule on that file.
			findJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().createRule(activeDocument.getIFile()));
			findJob.schedule();
		}
	}
	
	public void doneTyping(IFlexDocument document)
	{
		updateOverlays();
	}
}
