/*
 * Toggles a block comment in the MXML code editor, using XML-style delimiters in MXML partitions
 * and C-style delimiters elsewhere. run reads the active document and selection and, when
 * fCurrentContext is still unset, has the inherited handleSelectionChanged set it. If the editor
 * allows editing, run either strips existing delimiters through removeComment or wraps the
 * selection through the inherited addBlock. Partition type strings are grouped into per-language
 * code and comment sets, which getPrefix, getSuffix and isValidSelection consult.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

public class AddBlockCommentAction extends MxmlAddBlockAction
{
	/**
	 * Partition types in which the action is offered, returned by getValidContexts; filled once in
	 * the constructor.
	 */
	private HashSet<String> fSet;
	public AddBlockCommentAction()
	{
		fSet = new HashSet<String>();
		fSet.add("g");
		fSet.add("x");
		fSet.add("ag");
		fSet.add("cs");
		fSet.add("csml");
		fSet.add("mc");
		fSet.add("c");
		fSet.add("ctg");
		fSet.add("t");
		
		setText(Messages.getString("AddBlockCommentAction.0"));
	}
	
	public String getPrefix()
	{
		if(getValidMXMLPartitions().contains(fCurrentContext))
		{
			return "<!--";
		}
		else
		{
			return "/* ";
		}
	}	
	
	/**
	 * Builds a new set on each call; this MXML set decides the delimiter style, while the comment
	 * sets below only feed isValidSelection.
	 */
	private HashSet<String> getValidMXMLPartitions()
	{
		HashSet<String> myValidPartitions = new HashSet<String>();
		myValidPartitions.add("ctg");
		myValidPartitions.add("g");
		myValidPartitions.add("t");
		myValidPartitions.add("x");
		myValidPartitions.add("ct");
		myValidPartitions.add("c");
		
		return myValidPartitions;
	}
	
	private HashSet<String> getValidMXMLCommentPartitions()
	{
		HashSet<String> myValidPartitions = new HashSet<String>();
		myValidPartitions.add("ctg");
		myValidPartitions.add("c");
		
		return myValidPartitions;
	}
	
	private HashSet<String> getValidASPartitions()
	{
		HashSet<String> myValidPartitions = new HashSet<String>();
		myValidPartitions.add("ag");
		
		return myValidPartitions;
	}
	
	private HashSet<String> getValidASCommentPartitions()
	{
		HashSet<String> myValidPartitions = new HashSet<String>();
		myValidPartitions.add("ac");
		myValidPartitions.add("mc");
		
		return myValidPartitions;
	}
	
	private HashSet<String> getValidCSSPartitions()
	{
		HashSet<String> myValidPartitions = new HashSet<String>();
		myValidPartitions.add("cs");
		
		return myValidPartitions;
	}
	
	private HashSet<String> getValidCSSCommentPartitions()
	{
		HashSet<String> myValidPartitions = new HashSet<String>();
		myValidPartitions.add("csml");
		
		return myValidPartitions;
	}

	
	/**
	 * Mirrors getPrefix, so the closing delimiter always matches the opening one; removeComment
	 * trims it because the C-style form has a leading space.
	 */
	public String getSuffix()
	{
		if(getValidMXMLPartitions().contains(fCurrentContext))
		{
			return "-->";
		}
		else
		{
			return " */";
		}
	}

	@Override
	public HashSet<String> getValidContexts()
	{
		return fSet;
	}

	public ISelection getSelection()
	{
		if(EditorUtility.getActiveEditor() instanceof MXMLEditor)
		{
			return ((MXMLEditor)EditorUtility.getActiveEditor()).getCodeEditor().getSelectionProvider().getSelection();
		}	
		else
			return null;
	}

	protected AbstractFlexEditor getEditor()
	{
		if(EditorUtility.getActiveEditor() instanceof MXMLEditor)
		{
			return ((MXMLEditor)EditorUtility.getActiveEditor()).getCodeEditor();
		}	
		else
			return null;
	}
	
	
	/**
	 * Partitions treated as already commented: run removes delimiters when the context, or both
	 * selection ends in a g context, fall in this set, and adds a block otherwise.
	 */
	protected HashSet<String> getPartitionCommentIdentifier()
	{
		HashSet<String> allowedCommentPartitions = new HashSet<String>();
		allowedCommentPartitions.add("c");
		allowedCommentPartitions.add("csml");
		allowedCommentPartitions.add("mc");
		allowedCommentPartitions.add("ctg");
		return allowedCommentPartitions;
	}

	/**
	 * Added to the region end before the suffix length is subtracted: for c the suffix is read
	 * starting at the region end, and for other types it is read as the region's last characters.
	 */
	protected int getEndPartitionOffset(String partition)
	{
		if(partition.equals("c"))
			return 3;
		else
			return 0;
	}

	/**
	 * Distance before the region offset at which the opening delimiter is read: four for c, the
	 * length of <!--, three for ctg, and zero otherwise.
	 */
	protected int getStartParititionOffset(String partition)
	{
		if(partition.equals("c"))
			return 4;
		else if(partition.equals("ctg"))
			return 3;	
		else
			return 0;

	}

	public void run()
	{
		IFlexDocument document = EditorUtility.getActiveDocument();
		ISelection range = getSelection();

		if(range instanceof TextSelection)
		{
			TextSelection sel = (TextSelection)range;
			// Derives the context from the current selection only when none is set; if it still
			// cannot be found, the action ends without editing.
			if(fCurrentContext == null)
				handleSelectionChanged(sel);
			
			if(fCurrentContext == null)
				return;
			
			boolean bCanWrite;
			if (EditorUtility.getActiveEditor() instanceof CodeAndDesignEditor)
			{
				bCanWrite = ((CodeAndDesignEditor)EditorUtility.getActiveEditor()).getCodeEditorPart().enableEditing();
			}
			else
			{
				bCanWrite = ((AbstractFlexEditor)EditorUtility.getActiveEditor()).enableEditing();
			}
			
			if(bCanWrite)
			{
				// Inside a g partition the choice between removing and adding depends on the
				// selected text and on the partitions at the selection's edges.
				if(fCurrentContext.equals("g"))
				{
					try
					{
						boolean bStartsWithComment = false;
						boolean bEndsWithComment = false;
						if(!sel.isEmpty() && sel.getLength() > 0)
						{
							int suffixOffset;
							int prefixOffset;
	
							//Calculates index and lengths
							int suffixLength = getSuffix().trim().length();
							
							bStartsWithComment = sel.getText().contains(getPrefix());
							bEndsWithComment = sel.getText().contains(getSuffix());
	
							if(bStartsWithComment && bEndsWithComment)
							{
								
								suffixOffset =  sel.getText().indexOf(getSuffix());
								prefixOffset = sel.getText().indexOf(getPrefix());
								// Example: the text '  <!-- a -->' plus a newline is 13 chars and
								// trims to 10, giving 3; prefixOffset 2 plus 13 - 9 - 3 = 1 also
								// gives 3, so the comment is removed.
								int whitespaceLenght = sel.getText().length() - sel.getText().trim().length();
								
								// The selection is a whole comment, surrounded only by whitespace
								if(whitespaceLenght == (prefixOffset + (sel.getText().length() - suffixOffset - suffixLength)))
								{
									removeComment(document, sel, fCurrentRegion);	
									return;
								}
							}
						}
						// Probes the partition one character past the selection start; the end
						// probe below sits two characters before the selection end.
						ITypedRegion regionStart = document.getPartition(sel.getOffset() + 1);
						if(sel.getOffset() > 2)
						{
							ITypedRegion regionEnd = document.getPartition(sel.getOffset() + sel.getLength() - 2);
							
							// When both probes fall in comment partitions, the selection is inside
							// an existing comment, so its delimiters are removed rather than a new
							// block being nested.
							if(getPartitionCommentIdentifier().contains(regionStart.getType()) && getPartitionCommentIdentifier().contains(regionEnd.getType()))
							{
								removeComment(document, sel, fCurrentRegion);
								return;
							}
							else
							{
								//Add the block comment
								addBlock(document, sel);
							}				
							
						}	
						else
						{
							return;
						}
					} catch (BadLocationException e)
					{
						e.printStackTrace();
					}
				}
				else //Not in an MXML tag
				{
					// Outside g the context alone decides: a comment partition is uncommented, and
					// any other context is wrapped.
					if(!getPartitionCommentIdentifier().contains(fCurrentContext))
					{
						//Add the block comment
						addBlock(document, sel);				
						
					}
					else
					{
						removeComment(document, sel, fCurrentRegion);
						
					}
				}
			
			}
		}
	}
	
	/**
	 * Deletes one delimiter pair inside a sequential rewrite session, which requires the document
	 * to implement IDocumentExtension4. It first looks for both trimmed delimiters in the selected
	 * text. Failing that, it reads the text around region using the partition offsets and deletes
	 * only when both delimiters match.
	 */
	private void removeComment(IFlexDocument document, ITextSelection sel, ITypedRegion region)
	{
		try
		{
			DocumentRewriteSession session = ((IDocumentExtension4)document)
			.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			int prefixLength = getPrefix().trim().length();
			int suffixLength = getSuffix().trim().length();
			//Check to see if it inside the partition itself
			if(!sel.isEmpty() && sel.getLength() > 0)
			{
				int suffixIndex = sel.getText().indexOf(getSuffix().trim());
				int prefixIndex= sel.getText().indexOf(getPrefix().trim());
	
				if((prefixIndex > -1) &&(suffixIndex > -1))
				{
					document.replace(sel.getOffset() + prefixIndex, prefixLength, "");
					// The prefix is deleted first, so the suffix shifts left by prefixLength: a
					// selection at 100 holding <!--x--> has the suffix at index 5, which is
					// deleted at 100 + 5 - 4 = 101.
					document.replace(sel.getOffset() + suffixIndex - prefixLength, suffixLength, "");	
					((IDocumentExtension4)document).stopRewriteSession(session);
	
					return;
	
				}
			}
			// Otherwise remove the comment delimiters around the current partition
			try
			{
				// Example for a c region at offset 50 with length 10: the prefix is read from 46
				// for 4 chars, and the suffix from 50 + 10 + 3 - 3 = 60 for 3 chars.
				String prefixAboutToDelete = document.get(region.getOffset() - 
						getStartParititionOffset(fCurrentContext),prefixLength);
				String suffixAboutToDelete = document.get((region.getOffset() + region.getLength() +
						getEndPartitionOffset(fCurrentContext)) - suffixLength,suffixLength);
	
				if(prefixAboutToDelete.equals(getPrefix().trim()))	
				{
					if(suffixAboutToDelete.equals(getSuffix().trim()))
					{
						document.replace(region.getOffset() - getStartParititionOffset(fCurrentContext),
								prefixLength, "");		
						// The suffix position read above, less prefixLength for the prefix already
						// deleted: 50 + 10 + 3 - 4 - 3 = 56 in that example.
						document.replace(region.getOffset() + region.getLength() 
								+ getEndPartitionOffset(fCurrentContext) - prefixLength - suffixLength, 
								suffixLength, "");	
						((IDocumentExtension4)document).stopRewriteSession(session);
						return;
	
					}
				}
				((IDocumentExtension4)document).stopRewriteSession(session);
	
			} catch (BadLocationException  e)
			{
				((IDocumentExtension4)document).stopRewriteSession(session);
	
			}
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();
	
		}
	
	}
	
	public boolean isValidRegion(ITypedRegion region)
	{
		
		return false;
	}
	
	@Override
	public boolean isValidSelection(ITypedRegion region1, ITypedRegion region2)
	{
		// Both ends must share one language's code set or one language's comment set: ag with ag
		// passes, ac with mc passes, and ag with cs fails.
		if((isSameLanguageBlock(region1.getType(), region2.getType()) || (isCommentPartitionBlock(region1.getType(), region2.getType()))))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean isMXML(String pType)
	{
		return getValidMXMLPartitions().contains(pType);
	}
	
	private boolean isAS(String pType)
	{
		return getValidASPartitions().contains(pType);
	}
	
	private boolean isCSS(String pType)
	{
		return getValidCSSPartitions().contains(pType);
	}
	
	private boolean isMXMLComment(String pType)
	{
		return getValidMXMLCommentPartitions().contains(pType);
	}
	
	private boolean isCSSComment(String pType)
	{
		return getValidCSSCommentPartitions().contains(pType);
	}
	
	private boolean isASComment(String pType)
	{
		return getValidASCommentPartitions().contains(pType);
	}
	
	private boolean isSameLanguageBlock(String type1, String type2)
	{
		if(isMXML(type1) && isMXML(type2))
		{
			return true;
		}else if(isAS(type1) && isAS(type2))
		{
			return true;
		}else if(isCSS(type1) && isCSS(type2))
		{
			return true;
		}else{
			return false;
		}
	}
	private boolean isCommentPartitionBlock(String type1, String type2)
	{
		if(isMXMLComment(type1) && isMXMLComment(type2))
		{
			return true;
		}else if(isCSSComment(type1) && isCSSComment(type2))
		{
			return true;
		}else if(isASComment(type1) && isASComment(type2))
		{
			return true;
		}else{
			return false;
		}
	}
}
