/*
 * Holds a file's text in memory as a StringBuffer and applies edits and selections to it directly.
 * Through a weak FileNotifier proxy, it rereads the file from disk when the workspace reports a
 * change and replaces the text. Batch and restore calls are no-ops.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

class FileTextProvider extends BaseTextProvider implements ITextProvider, ISelectionQuery,
	FileNotifier.IFileNotifierListener
{	
    @Override
    public IFile getFile()
    {
    	return m_file;
    }
    
    /**
     * Replaces the whole buffer and resets the selection to offset 0, length 0 before textReplaced
     * tells the listeners.
     */
    public void setText(String buffer)
    {
	m_stringBuffer = new StringBuffer(buffer);
	selectionOffset = 0;
	selectionLength = 0;
	textReplaced();
    }

    public FileTextProvider(StringBuffer stringBuffer, IFile file, String filename) 
    {
    	super(filename);
    	
    	m_file = file;
    	m_stringBuffer = stringBuffer;

    	if (file != null)
    	{
    		// m_proxy is already set here because field initializers run before the constructor
    		// body. With a null file, no change notifications are registered.
    		m_proxy.addFile(file);
    	}
    }

    public FileTextProvider(String buffer, IFile file, String filename) 
    {
    	this(new StringBuffer(buffer), file, filename);
    }

    @Override
    public String getText() 
	{
    	return m_stringBuffer.toString();
    }

    @Override
    public void edit(int offset, int deleteLength, String text) 
    {
    	// Replaces the half-open range from offset to offset plus deleteLength. For example,
    	// offset 5, deleteLength 3 and "ab" swap characters 5 to 7 for "ab".
    	m_stringBuffer.replace(offset, offset + deleteLength, text);
    }
    
    @Override
    public void setSelection(int offset, int length) 
    {
    	this.selectionOffset = offset;
    	this.selectionLength = length;
    }
    
    @Override
    public void beginEditBatch(IDesignModel model) 
    { 
    	// Nothing to be done...
    }

    @Override
    public void endEditBatch(IDesignModel model) 
    { 
    	// Nothing to be done...
    }

    public String getSelectedText()
    {
    	// Throws StringIndexOutOfBoundsException if the stored selection extends past the current
    	// buffer.
    	return m_stringBuffer.substring(selectionOffset, selectionOffset + selectionLength);
    }

    public int getSelectionOffset()
    {
    	return selectionOffset;
    }

    public int getSelectionLength()
    {
    	return selectionLength;
    }

	
	@Override
	public String getFileName()
	{
		if (m_file != null)
		{
			return m_file.toString();
		}

		return super.getFileName();
	}
    
    @Override
    public void restore(ModelSnapshot snapshot)
	{
	}

    private IFile m_file;

    private StringBuffer m_stringBuffer;

    private FileNotifier.WeakFileNotifierListener m_proxy = new FileNotifier.WeakFileNotifierListener(this);

    /**
     * When true, the file text is reapplied even if it matches the buffer, so listeners hear every
     * change.
     */
    public static boolean alwaysNotifyFileChanges = false;

    @Override
    public void notify(IFile aFile) 
    {
	// If the file exists, its contents are read and setText is called only when they differ from
	// the buffer. If the file is missing, the text becomes the empty string. Read failures are
	// logged and leave the text unchanged.
	if (m_file.equals(aFile)) 
	{
		InputStream inputStream = null;

		try
		{
			if (m_file.exists())
			{
				inputStream = m_file.getContents();
				String newText = ModelUtils.readInputStream(inputStream, m_file.getName());
				if(!newText.equals(m_stringBuffer.toString()) || alwaysNotifyFileChanges)
					setText(newText);
			}
			else
				setText(IMXMLConstants.emptyString);
		}
	    catch (CoreException e)
	    {
				GlobalLog.log(null, e);
	    }
		catch (Exception e)
		{
			GlobalLog.log(null, e);
	    }
	    finally
	    {
			// Closes the stream whether or not reading succeeded.
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				GlobalLog.log(null, e);
			}
	}
    }
    }

	private int selectionOffset;

	private int selectionLength;
}
