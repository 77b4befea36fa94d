/*
 * Supplies the CSS-specific parts of partition upkeep to GenericLanguageUpdater: the scanner, how
 * tokens become CSSPartitions, when an edit or delete forces repartitioning, and how partitions
 * are added under "__flex_partitioner". Type ids 301, 302 and 304 are the ones CSSPartition
 * assigns to "css", "csml" and "cs".
 */
package com.adobe.flexbuilder.editors.css.partitioner;

import com.adobe.flexbuilder.codemodel.internal.parsing.CSSPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.TokenBase;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguageUpdater;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * This class is reponsible for scanning code and partitioning the file.
 */
public class CSSPartitionUpdater extends GenericLanguageUpdater
{
	public CSSPartitionUpdater(IDocument document)
	{
		fDocument = document;
	}
	
	protected IPartitionScanner getScanner()
	{
		return new CSSPartitionScanner();
	}
	
	protected Partition buildPartition(int offset, int length, String contentType)
	{
		return new CSSPartition(offset, length, contentType);
	}
	
	/**
	 * Token locations are relative to startingOffset. Token type 8 becomes "csml" with 2-character
	 * start and stop regions, and type 9 becomes "css" with 1-character regions; any other type
	 * keeps an empty type and zero-length regions. For a type-9 token spanning 10 to 20 with
	 * startingOffset 100, start is 110, length is 10, the start region is (110,1) and the stop
	 * region is (119,1).
	 */
	protected Partition createPartitionFromToken(TokenBase t, int startingOffset) throws Exception
	{
		String type = "";
		int prefixLength = 0;
		
		int start = t.getLocation().getStart() + startingOffset;
		int length = t.getLocation().getEnd() - t.getLocation().getStart();
		
		switch (t.getTokenType())
		{
			case 8:
				type = "csml";
				prefixLength = 2;
				break;
			case 9:
				type = "css";
				prefixLength = 1;
				break;
		}
		
		CSSPartition partition = new CSSPartition(start, length, type);
		
		partition.setStartRegion(start, prefixLength);
		partition.setStopRegion(start + length - prefixLength, prefixLength);
		// A "css" token whose first character is not a double quote is flagged as single-quoted,
		// which selects the pattern used in hasMatchDuringEdit.
		if(t.getTokenType() == 9)
			partition.isSingleQuote = t.getText().charAt(0) != '"';
		
		return partition;
	}
	
	protected boolean isPartitionClass(Partition partition)
	{
		return partition instanceof CSSPartition;
	}
	
