package com.adobe.flexide.css.core.partitioner;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.PartitionScannerFactory;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexide.css.core.CSSCorePlugin;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater;
import com.adobe.flexide.editorcore.partitioner.Partition;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;

/**
 * Keeps the CSS partitions (strings, comments and generic text) up to date as the document is
 * edited, deciding per partition type whether an edit forces repartitioning.
 */
public class CSSPartitionUpdater extends GenericLanguageUpdater
{
    /**
     * Characters that can open or close a multi-line comment.
     */
    private static final Pattern fMultiComment = Pattern.compile("\\*|/"); //$NON-NLS-1$
    /**
     * Characters that can end or escape a double-quoted string; fSingleQuote below is the same for
     * single-quoted strings.
     */
    private static final Pattern fDoubleQuote = Pattern.compile("\"|\\\\"); //$NON-NLS-1$
    private static final Pattern fSingleQuote = Pattern.compile("'|\\\\"); //$NON-NLS-1$
    /**
     * Quote and comment characters whose arrival in plain text can create a new comment or string
     * partition.
     */
    private static final Pattern fGeneric = Pattern.compile("\"|'|\\*"); //$NON-NLS-1$

    public CSSPartitionUpdater( IFlexDocument doc )
    {
        connectUpdater( doc );
    }

    protected IPartitionScanner getScanner()
    {
        return PartitionScannerFactory.createScanner("css"); //$NON-NLS-1$
    }

    protected int getGenericPartitionType()
    {
        // 304 is the generic type; it must agree with the default in createPartitionFromToken, the
        // 304 case of hasMatchDuringEdit and the flag in addPosition.
        return 304;
    }

    protected Partition buildPartition( int offset, int length, int type )
    {
        return new CSSPartition( offset, length, type );
    }

    protected Partition createPartitionFromToken( ICMToken token, int offset ) throws Exception
    {
        int type = 304;
        // Stays 0 for tokens that are neither comments nor strings, so their start and stop
        // regions are empty.
        int sparseLength = 0;
        // Token locations are relative to the scanned text.
        int start = token.getStart() + offset;
        int length = token.getEnd() - token.getStart();

        switch( token.getType() )
        {
            // a comment has two-character delimiters, a string one-character quotes
            case 8:
                type = 302;
                sparseLength = 2;
                break;
            case 9:
                type = 301;
                sparseLength = 1;
                break;
        }

        CSSPartition pos = new CSSPartition( start, length, type );
        pos.setStartRegion( start, sparseLength );
        pos.setStopRegion( start + length - sparseLength, sparseLength );

        if( token.getType() == 9 )
        {
            // Any string token not opened by a double quote is single-quoted.
            pos.isSingleQuote = token.getText().charAt(0) != '"';
        }

        return pos;
    }

    protected boolean isPartitionClass( Partition partition )
    {
        return partition instanceof CSSPartition;
    }

    protected Class getAdaptableClass()
    {
        return CSSPartition.class;
    }

    protected EditEffect hasMatchDuringDelete( Partition before, Partition after, int offset, int index )
    {
        EditEffect effect = new EditEffect();

        // Only string, comment and type 0 partitions are checked; a delete that starts in generic
        // text never forces repartitioning here.
        if( before.getTypeID() == 301 || before.getTypeID() == 302 || before.getTypeID() == 0 )
        {
            // A delete forces repartitioning when it touches a delimiter region of a string or
            // comment, or when it reaches into the next partition.
            if( ((CSSPartition)before).includedInEitherRegion( offset ) ||
                index + 1 >= after.getPartitionIndex() )
            {
                effect.repartition = true;
            }
        }

        return effect;
    }

    protected EditEffect hasMatchDuringEdit( Partition position, int offset ) throws Exception
    {
        EditEffect effect = new EditEffect();

        switch( position.getTypeID() )
        {
            case 302:
                effect.repartition = (
                    ((CSSPartition)position).includedInEitherRegion( offset ) ||
                    fMultiComment.matcher(fState.getNewContent()).find() ||
                    fMultiComment.matcher(fState.getChangedContent()).find() ||
                    ( offset > 0 && fMultiComment.matcher(fDocument.get(offset-1,1)).find() )
                );
                break;
            case 301:
                // The partition's own quote character and backslash can change where the string
                // ends.
                Pattern toUse = ((CSSPartition)position).isSingleQuote ? fSingleQuote : fDoubleQuote;
                effect.repartition = (
                    ((CSSPartition)position).includedInEitherRegion( offset ) ||
                    toUse.matcher(fState.getNewContent()).find() ||
                    toUse.matcher(fState.getChangedContent()).find() ||
                    ( offset > 0 && toUse.matcher(fDocument.get(offset-1,1)).find() )
                );
                break;
            case 304:
                effect.repartition = (
                    fGeneric.matcher(fState.getNewContent()).find() ||
                    fGeneric.matcher(fState.getChangedContent()).find() ||
                    ( offset > 0 && fGeneric.matcher(fDocument.get(offset-1,1)).find() )
                );
                // The current line is rescanned only then; it repartitions if the line holds a
                // string or comment.
                if( effect.repartition )
                {
                    IRegion region = fDocument.getLineInformationOfOffset( offset );
                    // Only the edited line is scanned, and its tokens are placed relative to the
                    // line's offset in the document.
                    List<? extends ICMToken> tokens = getScanner().parseTokens( new StringReader( fDocument.get( region.getOffset(), region.getLength() ) ), fDocument, region.getOffset() );
                    // An empty token list means the line holds no string or comment, so the quote
                    // or '*' match alone does not repartition.
                    effect.repartition = tokens.size() > 0;
                }
                break;
        }

        return effect;
    }

    protected Partition createGenericPosition( int index )
    {
        Partition pos = (Partition) fCache.get( index );

        if( !( pos instanceof CSSPartition ) )
        {
            // Partitions of other classes are adapted to CSSPartition so a copy can be made.
            pos = (Partition) pos.getAdapter( CSSPartition.class );
        }

        // A copy is returned, so changes to it do not touch the partition in fCache.
        return new CSSPartition( (CSSPartition) pos );
    }

    protected void addPosition( Partition position )
    {
        try
        {
            // With a factory, the partition is replaced by the factory's result and added whatever
            // its length; without one, null and zero-length partitions are skipped.
            if( fFactory != null )
            {
                position = (Partition) fFactory.createPartition( position );
                fDocument.addPosition( "__flex_partitioner", position ); //$NON-NLS-1$
                fLastPosition = position;
            }
            else if( position != null && position.length > 0 )
            {
                if( fDocument instanceof BasicFlexDocument )
                {
                    ((BasicFlexDocument)fDocument).addPositionAtEnd( "__flex_partitioner", position, position.getTypeID() == 304 ); //$NON-NLS-1$
                }
                else
                {
                    fDocument.addPosition( "__flex_partitioner", position ); //$NON-NLS-1$
                }
                fLastPosition = position;
            }
        }
        catch( BadLocationException ble )
        {
            // A failed add is only logged; fLastPosition keeps the partition added before it.
            CSSCorePlugin.log( "Could not add partition", ble ); //$NON-NLS-1$
        }
        catch( BadPositionCategoryException bpce )
        {
            CSSCorePlugin.log( "Could not add partition", bpce ); //$NON-NLS-1$
        }
    }

    /**
     * Type 18 (a CSS block inside MXML) is accepted along with the three CSS partition types.
     */
    public boolean isHandledContentType( int type )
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
}
