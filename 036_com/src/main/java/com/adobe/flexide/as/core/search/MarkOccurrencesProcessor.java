/*
 * Highlights each occurrence, within the open file, of the definition under the caret.
 * addMarkersForReferences resolves the caret offset to a definition link while holding the
 * code-model lock, and skips the super keyword. It then schedules a background ReferenceSearcher
 * job scoped to that file. The job queries the project's search index, sorts the hits by start
 * offset and builds one annotation per hit. On the UI thread it swaps those annotations into the
 * editor's annotation model, and fAnnotations keeps the set last installed so that the next search
 * and removeMarkers know what to take out.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class MarkOccurrencesProcessor
{
	/**
	 * Read as the set of old annotations to remove before new ones go in, so it must always mirror
	 * what this class last put into the model.
	 */
	public Annotation[] fAnnotations = new Annotation[0];
	/**
	 * Annotation type given to every occurrence marker created here.
	 */
	private static final String OCCURENCES = "com.adobe.flexide.as.core.occurencesType";
	
	/*
	 * Search for references on a dedicated thread.
	 */
		private final class ReferenceSearcher extends Job
		{
			private SearchScope fScope;
			private IDefinitionLink fLink;
			private AbstractFlexEditor fEditor;

		/**
		 * Gathers every occurrence the index reports into a list, and getResults hands back an
		 * array copy once the search has returned.
		 */
		private class Collector extends CollectorAdapter
		{
			private ArrayList<IOccurrence> fResults = new ArrayList<IOccurrence>();

			@Override
			public boolean addOccurrence(IOccurrence result)
			{
				// ArrayList.add always returns true, so each reported occurrence is accepted.
				return fResults.add(result);
			}

			public IOccurrence[] getResults()
			{
				return fResults.toArray(new IOccurrence[0]);
			}
		}

		private ReferenceSearcher(String name, AbstractFlexEditor editor, IDefinitionLink provider, SearchScope scope)
		{
			super(name);
			this.fLink = provider;
			this.fScope = scope;
			this.fEditor = editor;
		}

		/**
		 * Lets job-manager calls that take a family, such as cancel or join, reach every searcher
		 * when given MarkOccurrencesProcessor.class.
		 */
		@Override
		public boolean belongsTo(Object family)
		{
			return family.equals(MarkOccurrencesProcessor.class);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			// With no editor there is no annotation model to update, so the job ends without
			// searching or touching markers.
			if(fEditor == null)
			{
				return Status.OK_STATUS;
			}
			
			IOccurrence[] results = new IOccurrence[0];
			// The lock is held only while the project and index are read; the sorting, document
			// reads and UI work below run after it is released.
			synchronized (CMFactory.getLockObject())
			{
				// A scope without a path gives no search, and the annotation block below is
				// skipped too, so existing markers stay as they are.
				if (fScope.getPath() != null)
				{
					IProject project = CMFactory.getManager().getProjectForFile(fScope.getPath());
					if (project != null)
					{
						ISearchIndex index = (ISearchIndex)project.getIndex("searchIndex"); //$NON-NLS-1$
						Collector coll = new Collector();

						if (fLink != null) 
						{
							index.getOccurrences(fLink, fScope, SearchFilter.ALL_OCCURRENCES, coll);
							results = coll.getResults();
						}					
					}
					else
					{
						// The assertion fires only when assertions are enabled; otherwise results
						// stays empty, and the old markers are cleared below with none added.
						String msg = new StringBuilder("CM manager returned null project for ").append(fScope.getPath()).toString();
						ASCorePlugin.log(msg, null);
						assert(false) : msg;
					}
				}
			}

			// Orders hits by ascending start offset, and equal starts compare as equal; starts 40,
			// 12 and 27 become 12, 27, 40.
			Arrays.sort(results, new Comparator<IOccurrence>() 
			{
				public int compare(IOccurrence o1, IOccurrence o2)
				{
					if(o1.getStart() > o2.getStart())
						return 1;
					else if(o1.getStart() < o2.getStart())
						return -1;
					
					return 0;
				}
			});
			
			if (fScope.getPath() != null)
			{
				IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(fScope.getPath().getFileExtension());
				// The provider registered for the file's extension supplies the annotation model
				// that it keeps for this editor's input.
				final IAnnotationModel model = provider.getAnnotationModel(fEditor.getEditorInput());
				
				final HashMap<Annotation, Position> map = new HashMap<Annotation, Position>(results.length);
				IFlexDocument currentActiveDocument = fEditor.getCurrentActiveDocument();
				
				// With no active document the map stays empty, so the UI step removes the old
				// markers and adds none.
				if(currentActiveDocument != null)
				{
					for (int i = 0; i < results.length; i++)
					{
						try
						{
							// The annotation text is the hit's own source text: a hit at start 12
							// with length 5 takes characters 12 to 16. A range outside the
							// document throws BadLocationException, and that hit is dropped.
							String text = currentActiveDocument.get(results[i].getStart(), results[i].getLength());
							Annotation annotation = new Annotation(OCCURENCES, false, text);
							map.put(annotation, new Position(results[i].getStart(), results[i].getLength()));
						}
						catch(BadLocationException ble)
						{
							// TODO: figure out what to do with these exceptions
						}
					}
				}
				
				// Annotation changes are applied on the UI thread, and syncExec makes the job wait
				// until they are done.
				Display.getDefault().syncExec(new Runnable() 
				{
					public void run() 
					{
						// A plain model needs the old annotations removed one at a time and the
						// new ones added; the extension swaps old for new in one call.
						// removeMarkers is entered from the UI thread here, so its own syncExec
						// runs at once.
						if(!(model instanceof IAnnotationModelExtension))
						{
							// remove any currently existing markers
							removeMarkers(fEditor);
							
							for(Object keyObject : map.keySet())
							{
								model.addAnnotation((Annotation)keyObject, map.get(keyObject));
							}
						}
						else
						{
							((IAnnotationModelExtension)model).replaceAnnotations(fAnnotations, map);
						}
						
						// Recorded so that the next search or removeMarkers removes exactly these
						// annotations.
						fAnnotations = map.keySet().toArray(new Annotation[0]);
					}
				});
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Removes all occurrences markers from the given editor.
	 * 
	 * @param editor The editor from which all markers should be removed.
	 */
	public void removeMarkers(final AbstractFlexEditor editor)
	{
		// Uses the editor's own document provider. When there is none, no model is touched, but
		// fAnnotations is still emptied.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				IDocumentProvider provider = editor.getDocumentProvider();		
				if(provider != null)
				{
					IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput());
					
					if(!(model instanceof IAnnotationModelExtension))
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
		});
	}
	
	/**
	 * Given an offset in the document, search for any references to that type. 
	 * If there are references add markers to the document for all occurrences of the type in the file
	 * Also checks to make sure that the search is not triggered on the super keyword, 
	 * since highlighting the occurrences of the keyword would be more distracting than anything.
	 * 
	 * @param offset The offset in the active document.
	 * @param editor The editor showing the document.
	 */
	public void addMarkersForReferences(int offset, AbstractFlexEditor editor)
	{
		IFlexDocument activeDocument = editor.getCurrentActiveDocument();
		IDefinitionLink link = null;
		
		// The code model is read under its shared lock, and the job is built and scheduled only
		// after the lock is released.
		synchronized(CMFactory.getLockObject())
		{
			if(activeDocument instanceof IASDataProvider)
			{
				IASDataProvider provider = (IASDataProvider)activeDocument;
				
				int adjustedOffset = offset;
			
				try
				{
					// If the character at the caret is part of an identifier, the next offset is
					// used. A caret at 10 just before the s of super checks offset 11, which is
					// inside the word; a caret at the end of the document throws, and the offset
					// is left unchanged.
					char followingChar = activeDocument.getChar(offset);
			
					if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(followingChar)) 
					{	
						adjustedOffset++;
					}
				}
				catch (BadLocationException exception)
				{
				}

				ASOffsetInformation info = provider.getOffsetInformation(adjustedOffset);

				if (info != null)
				{
					IASNode containingNode = info.getContainingNode();

					if (containingNode instanceof IIdentifierNode)
					{
						// Returning here starts no search, so markers from the previous search
						// stay in place.
						if (((IIdentifierNode)containingNode).getName().equals(IASKeywordConstants.SUPER))
						{
							return;
						}
					}				
				}			
			}
			
			// The link is looked up at the original offset, not the adjusted one. With no link
			// there is nothing to search, and earlier markers are left as they are.
			link = LookupManager.Instance().getDefinitionLink((IASModel)activeDocument, offset);
			
			if(link == null)
				return;
		}

		Job findJob = new ReferenceSearcher(Messages.getString("MarkReferencesProcessor.Occurences"), editor, link, SearchScope.createFileScope(activeDocument.getLocation())); //$NON-NLS-1$
		findJob.setUser(false);
		// A system job does not appear in the progress views. The rule built on the workspace root
		// keeps it from running alongside jobs whose rules conflict with that root.
		findJob.setSystem(true);
		findJob.setPriority(Job.SHORT);
		findJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().createRule(ResourcesPlugin.getWorkspace().getRoot()));
		findJob.schedule();
	}	
}
