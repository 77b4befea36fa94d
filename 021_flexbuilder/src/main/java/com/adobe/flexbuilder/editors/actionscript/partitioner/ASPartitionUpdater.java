/*
 * Keeps the document's "__flex_partitioner" position category in step with ActionScript text.
 * Scanner tokens become ASPartition objects whose start and stop regions cover their delimiters,
 * and addPosition stores them in the document. On each edit or deletion, the hasMatch methods look
 * at the affected partition's type ID and at the new, changed and preceding text. They return an
 * EditEffect that says whether to repartition and whether to backtrack to token type 4. Type IDs
 * follow ASPartition: 0 "as", 1 "ac", 2 "mc", 5 "ad", 6 "ar" and 4 for the generic "ag".
 */
package com.adobe.flexbuilder.editors.actionscript.partitioner;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.ActionScriptPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.TokenBase;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguageUpdater;
import com.adobe.flexbuilder.editors.common.partitioner.IPartition;
import com.adobe.flexbuilder.editors.common.partitioner.IPartitionUpdater;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;

import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class ASPartitionUpdater extends GenericLanguageUpdater implements IPartitionUpdater {
	/**
	 * Matches a slash or a line break, the characters that can open or close single-line comments
	 * and regex spans.
	 */
	private Pattern fComment = Pattern.compile( "/|\n|\r" ); //$NON-NLS-1$
	private Pattern fMultiComment = Pattern.compile( "\\*|/" ); //$NON-NLS-1$
	private Pattern fDoubleQuote = Pattern.compile( "\"|\\\\" ); //$NON-NLS-1$
	private Pattern fSingleQuote = Pattern.compile( "'|\\\\" ); //$NON-NLS-1$
	/**
	 * Matches either quote, a slash or an asterisk, meaning any character that could open a
	 * string, comment or regex inside generic code.
	 */
	private Pattern fGeneric = Pattern.compile( "\"|'|/|\\*|'" ); //$NON-NLS-1$
	
	public ASPartitionUpdater(IDocument document)
	{
		fDocument = document;
	}
	
    @Override
    protected Partition createGenericPosition(int index)
    {
    	Partition partition = ((Partition) fCache.get(index));
    	// static retrieval from a cache can muck things up royally if its
    	// an adaptable
    	if (!(partition instanceof ASPartition))
    		partition = (ASPartition) partition.getAdapter(getAdaptableClass());
    	
    	return new ASPartition( (ASPartition) partition);
    } 
	
	/**
	 * Creates and adds a position to the current partitioning in the document.
	 * 
	 * @param current The partition to add to the document
	 */
	@Override
	protected void addPosition(Partition current)
	{
		try
		{
			// With a factory, the factory's partition is added whatever its length; without one,
			// null and zero-length partitions are skipped.
			if (this.fFactory != null) {
				Partition p = (Partition) fFactory.createPartition(current);
				fDocument.addPosition("__flex_partitioner", p); //$NON-NLS-1$
				fLastPosition = p;
			} else if (current != null && current.getLength() > 0) {
				// BasicFlexDocument appends the position at the end, passing true only for generic
				// type ID 4.
				if( fDocument instanceof BasicFlexDocument)
					((BasicFlexDocument)fDocument).addPositionAtEnd( "__flex_partitioner", current, current.getTypeID() == 4); //$NON-NLS-1$
				else 
					fDocument.addPosition("__flex_partitioner",current); //$NON-NLS-1$
				// fLastPosition changes only after a successful add; if the add throws, it keeps
				// its earlier value.
				fLastPosition = current;	
			}
		}
		catch (BadLocationException e)
		{
			CodeModelPlugin.log("Could not add partition", e); //$NON-NLS-1$
		}
		catch (BadPositionCategoryException e)
		{
			CodeModelPlugin.log("Could not add partition", e); //$NON-NLS-1$
		}
	}
	
	protected IPartitionScanner getScanner() {
		return new ActionScriptPartitionScanner();
	}

	
	protected Partition buildPartition(int offset, int length, String type) {
		return new ASPartition(offset, length, type);
	}
	
	protected Partition createPartitionFromToken(TokenBase token, int baseOffset) throws Exception {
		// A token type outside 1 to 4 leaves the type empty, and getIdForType maps that to 4.
		String type = ""; //$NON-NLS-1$
		int delimiterLen = 0;
		
		// Token locations are relative to the scanned text, so baseOffset moves them to document
		// offsets.
		int offset = baseOffset + token.getLocation().getStart();
		int length = token.getLocation().getEnd() - token.getLocation().getStart();
		
		switch (token.getTokenType()) {
			case 1:
				type = "ac"; //$NON-NLS-1$
				delimiterLen = 2;
				break;
			case 2:
				if (fDocument.getLength() > offset + 3 && fDocument.get(offset, 3).equals("/**")) { //$NON-NLS-1$
					type = "ad"; //$NON-NLS-1$
					delimiterLen = 3;
				} else {
					type = "mc"; //$NON-NLS-1$
					delimiterLen = 2;
				}
				break;
			case 3:
				try {
					// When the characters before the token start and at its end minus 2 are both
					// '<', an empty "ag" partition is returned instead. An exception from getChar,
					// for example at start 0, falls through to "ar".
					if (fDocument.getChar(token.getLocation().getStart() - 1) == '<' &&
						fDocument.getChar(token.getLocation().getEnd() - 2) == '<' ) {
						return new Partition(0,0, "ag"); //$NON-NLS-1$
					} 
				} catch( Exception e ){}
				
				type = "ar"; //$NON-NLS-1$
				delimiterLen = 1;
				break;
			case 4:
				type = "as"; //$NON-NLS-1$
				delimiterLen = 1;
				break;
		}
		ASPartition p = new ASPartition(offset, length, type);
		p.setStartRegion(offset, delimiterLen);
		// Single-line comments get no stop region. For the other types, the stop region is the
		// last delimiterLen characters: a 10-character "mc" at offset 100 stops at 108 with length
		// 2.
		if( token.getTokenType() != 1)
			p.setStopRegion( length - delimiterLen + offset, delimiterLen);
		if(token.getTokenType() == 4)
			p.isSingleQuote = token.getText().charAt(0) != '"';
		return p;
	}
	
	public boolean isHandledContentType(final int contentID)
	{
		// Returns true only for IDs 0 to 6, 15 and 22.
		switch( contentID)
		{
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 15 :
			case 22 :
				return true;
		}
		
		return false;
	}
	
	private static Class asPartitionClass = null;
	@Override
	protected boolean isPartitionClass(Partition aPartition) {
		return (aPartition instanceof ASPartition);
	}
	@Override
	protected Class getAdaptableClass() {
		// Resolved by name once and cached in a static field; a ClassNotFoundException becomes a
		// NoClassDefFoundError.
		if( asPartitionClass == null)
		{
			try
			{
				asPartitionClass = Class.forName("com.adobe.flexbuilder.editors.actionscript.partitioner.ASPartition" ); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError( e.getMessage() );
			}
		}
		return asPartitionClass;
	}
	
	@Override
	protected EditEffect hasMatchDuringDelete(Partition start, Partition end, int pos, int offset)
	{
		EditEffect toReturn = new EditEffect();
		// Only start types 0, 1, 2, 5 and 6 produce an effect; every other type returns an
		// EditEffect with no flags changed.
		switch( start.getTypeID() ) 
		{
			default:
				return toReturn;
			case 0:
			case 2:
			case 5:
				// Deleting inside a delimiter region repartitions. Otherwise the method returns
				// without repartitioning only when end's partition index exceeds offset+1.
				if (((ASPartition) start).includedInEitherRegion(pos))
				{
					toReturn.repartition = true;
					return toReturn;
				}   					
				if (offset+1 < end.getPartitionIndex())
				{
					return toReturn;
				}
				toReturn.repartition = true;
				return toReturn;
			case 1:
				// For single-line comments, only the start region forces a plain repartition. A
				// far end partition also backtracks to token type 4.
				if (((ASPartition) start).includedInStartRegion(pos))
				{
					toReturn.repartition = true;
					return toReturn;
				}   					
				if (offset+1 < end.getPartitionIndex())
				{
					toReturn.repartition = true;
					toReturn.backtrack = true;
					toReturn.backtrackToTokenType = 4;
					return toReturn;
				}
				toReturn.repartition = true;
				return toReturn;
			case 6:
				toReturn.repartition = true;   					
				toReturn.backtrack = true;
				toReturn.backtrackToTokenType = 4;
				return toReturn;
		}
	} 
	
	@Override
	protected EditEffect hasMatchDuringEdit(Partition current, int offset) 
		throws Exception {
		
		EditEffect toReturn = new EditEffect();
		
		Pattern toUse = null;
		switch ( current.getTypeID() )
		{
		case 1:
			// For example, typing Enter or a slash inside a comment, or just after a slash,
			// repartitions.
			toReturn.repartition = (((ASPartition) current).includedInStartRegion(offset) ||
					fComment.matcher(fState.getNewContent()).find() ||
					fComment.matcher(fState.getChangedContent()).find() ||
					(offset > 0 &&
						fComment.matcher(fDocument.get(offset-1, 1)).find()));
			return toReturn;
		case 4:
			// Any quote, slash or asterisk in the new or changed text, or just before the offset,
			// may open a new partition in generic code.
			toReturn.repartition = (fGeneric.matcher(fState.getNewContent()).find() ||
					fGeneric.matcher(fState.getChangedContent()).find() ||
					(offset > 0 &&
							fGeneric.matcher(fDocument.get(offset-1, 1)).find()));
			if (toReturn.repartition)
			{
				// figure out if we're picking up on a regex (/s/g);
				ActionScriptPartitionScanner ss = new ActionScriptPartitionScanner();
				// Only the current line is rescanned. Repartition stays on if the line yields any
				// token, and a type 3 token adds a backtrack to type 4.
				IRegion currLine = fDocument.getLineInformationOfOffset( offset);
				String lineContents = fDocument.get(currLine.getOffset(), currLine.getLength());
				
				
				Reader input = new StringReader( lineContents);
				List< ASToken> tokens = ss.parseTokens( input, fDocument, currLine.getOffset());
				int tokenCount = tokens.size();
				toReturn.repartition = tokenCount > 0;
				for( int l=0; l < tokenCount; l++)
				{
					if( ((ASToken)tokens.get(l)).getTokenType() == 3)
					{
						toReturn.backtrack = true;
						toReturn.backtrackToTokenType = 4;
						break;
					}
				}
			}
			return toReturn;
		case 6:
			// For regex partitions, backtracking always follows repartitioning.
			toReturn.repartition = (((ASPartition) current).includedInEitherRegion(offset) ||
					fComment.matcher(fState.getNewContent()).find() ||
					fComment.matcher(fState.getChangedContent()).find() ||
					(offset > 0 &&
							fComment.matcher(fDocument.get(offset-1, 1)).find()));
			
			// move to the start of line and check tokens
			toReturn.backtrack = toReturn.repartition;
			toReturn.backtrackToTokenType = 4;
			return toReturn;
	    case 0:
	    	// The pattern follows the string's quote style, because a quote or backslash can move
	    	// where the string ends.
	    	toUse = ((ASPartition) current).isSingleQuote ? fSingleQuote : fDoubleQuote;
			toReturn.repartition = (((ASPartition) current).includedInEitherRegion(offset) ||
					toUse.matcher(fState.getNewContent()).find() ||
					toUse.matcher(fState.getChangedContent()).find() ||
					(offset > 0 &&
							toUse.matcher(fDocument.get(offset-1, 1)).find()));
			return toReturn;
	    case 5:
	    case 2:
			toReturn.repartition = (((ASPartition) current).includedInEitherRegion(offset) ||
					fMultiComment.matcher(fState.getNewContent()).find() ||
					fMultiComment.matcher(fState.getChangedContent()).find() ||
					(offset > 0 &&
							fMultiComment.matcher(fDocument.get(offset-1, 1)).find()));
			return toReturn;
	    default:
	    	return toReturn;
		}
	}
	
	protected String getGenericPartition() {
		return "ag"; //$NON-NLS-1$
	}
	
	@Override
	protected EditEffect hasPositionMatch(Partition currentPosition, int offset) 
	{
		EditEffect retVal = new EditEffect();
				
		// An edit exactly at a partition's start repartitions when the cached partition before it
		// is a single-line comment. The index check keeps the first partition from reading index
		// -1.
		if( offset == currentPosition.offset &&
			currentPosition.getPartitionIndex() > 0)
		{
			Position p = (Position)( fCache.get( currentPosition.getPartitionIndex()-1));
			retVal.repartition = ((IPartition)p).getTypeID() == 1; 			
		}
	
		return retVal;
	}
	
	@Override
	protected int editCausesBacktrackToTokenType(Partition pos, int offset) {
		// Only regex partitions backtrack, to token type 4; every other type returns -1.
		if( pos.getTypeID() == 6)
			return 4;
		return -1;
	}
	
}