	private static Class cssPartitionClass;
	protected Class getAdaptableClass()
	{
		if (cssPartitionClass == null) 
		{
			try
	        {
	            cssPartitionClass = Class.forName("com.adobe.flexbuilder.editors.css.partitioner.CSSPartition");
	        }
	        catch (ClassNotFoundException e)
	        {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
		}
        
		return cssPartitionClass;
	}
	
	protected EditEffect hasMatchDuringDelete(Partition partition, Partition nextPartition, int fDeleteOffset, int i)
	{
		EditEffect effect = new EditEffect();
		// Type 0 falls through to the 301/302 handling. A delete is left alone only when it lies
		// outside both boundary regions and i+1 is below the next partition's index. Any other
		// type never triggers repartitioning here.
		switch (partition.getTypeID()){
			
			case 0:
				
			case 301:
			case 302:
				if (!((CSSPartition)partition).includedInEitherRegion(fDeleteOffset) && i+1< nextPartition.getPartitionIndex())
					break;
				effect.repartition = true;
				break;
		}
		
		return effect;
	}
	
	//Patterns
	private final static Pattern fMultiComment = Pattern.compile("\\*|/");
	/**
	 * These patterns, with fMultiComment, match the characters that can open or close a partition.
	 * A quote or backslash counts for quoted text, '*' or '/' for 302, and braces for the fallback
	 * check in 304.
	 */
	private final static Pattern fDoubleQuote = Pattern.compile("\"|\\\\");
	private final static Pattern fSingleQuote = Pattern.compile("'|\\\\");
	private final static Pattern fGeneric = Pattern.compile("\"|'|\\*|'|/");
	private final static Pattern fBrackets = Pattern.compile("\\{|\\}");
	
	protected EditEffect hasMatchDuringEdit(Partition partition, int fEditOffset) throws Exception
	{
		EditEffect effect = new EditEffect();
		
		switch (partition.getTypeID()){
			
			case 301:
				Pattern pattern = ((CSSPartition) partition).isSingleQuote?fSingleQuote:fDoubleQuote;
				// Repartitions when the edit touches a boundary region, or when the inserted text,
				// the replaced text or the character just before the edit contains this
				// partition's quote or a backslash. The offset guard keeps the lookback from
				// reading before position 0.
				effect.repartition = ((CSSPartition) partition).includedInEitherRegion(fEditOffset)
					|| pattern.matcher(fState.getNewContent()).find()
					|| pattern.matcher(fState.getChangedContent()).find()
					|| (fEditOffset>0 && pattern.matcher(fDocument.get(fEditOffset-1, 1)).find());
				
				break;
				
			case 302:
				effect.repartition = ((CSSPartition) partition).includedInEitherRegion(fEditOffset)
					|| fMultiComment.matcher(fState.getNewContent()).find()
					|| fMultiComment.matcher(fState.getChangedContent()).find()
					|| (fEditOffset > 0 && fMultiComment.matcher(fDocument.get(fEditOffset - 1, 1)).find());
				
				break;
				
			case 304:
				// A typed quote, '*' or '/' counts only if the rescanned line yields at least one
				// token. Without one, adding or removing a brace still forces repartitioning, so
				// inserting "{" gives true.
				effect.repartition = fGeneric.matcher(fState.getNewContent()).find()
					|| fGeneric.matcher(fState.getChangedContent()).find()
					|| (fEditOffset>0 && fGeneric.matcher(fDocument.get(fEditOffset-1, 1)).find());
				
				//If a special character such as a quote, / or * was typed, rescan the line
				//to check whether it actually forms a token.
				if(effect.repartition)
				{
					CSSPartitionScanner scanner=new CSSPartitionScanner();
					IRegion lineInfo = fDocument.getLineInformationOfOffset(fEditOffset);
					java.io.StringReader inputReader = new java.io.StringReader(fDocument.get(lineInfo.getOffset(),lineInfo.getLength()));
					List tokenList = scanner.parseTokens(inputReader, fDocument, lineInfo.getOffset());
					effect.repartition=(tokenList.size()>0);
				}else{
					effect.repartition = fBrackets.matcher(fState.getNewContent()).find()
					|| fBrackets.matcher(fState.getChangedContent()).find();
				}
				break;
			default:
				break;
		}
		return effect;
	}
	
	/**
	 * A cache entry of another Partition type is adapted to CSSPartition. The caller gets a new
	 * CSSPartition built from the entry, never the cached object itself.
	 */
	protected Partition createGenericPosition(int index)
	{
		Partition super_result = (Partition)fCache.get(index);
		
		CSSPartition result;
		
		if (super_result instanceof CSSPartition) 
		{
			result = (CSSPartition)super_result;
		}
		else
		{
			result = (CSSPartition)super_result.getAdapter(getAdaptableClass());
		}
		
		return new CSSPartition(result);
	}
	
	protected void addPosition(Partition lastPartition)
	{
		try
		{
			// With a factory, the factory's partition is added. Without one, only a non-empty
			// partition is added, and 304 partitions are flagged for addPositionAtEnd.
			// fLastPosition changes only after a successful add, and failures are logged instead
			// of thrown.
			if (fFactory != null)
			{
				Partition p = (Partition)fFactory.createPartition(lastPartition);
				fDocument.addPosition("__flex_partitioner", p);
				fLastPosition = p;
			}
			else if (lastPartition != null && lastPartition.length > 0)
			{
				//Have to do this since documents can be provided by other providers
			    if(fDocument instanceof BasicFlexDocument)
			        ((BasicFlexDocument)fDocument).addPositionAtEnd("__flex_partitioner", lastPartition, lastPartition.getTypeID() == 304);
			    else
			        fDocument.addPosition("__flex_partitioner", lastPartition);

				fLastPosition = lastPartition;
			}
		}
		catch (BadLocationException e){
			CommonPlugin.log("Could not add partition", e); 
		}
		catch (BadPositionCategoryException e){
			CommonPlugin.log("Could not add partition", e); 
		}
	}
	
	public boolean isHandledContentType(int contentType)
	{
		switch(contentType)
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
	
	protected String getGenericPartition()
	{
		return "cs";
	}
}
