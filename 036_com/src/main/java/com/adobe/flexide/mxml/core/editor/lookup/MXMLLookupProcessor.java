/*
 * Finds the definition that an offset in an MXML document refers to. Each lookup holds the
 * code-model lock and asks for the partition type at the offset. For script-like partitions it
 * first tries the inherited ActionScript lookup. It falls back to MXML offset information when
 * that lookup finds nothing in a plain "as" partition, when the partition is of another kind, or
 * when the partition query fails. The IFile overloads open a model, delegate to the model
 * overloads and close the model in a finally block.
 */
package com.adobe.flexide.mxml.core.editor.lookup;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.ActionScriptLookupProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Lookup processor for MXML files. ActionScript partitions are handled by the
 * ActionScript lookup, everything else is resolved through the MXML offset information.
 */
public class MXMLLookupProcessor extends ActionScriptLookupProcessor {
    /**
     * When true and an MXMLDocument has no partitioner, getPartition attaches a temporary one for
     * a single query; otherwise it relies on whatever partitioner the model already has.
     */
    private boolean fForcePartitions = false;
    
    public MXMLLookupProcessor() {
        
    }
    
    public MXMLLookupProcessor(boolean forcePartitions) {
        fForcePartitions = forcePartitions;
    }
    
    public ASDefinition getDefinition(IFile file, int offset) {
        IASModel model = null;
        
        try {
            model = ASModelProvider.getProvider().getModel(file);
            return getDefinition(model, offset);
        } finally {
            // If getModel throws, model is still null here, so close is only called on a model
            // that was actually obtained.
            if (model != null) {
                model.close();
            }
        }
    }
    
    @Override
    public IDefinitionLink getDefinitionLink(IASModel model, int offset) {
        // The partition query, the inherited lookup and the MXML offset lookup all run while this
        // shared lock is held.
        synchronized (CMFactory.getLockObject()) {
	    	try {
	    		ITypedRegion partition = getPartition(model, offset);
	    		
	    		if (isASPartition(partition)) {
	    			IDefinitionLink definition = super.getDefinitionLink(model, offset);
	    			
	    			// A null result falls through to the MXML lookup only for type "as"; for "ag",
	    			// "au", "ae" or "s" the result is returned even when it is null.
	    			if (definition != null || !partition.getType().equals("as")) {
	    				return definition;
	    			}
	    		}
	    	} catch (BadLocationException ble) {
	    		
	    	}
	    	
	    	// Reached when the partition query threw, when the partition is not script-like, or
	    	// when an "as" partition gave no definition.
	    	MXMLOffsetInformation off = getMXMLOffsetInformation(model, offset);
	    	if (off == null) {
	    	    return null;
	    	}
	    	
	    	MXMLTagData data = off.getTagData();
	    	if (data == null) {
	    		return null;
	    	}
	    	
	        // The same project is used to resolve the definition and to build the returned link.
	        IDefinition definition = off.getDefinition(CMFactory.getManager().getProjectForDocument(model));
	        
	        if (definition != null) {
	        	// The definition is handed out as a link into the document's project.
	        	return DefinitionLinkFactory.createLink(CMFactory.getManager().getProjectForDocument(model), definition);
	        }
	        
	        return null;
        }
    }
    
    public IDefinitionLink getDefinitionLink(IFile file, int offset) {
        IASModel model = null;
        
        try {
            model = ASModelProvider.getProvider().getModel(file);
            return getDefinitionLink(model, offset);
        } finally {
            if (model != null) {
                model.close();
            }
        }
    }


