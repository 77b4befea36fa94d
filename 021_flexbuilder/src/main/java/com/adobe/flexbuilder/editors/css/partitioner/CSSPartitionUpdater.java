/*
 * Builds and incrementally maintains CSS partitions, turning scanner tokens into CSSPartition
 * positions and deciding after each edit whether the area must be re-partitioned. The edit checks
 * ask whether the offset touches a partition's start or stop region, and run regex probes over the
 * inserted text, the replaced text and the character before the offset.
 */
package com.adobe.flexbuilder.editors.css.partitioner;

import com.adobe.flexbuilder.codemodel.internal.parsing.CSSPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.TokenBase;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguageUpdater;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguageUpdater.EditEffect;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class CSSPartitionUpdater
	extends GenericLanguageUpdater
{
    /**
     * A '*' or '/' found by this pattern in edited text forces a 302 partition to be rebuilt.
     */
    private Pattern fMultiComment = Pattern.compile("\\*|/");
    private Pattern fDoubleQuote = Pattern.compile("\"|\\\\");
    private Pattern fSingleQuote = Pattern.compile("'|\\\\");
    private Pattern fGeneric = Pattern.compile("\"|'|\\*|'");

    public CSSPartitionUpdater( IDocument document )
    {
    	fDocument = document;
    }

    protected IPartitionScanner getScanner()
    {
        return new CSSPartitionScanner();
    }

    protected Partition buildPartition( int offset, int length, String type )
    {
        return new CSSPartition( offset, length, type );
    }

	protected Partition createPartitionFromToken( TokenBase token, int offset ) throws Exception
	{
		String type = "";
		int sparseLength = 0;
		// Token locations are relative to the scanned text, so the caller's offset moves them into
		// document coordinates.
		offset += token.getLocation().getStart();
		int length = token.getLocation().getEnd() - token.getLocation().getStart();
		
		switch( token.getTokenType() )
		{
			case 8:
				sparseLength = 2;
				type = "csml";
				break;
			case 9:
				type = "css";
				sparseLength = 1;
				break;
		}

		CSSPartition pos = new CSSPartition( offset, length, type );
		pos.setStartRegion( offset, sparseLength );
		// Example: a type 8 token 10 characters long at document offset 40 gets a start region of
		// 40..41 and a stop region of 48..49.
		pos.setStopRegion( offset + length - sparseLength, sparseLength );
		
		if( token.getTokenType() == 9 )
		{
			// Any first character other than a double quote marks the partition as single-quoted,
			// which later selects fSingleQuote.
			pos.isSingleQuote = token.getText().charAt(0) != '"';
		}
		
		return pos;
	}

	protected boolean isPartitionClass(Partition type)
	{
		return ( type instanceof CSSPartition );
	}
	
	protected Class getAdaptableClass() {
		return CSSPartition.class;
	}

    protected EditEffect hasMatchDuringDelete(Partition before, Partition after, int offset, int index)
    {
    	EditEffect effect = new EditEffect();
    	
		if( 
			before.getTypeID() == 301 ||
			before.getTypeID() == 302 ||
			before.getTypeID() == 0
		)
		{
			// Re-partitioning is needed if the deleted offset lies in the before partition's start
			// or stop region, or if after sits no more than one index past index, for example
			// index 3 and after at 4.
			if( ((CSSPartition)before).includedInEitherRegion( offset ) ||
				index + 1 >= after.getPartitionIndex() )
			{
				effect.repartition = true;
			}
		}    	

		return effect;
    }


	protected EditEffect hasMatchDuringEdit(Partition position, int offset) throws Exception
	{
		EditEffect effect = new EditEffect();

		switch( position.getTypeID() )
		{
			case 302:
				// A 302 partition is rebuilt if the edit touches its regions, or if '*' or '/'
				// appears in the new text, the replaced text or the character just before offset.
				effect.repartition = ( 
					((CSSPartition)position).includedInEitherRegion( offset ) ||
					fMultiComment.matcher(fState.getNewContent()).find() ||
					fMultiComment.matcher(fState.getChangedContent()).find() ||
					(
						offset > 0 &&
						fMultiComment.matcher((fDocument.get(offset-1,1))).find() 
					)
				);
				break;
			case 301:
				Pattern toUse = ((CSSPartition)position).isSingleQuote ? fSingleQuote : fDoubleQuote;
				effect.repartition = ( 
					((CSSPartition)position).includedInEitherRegion( offset ) ||
					toUse.matcher(fState.getNewContent()).find() ||
					toUse.matcher(fState.getChangedContent()).find() ||
					(
						offset > 0 &&
						toUse.matcher((fDocument.get(offset-1,1))).find() 
					)
				);
				break;
			// For generic partitions a positive regex probe is only a candidate: the line
			// containing offset is rescanned, and re-partitioning happens only if that line yields
			// at least one token.
			case 304:
				// TODO: See if we can't figure out how to handle this more reasonably.
				effect.repartition = ( 
					fGeneric.matcher(fState.getNewContent()).find() ||
					fGeneric.matcher(fState.getChangedContent()).find() ||
					(
						offset > 0 &&
						fGeneric.matcher((fDocument.get(offset-1,1))).find() 
					)
				);
				if( effect.repartition )
				{
					CSSPartitionScanner scanner = new CSSPartitionScanner();
					IRegion region = fDocument.getLineInformationOfOffset( offset );
					List toks = scanner.parseTokens( new StringReader( fDocument.get( region.getOffset(), region.getLength() ) ), fDocument, region.getOffset() );
					effect.repartition = toks.size() > 0;
				}
				break;
		}

		return effect;
	}

	protected Partition createGenericPosition(int offset) {
		// A cached partition that is not a CSSPartition is adapted first, then wrapped in a new
		// CSSPartition.
		Partition pos = (Partition) fCache.get( offset );
		
		if( !( pos instanceof CSSPartition ) )
		{
			Partition adapted = (Partition) pos.getAdapter( CSSPartition.class );
			pos = adapted;
		}
		
		return new CSSPartition( (CSSPartition) pos );
	}

    protected void addPosition( Partition position )
	{
		try
		{
		    if( fFactory != null )
		    {
		    	/*
		    	 * We have a factory.. not too sure why this case happens.
		    	 */
		    	position = (Partition) fFactory.createPartition( position );
		    	fDocument.addPosition("__flex_partitioner", position);
		    	fLastPosition = position;
		    }
		    else
		    {
		        if ( position != null && position.length > 0 )
		        {
                    // A BasicFlexDocument appends the position at the end of the category, passing
                    // true for 304 partitions; other documents use the plain addPosition.
                    if ( fDocument instanceof BasicFlexDocument )
                    {
                        ((BasicFlexDocument)fDocument).addPositionAtEnd("__flex_partitioner", position, position.getTypeID() == 304 );
                    }
                    else
                    {
                        fDocument.addPosition("__flex_partitioner", position);
                    }
		            fLastPosition = position;
		        }
		    }
		}
		catch ( BadLocationException ble )
		{
		    // If adding fails, the error is logged and fLastPosition keeps its earlier value.
		    CommonPlugin.log("Could not add partition", ble);
		}
		catch ( BadPositionCategoryException bpce )
		{
		    CommonPlugin.log("Could not add partition", bpce);
		}
	}

	public boolean isHandledContentType(int type)
	{
		
		switch( type )
		{
			case 18:
			case 301:
			case 302:
			case 304:
				return true;
			default:
				return false;
		}
	}

	/**
	 * This is the same "cs" string used as CSSFastPartitioner's default content type, and
	 * getIdForType maps it to 304.
	 */
	protected String getGenericPartition()
	{
		return "cs";
	}

}
