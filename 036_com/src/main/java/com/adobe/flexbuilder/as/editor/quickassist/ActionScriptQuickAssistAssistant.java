/*
 * Moves the caret onto a marker's start before quick-assist proposals are shown, so that they are
 * computed at that marker. The constructor stores the viewer, calls init to register the
 * processor, and then installs an information-control creator. showPossibleQuickAssists scans the
 * viewer's annotation model and moves the selection at most once. It then hands off to the
 * superclass, which works from the possibly moved caret.
 */
package com.adobe.flexbuilder.as.editor.quickassist;

import com.adobe.flexide.editorcore.editor.FlexAnnotation;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public class ActionScriptQuickAssistAssistant extends QuickAssistAssistant
{
    /**
     * Viewer whose annotation model, document and text widget are read by
     * showPossibleQuickAssists; it is assigned before init runs, so an override of init can
     * already use it.
     */
    protected ISourceViewer fSourceViewer;
    
    public ActionScriptQuickAssistAssistant(ISourceViewer viewer)
    {
        super();
        fSourceViewer = viewer;
        init();
        setInformationControlCreator(getInformationControlCreator());
    }
    
    protected void init()
    {
        // register a QuickAssistProcessor
        setQuickAssistProcessor(new ActionScriptQuickAssistProcessor(this));
    }
    
    /**
     * Each call builds a new creator whose controls are non-resizable DefaultInformationControl
     * instances.
     */
    protected IInformationControlCreator getInformationControlCreator()
    {
        // create our IInformationControlCreator
        IInformationControlCreator fCreator = new IInformationControlCreator()
        {
            public IInformationControl createInformationControl(Shell parent)
            {
                return new DefaultInformationControl(parent, false);
            }
        };
        // return the created IInformationControlCreator
        return fCreator;
    }
    
    public String showPossibleQuickAssists()
    {
        // if the caret is on a line with a marker that starts on that line,
        // move the caret to the start of the marker
        IAnnotationModel model = fSourceViewer.getAnnotationModel();
        if (model != null)
        {
            // The first FlexAnnotation whose marker starts on the caret's line wins, and the loop
            // breaks there; annotations of other types never move the caret.
            Iterator<?> it = model.getAnnotationIterator();
            while (it.hasNext())
            {
                Annotation ann = (Annotation)it.next();
                // Deleted annotations and those without a position in the model are skipped.
                if (ann.isMarkedDeleted()) continue;
                
                Position position = model.getPosition(ann);
                if (position == null) continue;
                
                try
                {
                    // The x of the selection range is its start offset, so an existing selection
                    // is treated as a caret at its start.
                    int caretOffset = fSourceViewer.getTextWidget().getSelectionRange().x;
                    IDocument document = fSourceViewer.getDocument();
                    // The line comes from the annotation's position, not from the caret, so an
                    // annotation on another line fails the range check below and is ignored.
                    IRegion lineRegion = document.getLineInformationOfOffset(position.getOffset());
                    
                    // make sure the caret is on the annotation's line
                    if (lineRegion.getOffset() <= caretOffset && caretOffset < lineRegion.getOffset() + lineRegion.getLength())
                    {
                        // if the marker starts on this line then move the caret to its start
                        if (ann instanceof FlexAnnotation)
                        {
                            FlexAnnotation annotation = (FlexAnnotation)ann;
                            IMarker marker = annotation.getMarker();
                            Object markerCharStart = marker.getAttribute(IMarker.CHAR_START);
                            if (markerCharStart != null && markerCharStart instanceof Integer)
                            {
                                int markerOffset = ((Integer)markerCharStart).intValue();
                                // The marker's CHAR_START must lie on the same line; e.g. for a
                                // line with offset 100 and length 40, a marker at 110 qualifies
                                // and one at 140 does not.
                                if (lineRegion.getOffset() <= markerOffset && markerOffset < lineRegion.getOffset() + lineRegion.getLength())
                                {
                                    // A zero-length selection places the caret at the marker start
                                    // without selecting text.
                                    fSourceViewer.setSelectedRange(markerOffset,0);
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (BadLocationException e)
                {
                    // ignored
                }
                catch (CoreException e)
                {
                    // ignored
                }
            }
        }
        
        // Runs whether or not the caret moved; a BadLocationException or CoreException above only
        // skips that one annotation.
        return super.showPossibleQuickAssists();
    }
}
