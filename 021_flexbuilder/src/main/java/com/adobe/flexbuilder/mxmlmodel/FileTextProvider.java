/*
 * Holds the text of an MXML file in a mutable StringBuffer and keeps it in step with a workspace
 * file. The constructor registers with FileNotifier when a file is given. When that file changes,
 * notify reloads the whole text through setText, and when the file no longer exists it disposes
 * the provider. Edits splice the buffer in place, and a stored offset and length pair answers the
 * ISelectionQuery calls. After dispose, the cleanedup flag makes notify do nothing, and most
 * accessors assert against it.
 */
package com.adobe.flexbuilder.mxmlmodel;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

class FileTextProvider extends BaseTextProvider implements ITextProvider,ISelectionQuery,FileNotifier.IFileNotifierListener {
	
	private StringBuffer stringBuffer;
	private IFile file;
	/**
	 * Set only by dispose; notify checks it at run time, while the other checks are asserts that
	 * run only when assertions are enabled.
	 */
	private boolean cleanedup=false;
	
	
	private int selectionOffset;
	private	int selectionLength;

	public IFile getFile() {
		assert !cleanedup;
		return file;
	}

	public void dispose() {
		super.dispose();
		FileNotifier.unregister(file, this);
		cleanedup=true;
	}

	/**
	 * This replaces the whole buffer and reports it as a full replacement. The selection is reset
	 * to the start, so it cannot point past the new text.
	 */
	public void setText(String buffer) {
		assert !cleanedup;
		stringBuffer=new StringBuffer(buffer);		
		selectionOffset=0;
		selectionLength=0;
		textReplaced();
	}

	public FileTextProvider(StringBuffer stringBuffer, IFile file, String filename) {
		super(filename);
		this.file=file;
		this.stringBuffer=stringBuffer;
		// watch the file so the text is reloaded when it changes
		if (null != file){
			FileNotifier.register(file, this);
		}
	}
	public FileTextProvider(String buffer, IFile file, String filename) {
		this(new StringBuffer(buffer),file,filename);
	}

	public String getText() {
		assert !cleanedup;
		return stringBuffer.toString();
	}

	public void edit(int offset, int deleteLength, String text) {
		assert !cleanedup;
		// Replaces the half-open range [offset, offset+deleteLength); for example, edit(4, 2,
		// "xy") on "abcdefgh" gives "abcdxygh". The stored selection is not moved.
		stringBuffer.replace(offset, offset+deleteLength, text);
	}

	public void setSelection(int offset, int length) {
		assert !cleanedup;
		this.selectionOffset=offset;
		this.selectionLength=length;
	}

	public void beginEditBatch(IMXMLModel model) {
	}

	public void endEditBatch(IMXMLModel model) {
	}

	public String getSelectedText() {
		assert !cleanedup;
		// Reads the characters from selectionOffset up to selectionOffset+selectionLength; offset
		// 3 with length 2 returns the characters at indexes 3 and 4.
		return stringBuffer.substring(selectionOffset, selectionOffset+selectionLength);
	}

	public int getSelectionOffset() {
		assert !cleanedup;
		return selectionOffset;
	}

	public int getSelectionLength() {
		assert !cleanedup;
		return selectionLength;
	}
	public void notify(IFile aFile) {
		if (cleanedup) return;
		// A deleted file disposes this provider, which unregisters it, so any later call returns
		// at once.
		if (!aFile.exists()){
			dispose();
			return;
		}

		// The notification may name a file other than this one; only a match reloads the text, and
		// the reload also resets the selection.
		if (file.equals(aFile)){
			InputStream inputStream=null;
			try {
				inputStream=file.getContents();
				setText(ModelUtils.readInputStream(inputStream));
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public String getFileName() {
		assert !cleanedup;
		// The workspace file's string form takes precedence over the name passed to the
		// constructor.
		if (null != file ) return file.toString();
		return super.getFileName();
	}
	public void restore(ModelSnapshot snapshot) {
	}
	

}
