package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;

/**
 *
 * This class implements the following:
 * <ul>
 * 		<li>listener ops</li>
 * 		<li>line number computation</li>
 * 		<li>LineDelimiter management</li>
 * 	</ul>
 *
 */
public abstract class BaseTextProvider implements ITextProvider
{
	/**
	 * Helper struct used by getDocumentLocation
	 */
	public static class DocumentLocation implements IDocumentLocation
	{
		
		public int getLineNumber()
		{
			return lineNumber;
		}

		public int getColumnNumber()
		{
			return columnNumber;
		}
		
		public int lineNumber;
		public int columnNumber;
	}

	public BaseTextProvider(String filename) {
		this.filename = filename;
		instances.add(new WeakReference<BaseTextProvider>(this));
	}
	/**
	 * Every provider is recorded weakly at construction; cleared entries stay in the list.
	 */
	static ArrayList<WeakReference<BaseTextProvider>> instances = new ArrayList<WeakReference<BaseTextProvider>>();
	private String filename = null;

	/**
	 * Utility function that tells whether the given object is
	 * already among the listeners.
	 *
	 * @param listeners
	 * @param object
	 */
	private static boolean listenersContain(ListenerList listeners, Object object)
	{
		Object[] objects = listeners.getListeners();
		for(int i =0; i < objects.length; ++i)
		{
			if(objects[i] == object)
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * Adds a <code>ITextProviderListener</code>.
	 *
	 * @param listener the listener to be added
	 */
	public void addListener(ITextProviderListener listener)
	{
		// The result is ignored; duplicates are handled by ListenerList.add itself.
		listenersContain(listeners, listener);
		listeners.add(listener);
	}

	/**
	 * Removes a <code>ITextProviderListener</code>.
	 *
	 * @param listener the listener to be removed
	 */
	public void removeListener(ITextProviderListener listener)
	{
		// Skips the remove call when nothing was ever registered.
		if(listeners.size() == 0)	// by default, lotsa people will unhook but not have hooked up in the first place.
			return;
		listenersContain(listeners, listener);
		listeners.remove(listener);
	}

	ListenerList listeners = new ListenerList();

    /**
     * Returns the filename of this text provider.
     * @return filename, or "null" if there is none.
     */
    public String getFileName()
    {
        // Returns the literal string "null" rather than a null reference, so callers can
        // concatenate or display it.
        if(filename != null)
            return filename;
        else
            return "null";
    }
    
    public IProject getProject()
    {
    	IFile file = getFile();
    	return file == null ? null : file.getProject();
    	    	
    }

	// No document by default.
	public IDocument getDocument()
	{
		return null;
	}

	public void syncToSource()
	{
	}


	/**
	 * Determine the location of an offset with regards to lines and columns, or throw an UnresolvedOffsetException if the offset lies outside the text.
	 *
	 * @param offset
	 * @return The location, in lines.
	 * @throws UnresolvedOffsetException If the offset lies outside the text
	 */
	public IDocumentLocation getDocumentLocation(int offset) throws UnresolvedOffsetException
	{
		DocumentLocation result = new DocumentLocation();

		String documentText = getText();
		int documentLength = documentText.length();

		// An offset equal to the length is allowed: it names the position just after the last
		// character.
		if((offset < 0) || (offset > documentLength))
		{
			throw new UnresolvedOffsetException();
		}

		// "\r\n" is listed first so a CRLF pair counts as one line break; a lone "\r" is not a
		// break.
		Pattern newlinePattern = Pattern.compile("(\r\n|\n)");
		Matcher matcher = newlinePattern.matcher(getText());

		// now match through lines
		int lineNumber = 0;
		int last_newline_start = 0;
		// Each pass starts a line at current_pos and searches for that line's terminator; the loop
		// stops once the next line would begin after offset. For "ab\ncd" and offset 4: line 1
		// starts at 0, the newline ends at 3, 3 <= 4 so line 2 starts at 3, no further newline,
		// giving line 2, column 2.
		for(int current_pos = 0; current_pos <= offset; current_pos = matcher.end())
		{
			++lineNumber;					// Lines start at 1 - one more than how many times we've looked so far.
			last_newline_start = current_pos;	// current_pos is actually the beginning of the last line we've seen.

			if(!matcher.find(last_newline_start))
			{
				break;	 // i.e., we've gone through the whole document
			}
		}

		// Columns are 1-based; an offset right at the line start gives column 1.
		int columnNumber = 1 + offset - last_newline_start;

		result.lineNumber = lineNumber;
		result.columnNumber = columnNumber;

		return result;

	}


	/**
	 * Returns the document's line delimiter, or else the preferred one, or else the system's.
	 */
	public String getDefaultLineDelimiter()
	{
		String delim;
		IDocument doc = getDocument();
		if(doc != null)
		{
			delim = TextUtilities.getDefaultLineDelimiter(doc);
		}
		else
		{
			// Try read from preferences
			IScopeContext[] scopeContext = { new InstanceScope() };
			// Used only when there is no document; an empty or missing preference falls through to
			// the system property.
			delim = Platform.getPreferencesService().getString("org.eclipse.core.runtime", "line.separator", null, scopeContext); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Try reading from system
		if(delim == null || delim.length()==0)
		{
			delim = System.getProperty("line.separator"); //$NON-NLS-1$
		}
		return delim;
	}

	/**
	 * Does nothing by default.
	 */
	public void connectToDocument()
	{
	}
	
	/**
	 * Does nothing by default.
	 */
	public void disconnectFromDocument()
	{
	}


	public abstract IFile getFile();


	protected void textReplaced() {
		Object[] listenerArray = listeners.getListeners();
		for (int i = 0; i < listenerArray.length; i++) {
			// Exceptions from one listener are logged so the remaining listeners are still told of
			// the replacement.
			try {
				((ITextProviderListener)listenerArray[i]).textReplaced(this);
			}catch (Exception e) {
				GlobalLog.log(null, e); //Log any exceptions
			}
		}
	}
}
