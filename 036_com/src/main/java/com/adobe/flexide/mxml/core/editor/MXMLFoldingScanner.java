/*
 * Computes the folding regions of an MXML editor document from its parsed MXML units.
 * determineFoldingPositions walks the unit list once. An open, non-empty tag with a matching end
 * tag yields a region keyed by its prefixed name plus its id attribute or a per-name counter. A
 * multi-line processing instruction yields a region keyed by its target plus a running counter,
 * and multi-line non-whitespace text yields a region keyed by a counter. Child scanners registered
 * by tag name through addChildScanner add nested regions inside a tag's body, and the delegate
 * from setInitialFoldingDelegate picks which tag and instruction regions start folded when
 * isEditorInit is true.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLInstructionData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.folding.FoldingPosition;
import com.adobe.flexide.editorcore.ui.folding.IChildFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingType;
import com.adobe.flexide.editorcore.ui.folding.IInitialFoldingDelegate;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;

public class MXMLFoldingScanner implements IFoldingScanner {
	
	/**
	 * Records the prefixed tag name of a region; the scan looks up the child scanner by this name.
	 */
	public static final class MXMLFoldingType implements IFoldingType {
		private XMLName fTagName;
		public MXMLFoldingType( XMLName tagName ) {
			fTagName = tagName;
		}
		public XMLName getTagName() {
			return fTagName;
		}
	}

	/**
	 * A later addChildScanner call with an equal tag name replaces the earlier scanner.
	 */
	private HashMap<XMLName, IChildFoldingScanner> fChildScanners;
	/**
	 * Held weakly so the scanner does not keep the document alive; set to null by dispose.
	 */
	private WeakReference<IFlexDocument> fDocumentRef;
	/**
	 * While null, no region is marked folded by default.
	 */
	private IInitialFoldingDelegate fDelegate;
	
	public MXMLFoldingScanner( MXMLDocument document ) {
		fDocumentRef = new WeakReference<IFlexDocument>(document);
		fChildScanners = new HashMap<XMLName, IChildFoldingScanner>(2);
	}
	
	public IFlexDocument getDocument() {
		return fDocumentRef.get();
	}
	
	/**
	 * determineFoldingPositions checks for the null reference left here and returns an empty
	 * array.
	 */
	public void dispose() {
		fDocumentRef.clear();
		fDocumentRef = null;
	}
	
	public void addChildScanner( XMLName tagName, IChildFoldingScanner scanner ) {
		fChildScanners.put(tagName, scanner);
	}

	public FoldingPosition[] determineFoldingPositions(boolean isEditorInit) {
        // Counts id-less tags per name, so three id-less tags of one name get key suffixes 0, 1
        // and 2.
        HashMap<XMLName, Integer> tagCounter = new HashMap<XMLName, Integer>();
        // commentCount keys text regions and blobCounter suffixes instruction keys; each rises
        // only when a region is added.
        int commentCount = 0;
        int blobCounter = 0;
				
		ArrayList<FoldingPosition> blocks = new ArrayList<FoldingPosition>(25);
		// The document may be gone after dispose or after garbage collection, giving an empty
		// result.
		IFlexDocument document = (fDocumentRef != null) ? fDocumentRef.get() : null;
		if (document == null)
			return new FoldingPosition[0];
		final int docLength = document.getLength();
		// A document that does not supply MXML data yields an empty array.
		if (document instanceof IMXMLDataProvider)
		{
			MXMLData data = ((IMXMLDataProvider)document).getMXMLData();
			IMXMLUnitData[] units = data.getUnits();

			for (int i = 0; i < units.length; i++)
			{
				if (units[i] instanceof MXMLTagData && units[i].isOpenTag())
				{
					MXMLTagData tagData = (MXMLTagData)units[i];
					if (!tagData.isEmptyTag())
					{
						// An open tag with no matching end tag gets no region.
						IMXMLTagData endUnit = tagData.findMatchingEndTag();
						if (endUnit != null)
						{
							// Example: a tag starting at 10 whose end tag ends at 50 gives length
							// 40; if 52 is below docLength, the length grows to 42 to take the two
							// characters after the end tag.
							int length = endUnit.getEnd() - units[i].getStart();
							if(length + units[i].getStart() + 2 < docLength)
							{
							    // get the CR/LF after the tag.
							    length = length + 2;
							}
							
							// Skips units with a negative start or a length that is not positive.
							if (units[i].getStart() >= 0 && length > 0)
							{
		                        FoldingPosition fp = new FoldingPosition(units[i].getStart(), length);
		                        PrefixedXMLName tagName = new PrefixedXMLName(((MXMLTagData)units[i]).getName(), ((IMXMLDataProvider)document).getPrefixToXmlNamespaceMap());
		                        MXMLFoldingType type = new MXMLFoldingType(tagName);
		                 
		                        // An id attribute makes the key stable across scans; otherwise the
		                        // per-name counter is used.
		                        String id = ((MXMLTagData)units[i]).getRawAttributeValue("id");
		                        if(id == null)
		                        {
		                        	// The first occurrence of a name stores 0 and each later one
		                        	// stores the previous value plus 1.
		                        	Integer integer = tagCounter.get(tagName);
		                        	if (integer == null) {
		                    		    integer = new Integer(0);
		                    		    tagCounter.put(tagName, integer);
		                    		} else {
		                                integer = integer + 1;
		                                tagCounter.put(tagName, integer);
		                    		}
		                        	id = integer.toString();
		                        }

		                        fp.setKey(tagName.toString() + id);
		                        fp.setFoldingType(type);
		                        
		                        // Default folding is applied only on the scan made when the editor
		                        // opens.
		                        if (isEditorInit && (fDelegate != null) && (fDelegate.shouldBeFoldedByDefault(fp)))
								{
									fp.setIsFolded(true);
								}
							    blocks.add(fp);
							    
		                        IChildFoldingScanner childFoldingScanner = fChildScanners.get(type.getTagName());
		                        if (childFoldingScanner != null)
		                        {
		                            // The child scanner sees only the body, from the open tag's
		                            // end to the end tag's start, and its regions follow the
		                            // parent's in the result.
		                            FoldingPosition[] positions = childFoldingScanner.determineFoldingPositions(document, units[i].getEnd(), endUnit.getStart(), isEditorInit);
		                            if (positions.length > 0)
		                            {
		                                blocks.addAll(Arrays.asList(positions));
		                            }
		                        }
							}
						}
					}
				}
				else if (units[i] instanceof MXMLInstructionData)
				{
                    // Here the end offset is treated as inclusive: start 5 and end 20 give length
                    // 16.
                    int length = units[i].getEnd()+1 - units[i].getStart();
                    
                    if (units[i].getStart() >= 0 && length > 0)
					{
                        try {
            				// Only instructions spanning more than one line fold; a
            				// BadLocationException drops the unit.
            				if( document.getLineOfOffset(units[i].getStart()) != document.getLineOfOffset(units[i].getEnd()) )
            				{
                                FoldingPosition fp = new FoldingPosition(units[i].getStart(), length);
                                PrefixedXMLName tagName = new PrefixedXMLName(((MXMLInstructionData)units[i]).getTarget(), ((IMXMLDataProvider)document).getPrefixToXmlNamespaceMap());
                                IFoldingType type = new MXMLFoldingType(tagName);
                                fp.setFoldingType(type);
                                fp.setKey(tagName.toString() + blobCounter);
                                blobCounter++;
                                
							    if (isEditorInit && (fDelegate != null) && (fDelegate.shouldBeFoldedByDefault(fp)))
								{
									fp.setIsFolded(true);
								}
							    blocks.add(fp);
            				}
            				
        				} catch (BadLocationException e) {
        					// do nothing
        				}
					}				    
				}
                else if (units[i] instanceof MXMLTextData && ((MXMLTextData)units[i]).getTextType() != IMXMLTextData.TextType.WHITESPACE)
                {
                    int startOffset = units[i].getStart();
                    // Same inclusive end as for instructions, so blobLength is one past the last
                    // character.
                    int blobLength = units[i].getEnd()+1;
                    int length = blobLength - startOffset;
                    
                    if (units[i].getStart() >= 0 && length > 0)
                    {
                        try {
                            if( document.getLineOfOffset(units[i].getStart()) != document.getLineOfOffset(units[i].getEnd()) )
                            {
                                FoldingPosition fp = new FoldingPosition(startOffset, length);
                                
                                // Text regions get only a counter key and no folding type, and the
                                // delegate is never asked about them.
                                fp.setKey(String.valueOf(commentCount));
                                commentCount++;
                                
                                blocks.add(fp);
                            }                           
                        } catch (BadLocationException e) {
                            // do nothing
                        }
                    }                       
                }
			}
		}
		
		// Regions appear in unit order, with child scanner regions right after their parent tag.
		return blocks.toArray(new FoldingPosition[0]);
	}

		
	public void setInitialFoldingDelegate(IInitialFoldingDelegate delegate)
	{
		fDelegate = delegate;
	}
	
}
