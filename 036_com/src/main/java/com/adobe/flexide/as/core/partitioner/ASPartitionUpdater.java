/*
 * Keeps the __flex_partitioner positions of an ActionScript document in step with edits, building
 * on GenericLanguageUpdater. Tokens from the as partition scanner become ASPartitions in
 * createPartitionFromToken, with start and stop regions sized by token type, and addPosition
 * stores them in the document under that category. On each edit the base class asks
 * hasMatchDuringEdit, hasMatchDuringDelete and hasPositionMatch for an EditEffect. The EditEffect
 * says whether to repartition and whether to backtrack to type 4, which getGenericPartitionType
 * reports as the generic type. The regex fields look for characters, in inserted or removed text
 * or just before the edit, that may change partition bounds.
 */
package com.adobe.flexide.as.core.partitioner;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.PartitionScannerFactory;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater;
import com.adobe.flexide.editorcore.partitioner.IPartition;
import com.adobe.flexide.editorcore.partitioner.Partition;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class ASPartitionUpdater extends GenericLanguageUpdater
{
    /**
     * Each pattern is used with find(), so a single matching character anywhere in the tested text
     * is enough. For example, fComment matches any slash, newline or carriage return, and
     * fMultiComment matches any asterisk or slash.
     */
    private static final Pattern fComment = Pattern.compile("/|\n|\r"); //$NON-NLS-1$
    private static final Pattern fMultiComment = Pattern.compile("\\*|/"); //$NON-NLS-1$
    private static final Pattern fDoubleQuote = Pattern.compile("\"|\\\\"); //$NON-NLS-1$
    private static final Pattern fSingleQuote = Pattern.compile("'|\\\\"); //$NON-NLS-1$
    private static final Pattern fGeneric = Pattern.compile("\"|'|/|\\*|'"); //$NON-NLS-1$

    public ASPartitionUpdater( IFlexDocument doc )
    {
        connectUpdater( doc );
    }

    /**
     * Type IDs claimed by this updater. Besides those built in createPartitionFromToken, it also
     * accepts 155, 166 and 229.
     */
    public boolean isHandledContentType( int typeID )
    {
        switch ( typeID )
        {
            case 8:
            case 115:
            case 118:
            case 16:
        	case 38:
            case 4:
            case 3:
            case 155:
            case 166:
            case 229:
                return true;
        }

        return false;
    }

    protected Partition createGenericPosition( int index )
    {
        // A cached entry that is not an ASPartition is adapted through getAdapter. A new
        // ASPartition is then returned, so the caller does not get the cache entry itself.
        Partition tmpRegion = (Partition)fCache.get( index );

        if ( !(tmpRegion instanceof ASPartition) )
        {
            tmpRegion = (ASPartition)tmpRegion.getAdapter( ASPartition.class );
        }

        return (Partition)new ASPartition(
            (ASPartition)tmpRegion );
    }

    protected void addPosition( Partition pPos )
    {
        try
        {
            // With a factory set, the factory's partition is stored whatever its length. Without
            // one, null or zero-length partitions are dropped and fLastPosition keeps its old
            // value.
            if ( fFactory != null )
            {
                pPos = (Partition)fFactory.createPartition( pPos );
                fDocument.addPosition(
                    "__flex_partitioner", //$NON-NLS-1$
                    pPos );
                fLastPosition = pPos;
            }
            else if ( pPos != null && pPos.length > 0 )
            {
                // BasicFlexDocument appends the position at the end, passing true only for type 4
                // partitions.
                if (fDocument instanceof BasicFlexDocument)
                {
                	((BasicFlexDocument)fDocument).addPositionAtEnd( "__flex_partitioner", pPos, (pPos.getTypeID() == 4) ); //$NON-NLS-1$
                }
                else
                {
                    fDocument.addPosition( "__flex_partitioner", pPos ); //$NON-NLS-1$
                }
                fLastPosition = pPos;
            }
        }
        catch( BadLocationException ex )
        {
            // Both failure kinds are logged and the partition is skipped rather than rethrown, so
            // partitioning carries on.
            ASCorePlugin.log( "Could not add partition", ex ); //$NON-NLS-1$
        }
        catch( BadPositionCategoryException ex )
        {
            ASCorePlugin.log( "Could not add partition", ex ); //$NON-NLS-1$
        }
    }

    protected IPartitionScanner getScanner()
    {
        return PartitionScannerFactory.createScanner("as"); //$NON-NLS-1$
    }

    protected Partition buildPartition( int offset, int length, int type )
    {
        return new ASPartition( offset, length, type );
    }

    protected Partition createPartitionFromToken( ICMToken newToken, int offset )
        throws Exception
    {
        // Token types not named in the switch become a type 4 partition with a zero-length start
        // region.
        int type = 4;
        int startLen = 0;
        // startPos adds the caller's offset, while length uses the raw token bounds. Example:
        // token start 10, end 15 and offset 100 give startPos 110 and length 5.
        int startPos = newToken.getStart() + offset;
        int endPos = newToken.getEnd();
        int length = endPos - newToken.getStart();

        switch(newToken.getType())
        {
    		case 8:
    			type = 8;
    			startLen = 2;
    			break;

    		case 16:
    			type = 16;
    			startLen = 2;
    			break;

    		case 38:
    			type = 38;
    			startLen = 3;
    			break;

    		case 115:
    			type = 115;
    			startLen = 1;
    			break;

    		case 118:
    			type = 118;
    			startLen = 1;
    			break;
    		
    		default:
    			break;
        }
        
        ASPartition tmpRegion = new ASPartition( startPos, length, type );
        tmpRegion.setStartRegion( startPos, startLen );

        // Type 8 gets only a start region. Other types get a stop region of startLen characters
        // ending at the partition end. Example: startPos 110, length 5 and startLen 1 give a stop
        // region at 114 of length 1.
        if ( newToken.getType() != 8 )
            tmpRegion.setStopRegion(
                length - startLen + startPos, startLen );

        // isSingleQuote is true whenever the token's first character is not a double quote;
        // hasMatchDuringEdit uses it to pick the quote pattern.
        if ( newToken.getType() == 115 )
        	tmpRegion.isSingleQuote = ( newToken.getText().charAt( 0 ) != '\"' );
        return tmpRegion;
    }

    protected boolean isPartitionClass( Partition tmpRegion )
    {
        return tmpRegion instanceof ASPartition;
    }

    protected Class getAdaptableClass()
    {
        return ASPartition.class;
    }

    protected EditEffect hasMatchDuringDelete( Partition tmpRegion, Partition nextPos, int startOffset, int index )
    {
        // Type IDs not listed below return an effect with no repartition and no backtrack.
        EditEffect effect = new EditEffect();

        switch ( tmpRegion.getTypeID() )
        {
            case 8:
			{
                // Type 8 repartitions without backtracking when the delete starts in its start
                // region, or when index + 1 reaches the next partition's index.
                if ( ((ASPartition)tmpRegion).includedInStartRegion( startOffset ) || index + 1 >= nextPos.getPartitionIndex() )
                {
                    effect.repartition = true;
                    break;
                }
                // otherwise fall through and backtrack like type 118
			}

			// Type 118 deletes, and type 8 deletes that reach here by falling through, repartition
			// and backtrack to type 4.
			case 118:
            {
                effect.repartition = true;
                effect.backtrack = true;
                effect.backtrackToTokenType = 4;
                break;
            }

            case 16:
    		case 38:
    		case 115:
            {
                // These types repartition when the delete touches either the start or stop region,
                // or when index + 1 reaches the next partition's index; they never backtrack.
                if ( ((ASPartition)tmpRegion).includedInEitherRegion( startOffset ) || index + 1 >= nextPos.getPartitionIndex() )
                {
                    effect.repartition = true;
                }
                break;
            }
        }

        return effect;
    }

    protected EditEffect hasMatchDuringEdit( Partition tmpRegion, int offset )
        throws Exception
    {
        EditEffect effect = new EditEffect();

        switch ( tmpRegion.getTypeID() )
        {
            case 4:
            {
                // For the generic type, a double quote, single quote, slash or asterisk in the
                // inserted text, in the removed text or just before the edit forces a repartition.
                effect.repartition = fGeneric.matcher(fState.getNewContent()).find() ||
                    fGeneric.matcher(fState.getChangedContent()).find() ||
                    (offset > 0 && fGeneric.matcher(fDocument.get(offset - 1, 1)).find());

            	// A single changed g, i, m, s or x character repartitions only when the partition
            	// right before this one is type 118. Index 0 has no predecessor, so it keeps
            	// false.
            	if (!effect.repartition && (fState.getChangedContent().length() == 1) )
            	{
	            	switch (fState.getChangedContent().charAt(0))
	            	{
		            	case 'g':
		            	case 'i':
		            	case 'm':
		            	case 's':
		            	case 'x':
	            			int regionIndex = tmpRegion.getPartitionIndex()-1;
	            			if (regionIndex >= 0) 
	            			{
		        				Position prevPos = fCache.get(regionIndex);
		        				effect.repartition = (prevPos != null && ((Partition)prevPos).getTypeID() == 118);
	            			}
		            		break;
	            	}
            	}

            	if (effect.repartition)
            	{
            		// The repartition is confirmed only by rescanning the edited line. An empty
            		// token list cancels it, and a type 118 token anywhere on the line adds a
            		// backtrack to type 4.
            		IPartitionScanner scanner = PartitionScannerFactory.createScanner("as"); //$NON-NLS-1$

                	// Scan the line containing the edit.
                	IRegion lineInfo = fDocument.getLineInformationOfOffset(offset);
                    // Token offsets are based on the line's start, because lineInfo.getOffset() is
                    // passed to the scanner.
                    List<? extends ICMToken> tokens = scanner.parseTokens(new StringReader(fDocument.get(lineInfo.getOffset(), lineInfo.getLength())), fDocument, lineInfo.getOffset());

                	// Repartition only if the line yields any tokens.
                    effect.repartition = (tokens.size() > 0);

                	// Backtrack to the generic type if the line contains a type 118 token.
	            	int len = tokens.size();
        			for (int i = 0; i < len; i++)
        			{
        				if (tokens.get(i).getType() == 118)
        				{
	        				effect.backtrack = true;
	        				effect.backtrackToTokenType = 4;
	        				break;
        				}
        			}
        		}

                break;
            }

            case 8:
            {
                // Type 8 checks only its start region, because no stop region is set for it in
                // createPartitionFromToken.
                effect.repartition = ((ASPartition)tmpRegion).includedInStartRegion( offset ) ||
                fComment.matcher(fState.getNewContent()).find() ||
                fComment.matcher(fState.getChangedContent()).find() ||
                (offset > 0 && fComment.matcher(fDocument.get(offset - 1, 1)).find());
                break;
            }

            case 16:
            case 38:
            {
                effect.repartition = ((ASPartition)tmpRegion).includedInEitherRegion( offset ) ||
                    fMultiComment.matcher(fState.getNewContent()).find() ||
                    fMultiComment.matcher(fState.getChangedContent()).find() ||
                    (offset > 0 && fMultiComment.matcher(fDocument.get(offset - 1, 1)).find());
                break;
            }

            case 115:
            {
                // Choose the pattern matching the string's quote character.
                Pattern quotePattern = ((ASPartition)tmpRegion).isSingleQuote ? fSingleQuote : fDoubleQuote;
                // A string partition checks only its own quote character and the backslash, so
                // typing the other quote inside it does not force a repartition.
                effect.repartition = ((ASPartition)tmpRegion).includedInEitherRegion( offset ) ||
                    quotePattern.matcher(fState.getNewContent()).find() ||
                    quotePattern.matcher(fState.getChangedContent()).find() ||
                    (offset > 0 && quotePattern.matcher(fDocument.get(offset - 1, 1)).find());
                    break;
            }

            case 118:
            {
                effect.repartition = ((ASPartition)tmpRegion).includedInEitherRegion( offset ) ||
                    fComment.matcher(fState.getNewContent()).find() ||
                    fComment.matcher(fState.getChangedContent()).find() ||
                    (offset > 0 && fComment.matcher(fDocument.get(offset - 1, 1)).find());

                // A backtrack is requested only when a repartition is needed.
                effect.backtrack = effect.repartition;
                effect.backtrackToTokenType = 4;
                break;
            }
        }

        return effect;
    }

    protected int getGenericPartitionType()
    {
        return 4;
    }

    protected EditEffect hasPositionMatch( Partition partition, int offset )
    {
        EditEffect retVal = new EditEffect();

        // An edit exactly at a partition's start repartitions only when the preceding partition is
        // type 8. The first partition, index 0, never does.
        if ( offset == partition.offset )
        {
    		if (partition.getPartitionIndex() > 0)
    		{
				Position prevPos = fCache.get(partition.getPartitionIndex()-1);
				retVal.repartition = ((IPartition)prevPos).getTypeID() == 8;
    		}
        }

        return retVal;
    }

    protected int editCausesBacktrackToTokenType( Partition partition, int offset )
    {
    	// Only type 118 forces a backtrack, to type 4; -1 means no backtrack.
    	if (partition.getTypeID() == 118)
    	{
    		return 4;
    	}
    	return -1;
    }

}
