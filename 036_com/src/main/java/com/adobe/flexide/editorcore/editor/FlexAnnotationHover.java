/*
 * Builds the hover text shown for a line in the vertical ruler. getHoverInfo collects the
 * annotations whose start offset lies on that line, formatAnnotations turns their text into
 * trimmed, HTML-escaped strings, and format returns either the lone string or a heading followed
 * by one tab-dash entry per message, joined with <br>.
 */
package com.adobe.flexide.editorcore.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

public class FlexAnnotationHover implements IAnnotationHover {
    private static final String HTML_LINE_BREAK  = "<br>"; //$NON-NLS-1$
    /* (non-JavaDoc)
     * Method declared on IAnnotationHover
     */
    public String getHoverInfo(ISourceViewer sourceViewer, int line) {
        // Null when the viewer has no annotation model, and empty when no annotation starts on the
        // line; both give no hover.
        List annotations= getAnnotations(sourceViewer, line);
        if (annotations != null && !annotations.isEmpty())
            return format(annotations);
        return null;
    }
    
    /**
     * Annotations with null or whitespace-only text are dropped, so the result can be null even
     * when annotations exist on the line.
     */
    private String format(List annotations) {
        annotations = formatAnnotations(annotations);
        if (annotations.isEmpty())
            return null;

        // A single message is returned as is, without the heading.
        if (annotations.size() == 1)
            return (String) annotations.get(0);

        // With two messages a and b the result is the heading, <br>, a tab and -a, <br>, then a
        // tab and -b, with no trailing break.
        StringBuffer buf = new StringBuffer();
        String lineBreak  = HTML_LINE_BREAK;
        buf.append(Messages.getString("FlexAnnotationHover.MultipleMarkers")); //$NON-NLS-1$
        buf.append(lineBreak);
        Iterator i= annotations.iterator();
        while (i.hasNext()) {
            String message= (String) i.next();
            buf.append("\t-"); //$NON-NLS-1$
            buf.append(message);
            if (i.hasNext())
                buf.append(lineBreak);
        }
        return buf.toString();
    }
    
    private List formatAnnotations(List annotations) {
        List texts= new ArrayList(annotations.size() + 1);
        // Lets look at the annotation and get an error message... may be more than one.
        for (Iterator it = annotations.iterator(); it.hasNext();) {
            Annotation a = (Annotation) it.next();
            String s = a.getText();
            if (s != null) {
                s = s.trim();
                s = formatHTML(s);
                if (s.length() > 0) {
                    texts.add(s);
                }
            }
        }
        return texts;
    }

    /**
     * The ampersand must be replaced first; otherwise the &lt; produced for a < would become
     * &amp;lt;. For example a<b & c becomes a&lt;b &amp; c.
     */
    private String formatHTML(String s) {
        s = s.replaceAll("&", "&amp;");
        s = s.replaceAll("\"", "&quot;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        return s;
    }
    
    /**
     * Every annotation in the model is checked, and the result keeps the order of the model's
     * iterator.
     */
    private List getAnnotations(ISourceViewer sourceViewer, int line) {
        IAnnotationModel model = sourceViewer.getAnnotationModel();
        if (model != null) {
            List annotations = new ArrayList();
            for (Iterator itr = model.getAnnotationIterator(); itr.hasNext();) {
                Annotation a = (Annotation) itr.next();
                Position position = model.getPosition(a);
                if (position != null) {
                    if (isOnLine(sourceViewer.getDocument(), line, position)) {
                        annotations.add(a);
                    }
                }
            }
            return annotations;
        }
        return null;
    }
    
    private boolean isOnLine(IDocument doc, int i, Position position) {
        try {
            int l = doc.getLineOfOffset(position.getOffset());
            if (l == i) {
                return true;
            }
        } catch (BadLocationException e) {
            //Just ignore any BadLocations when checking all annotations
        }
        return false;
    }
}