    @Override
    public ASDefinition getDefinition(IASModel model, int offset) {
    	synchronized (CMFactory.getLockObject()) {
	    	try {
	    		ITypedRegion partition = getPartition(model, offset);
	    		
	    		if (isASPartition(partition)) {
	    			ASDefinition definition = super.getDefinition(model, offset);
	    			
	    			// Same fallback rule as getDefinitionLink: only an empty result in an "as"
	    			// partition continues to the MXML lookup.
	    			if (definition != null || !partition.getType().equals("as")) {
	    				return definition;
	    			}
	    		}
	    	} catch (BadLocationException ble) {
	    		
	    	}
	    	
	    	MXMLOffsetInformation off = getMXMLOffsetInformation(model, offset);
	    	if (off == null) {
	    	    return null;
	    	}
	    	
	    	MXMLTagData data = off.getTagData();
	    	if (data == null) {
	    		return null;
	    	}
	    	
	        // Unlike getDefinitionLink, this asks for a definition reference, which also carries
	        // the offset and length of the referring text.
	        MXMLOffsetInformation.MXMLDefinitionReference ref = off.getDefinitionReference(CMFactory.getManager().getProjectForDocument(model));
	        
	        if (ref != null) {
	        	IDefinition definition = ref.getDefinition();
		        if (definition != null) {
		        	ASDefinition def = new ASDefinition(definition);
		        	// The reference range is copied onto the result, and the third argument is
		        	// passed as null.
		        	def.setReferenceInformation(ref.getReferenceOffset(), 
		        								ref.getReferenceLength(), 
		        								null);
		        	return def;
		        }
	        }
	        
	        return null;
        }
    }
    
    /**
     * Returns true if the given partition is part of AS.
     * @param partition A partition
     * @return True if it is part of AS, false if not
     */
    protected boolean isASPartition(ITypedRegion partition) {
    	// Of these five script types, "as" is the only one whose empty lookup result gets the MXML
    	// fallback in the callers.
    	if ((partition.getType().equals("ag")) ||
    		(partition.getType().equals("au")) ||
    		(partition.getType().equals("ae")) ||
    		(partition.getType().equals("as")) ||
    		(partition.getType().equals("s"))) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Returns the partition at the given offset. When partitions are forced and the
     * MXML document has no partitioner, a temporary fast partitioner is connected.
     */
    private ITypedRegion getPartition(IASModel model, int offset) throws BadLocationException {
        // A temporary partitioner is built only when partitions are forced and the document has
        // none of its own.
        if ((model instanceof MXMLDocument) && (fForcePartitions)) {
	    	IDocumentPartitioner partitioner = model.getDocumentPartitioner();
	    	if (partitioner == null) {
	    	    MXMLFastPartitioner part = new MXMLFastPartitioner();
	    	    
	    	    part.connect(model);
	    	    model.setDocumentPartitioner(part);
	    	    
	    	    try {
	    	        return model.getPartition(offset);
	    	    } finally {
	    	        // The finally block detaches the temporary partitioner even if getPartition
	    	        // throws, so the document is left without a partitioner as before.
	    	        part.disconnect();
	    	        model.setDocumentPartitioner(null);
	    	    }
	    	}
        }
        
        return model.getPartition(offset);
    }
    
    /**
     * Returns the offset information or null
     */
    private MXMLOffsetInformation getMXMLOffsetInformation(IASModel model, int offset) {
        ITypedRegion region = null;
        
        try {
            // If this throws, region stays null, and the partition-type filter further down is
            // skipped.
            region = getPartition(model, offset);

            // If the character at the offset belongs to an identifier, look just past it
            char currentChar = model.getChar(offset);

            if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(currentChar)) {
                // For example, with offset 10 on the letter 'b' of an identifier, the offset
                // information is built for offset 11. If getChar throws, the offset stays
                // unchanged.
                offset = offset +1;
            }
            
        } catch (BadLocationException e) {
        }
        
        // If we have a valid mxml document, go ahead and get the MXMLTagData
        if (model instanceof IMXMLDataProvider) {
            // With a null region the type check is bypassed, so offset information is still built.
            if (region != null) {
                // Check partition types
    	        if (!region.getType().equals("aq") &&
    	            !region.getType().equals("g") &&
    	            !region.getType().equals("t") &&
    	            !region.getType().equals("ct")) {
    	            // Only partitions of type "aq", "g", "t" or "ct" go on to the MXML lookup;
    	            // every other type gives null.
    	            return null;
    	        }
            }
            
	        // Ok, we're in a valid spot, let's go query for it!
	        synchronized (CMFactory.getLockObject()) {
	           // Callers already hold this lock; Java monitors are reentrant, so taking it again
	           // here does not block.
	           return new MXMLOffsetInformation(offset, (IMXMLDataProvider)model);
	        }
        }
        
        return null;
    }
}
