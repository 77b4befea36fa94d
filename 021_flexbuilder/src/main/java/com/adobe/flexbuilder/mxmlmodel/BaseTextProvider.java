package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.util.ListenerList;

/**
 * A base implementation for ITextProvider.
 */
public abstract class BaseTextProvider implements ITextProvider
{
	public static class DocumentLocation implements IDocumentLocation
	{
		public int lineNumber;
		public int columnNumber;
		
		public int getLineNumber()
		{			
			return lineNumber;
		}

		public int getColumnNumber()
		{
			return columnNumber;
		}
	}

	/*------- public API -------*/
	static ArrayList instances = new ArrayList(); 
	private String filename = null;

	/*
	 * Retain a list of instances
	 */
	public BaseTextProvider(String filename)
	{
		this.filename = filename;
		// Every instance is recorded in the static list until dispose is called. Removing the last
		// listener calls dispose.
		instances.add(this);
	}
	protected void dispose()
	{
		instances.remove(this);
	}
	
	/**
	 * The list compares listeners by identity, so two listeners that are equal but not the same
	 * object are both kept.
	 */
	ListenerList listeners = new ListenerList(ListenerList.IDENTITY);

	private static boolean listenersContain(ListenerList listeners, Object object)
	{
		Object[] objects = listeners.getListeners();
		for(int i = 0; i < objects.length; i++)
			if(objects[i] == object)
				return true;
		return false;
	}
	
	/**
	 * @see ITextProvider#addListener(ITextProviderListener)
	 */
	public void addListener(ITextProviderListener listener)
	{
		listenersContain(listeners, listener);
		listeners.add(listener);
	}
	/**
	 * @see ITextProvider#removeListener(ITextProviderListener)
	 */
	public void removeListener(ITextProviderListener listener)
	{
		if( listeners.size() == 0)
			return;
		listenersContain(listeners, listener);
		listeners.remove(listener);
		if( listeners.size() == 0)
			dispose();
	}
	/**
	 * @see ITextProvider#getFile()
	 */
	public abstract IFile getFile();
	/**
	 * @see ITextProvider#getDocument()
	 */
	public IDocument getDocument()
	{
		return null;
	}

	/**
	 * Called when text in the document has changed so that listeners are notified.
	 */
	protected void textReplaced()
	{
		Object[] listenerArray = listeners.getListeners();
		// Each listener is called inside its own try block, so an exception in one listener is
		// printed and the rest are still notified.
		for( int i = 0; i < listenerArray.length; i++)
			try
			{
				((ITextProviderListener)listenerArray[i]).textReplaced(this);
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
	}

	/*-------- implementation --------*/
	
	public String getFileName()
	{
		return filename != null ? filename : "null"; 
	}
	
	/*-------- Used by MXMLModel ---------*/
	/**
	 * Convert from a character offset to a line number and column number.  Treats \r\n and \n
	 * as end of line sequences.
	 */
	public IDocumentLocation getDocumentLocation(int offset) throws BadLocationException
	{
		DocumentLocation result = new DocumentLocation();
		
		String documentText = getText();
		int documentLength = documentText.length();
		
		if(offset >= 0 && offset <= documentLength)
		{
			Matcher matcher = Pattern.compile("(\r\n|\n)").matcher(getText());
			int lineNumber = 0;
			int lineStart = 0;
			// Lines and columns both count from 1. For example, with the text "ab\ncd" and an
			// offset of 4, the result is line 2, column 2. A CRLF sequence counts as a single line
			// break.
			for(int pos = 0; pos <= offset; pos = matcher.end())
			{
				lineNumber++;
				lineStart = pos;
				if(!matcher.find(pos))
				{
					pos = documentLength;
					break;
				}
			}
			result.lineNumber = lineNumber;
			result.columnNumber = 1 + offset - lineStart;
		}
		else
			throw new BadLocationException();
		
		return result;
	}
	/**
	 * @see ITextProvider#getDefaultLineDelimiter()
	 */
	public String getDefaultLineDelimiter()
	{
		// if we have a document then defer to it
		String delim;
		IDocument document = getDocument();
		if (document != null){
			delim = TextUtilities.getDefaultLineDelimiter(document);
		}else{
			// look up the user's workspace setting
			IScopeContext[] scopeContext = new IScopeContext[]{new InstanceScope()};
			IPreferencesService resolver =  Platform.getPreferencesService();
			// The workspace line separator setting is used when there is no document. If that
			// setting is empty, the system line separator is used.
			delim = resolver.getString(Platform.PI_RUNTIME, Platform.PREF_LINE_SEPARATOR, null, scopeContext);
		}
		// if delim is still empty, then get the system property
		if (delim == null || delim.length() == 0){
			delim = System.getProperty("line.separator");
		}
		return delim;
	}
}
