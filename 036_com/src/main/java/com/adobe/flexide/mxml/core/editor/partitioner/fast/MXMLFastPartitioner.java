package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.partitioner.ASPartitionUpdater;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.css.core.partitioner.CSSPartitionUpdater;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;
import com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLScriptScanner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedRegion;

/**
 * Partitioner for MXML
 * 
 */
public class MXMLFastPartitioner 
    extends GenericLanguagePartitioner implements INamespaceChangedListener {
    
    /**
     * When set, the partitioner follows a compare editor's document: it copies its text on changes
     * and wraps non-MXML documents.
     */
    private boolean fFromCompare;
    
    public void setConnectingFromCompare(boolean connectingFromCompare) {
        fFromCompare = connectingFromCompare;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.IDocumentPartitionerExtension3#documentChanged2(org.eclipse.jface.text.DocumentEvent)
     */
    public IRegion documentChanged2(DocumentEvent event) {
    	IRegion region = null;
        try {
            IDocument document = this.getDocument();
            if (fFromCompare) {
                // The whole text is copied on every change, and the repartition below covers the
                // full document length.
                document.set(event.fDocument.get());
            }
            int length = document != null ? document.getLength() : 0;
            region = fUpdater.repartition(event, 0, length);
        } catch (Exception e) {
            GlobalLog.log("Error in partitioner", e);
            // If repartitioning fails, the error is logged and an empty region is returned, so
            // callers never get an exception.
            region = new Region(0, 0);
        }
        return region;        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.IDocumentPartitioner#connect(org.eclipse.jface.text.IDocument)
     */
    public void connect(IDocument document) {
        if (!(document instanceof MXMLDocument) && fFromCompare) {
            // A compare document that is not MXML is wrapped in a new MXMLDocument built from its
            // current text.
            fDocument = new MXMLDocument(document.get());
        }
        else {
            assert document instanceof IFlexDocument;
            fDocument = (IFlexDocument)document;
        }
        
        // This category must match getManagingPositionCategories and disconnect.
        fDocument.addPositionCategory("__flex_partitioner");
        
        /* first set up the MXMLPartitionUpdater and connect it to the document */
        fUpdater = new MXMLPartitionUpdater(fDocument);
        
        /* now set up the ActionScriptPartitionUpdater and register it */
        ASPartitionUpdater actionScriptPartitioner = new ASPartitionUpdater(fDocument);
        // Partitions made by the ActionScript updater come from the MXML factory.
        actionScriptPartitioner.setPartitionFactory(new MXMLPartitionFactory());
        actionScriptPartitioner.setContentNormalizer(new GenericLanguageUpdater.IContentNormalizer() {
            public String normalizeContent(String content) {
                // CDATA markers are removed from script content before it is partitioned as
                // ActionScript.
                return MXMLScriptScanner.removeCDATA(content);
           }
        });
        fUpdater.register(actionScriptPartitioner);
        
        /* finally set up the ActionScriptFastPartitioner and register it
         * as child partitioner for all ActionScript partition types
         */
        ActionScriptFastPartitioner part = new ActionScriptFastPartitioner();
        part.setParentPartitioner(this);
        for (int i = 0; i < IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES.length; i++)
        {
            this.addChildPartitioner(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES[i], part);
        }
        // attribute strings, event handlers and metadata are handled by the ActionScript partitioner as well
        this.addChildPartitioner("s", part);
        this.addChildPartitioner("ae", part);
        this.addChildPartitioner("m", part);
        
        // Listen for namespace changes on the document so that a 
        // new partitioner registry is created when namespaces change
        if (fDocument instanceof MXMLDocument) {
            ((MXMLDocument) fDocument).addNamespaceChangedListener(this);
        }
        
        /* now set up the CSS Partitioner */
        CSSPartitionUpdater cssPart = new CSSPartitionUpdater(fDocument);
        cssPart.connectUpdater(fDocument);
        cssPart.setPartitionFactory(new MXMLPartitionFactory());
        fUpdater.register(cssPart);
        
        /* finally set up the CSS Fast Partitioner
         * as child partitioner for all CSS partition types
         */
        CSSFastPartitioner fastPartitioner = new CSSFastPartitioner();
        fastPartitioner.setParentPartitioner(this);
        for (int i = 0; i < IPartitionerConstants.CSS_PARTITION_TYPES.length; i++)
        {
            this.addChildPartitioner(IPartitionerConstants.CSS_PARTITION_TYPES[i], fastPartitioner);
        }
        this.addChildPartitioner("csg", fastPartitioner);
        
        // The full document is partitioned only after every updater and child partitioner is
        // registered.
        fUpdater.partition(0, fDocument.getLength());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.IDocumentPartitioner#disconnect()
     */
    public void disconnect() {
        try {
            fDocument.removePositionCategory("__flex_partitioner");
        } catch (BadPositionCategoryException e) {
            // If the category is already gone, disconnect returns early, but the finally block
            // still releases the updater, the listener and the document.
            return;
        }
        finally 
        {
            fUpdater.disconnectUpdater();
            if (fDocument instanceof MXMLDocument) {
                ((MXMLDocument) fDocument).removeNamespaceChangedListener(this);
            }
            
            // We're going away
            MXMLPartitionerLookupManager.getManager().dispose((IMXMLDataProvider) fDocument);
            fDocument = null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.IPartitioner#getLegalContentTypes()
     */
    public String[] getLegalContentTypes() {
        // NOTE: we might want to be a little smarter about this in the future...
        // but overreporting isn't too terrible for the moment
        String[] mxmlPartitionTypes = IPartitionerConstants.MXML_PARTITION_TYPES;
        String[] actionscriptPartitionTypes = IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
        String[] cssPartitionTypes = IPartitionerConstants.CSS_PARTITION_TYPES;
        
        String[] result = new String[mxmlPartitionTypes.length + actionscriptPartitionTypes.length + cssPartitionTypes.length];
        System.arraycopy(mxmlPartitionTypes, 0, result, 0, mxmlPartitionTypes.length);
        System.arraycopy(actionscriptPartitionTypes, 0, 
                         result, mxmlPartitionTypes.length, 
                         actionscriptPartitionTypes.length);
        System.arraycopy(cssPartitionTypes, 0, 
            result, mxmlPartitionTypes.length + actionscriptPartitionTypes.length, 
            cssPartitionTypes.length);
        
        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.IDocumentPartitioner#getManagingPositionCategories()
     */
    public String[] getManagingPositionCategories() {
        String[] result = {"__flex_partitioner"};
        return result;
    }
    
    
    /**
     * This is the same implementation as getPartition, except that a partition which
     * starts exactly at the offset is backed up to the preceding default partition
     * if there is one.
     */
    private ITypedRegion getPartitionInternal( int offset )
    {
        ITypedRegion retVal = getPartition(offset);
       
        // Only a non-default partition that begins exactly at the offset is re-checked against the
        // character before it.
        if ( offset != retVal.getOffset() || retVal.getOffset() != offset || retVal.getType().equals(fDefaultContentType) )
        {
            return retVal;
        }
        else
        {
            // we only reach this block if retVal starts at offset and is not the default type
            if (offset > 0) {
                // If the offset sits at a boundary where the previous character is in the default
                // partition, that partition is preferred.
                ITypedRegion retVal2 = getPartition(offset - 1);
                // this is a little backwards from the way you might think this would work, but by changing scope
                // to be like this, we can go back and check to see if offset-1 is a data binding and offset isn't
                if (retVal2.getType().equals(fDefaultContentType))
                {
                    return retVal2;
                }
                else
                {
                    // else just return retVal
                    return retVal;
                }
            }
            else
            {
                // At offset 0 there is no preceding character, so an empty default-type region is
                // returned.
                return new TypedRegion(offset, 0, fDefaultContentType);
            }
        }
    }
    
    /**
     * Override to check for weird situations where cursor is more than one past the quote
     */
    public ITypedRegion getPartition( int offset, boolean preferOpenPartitions )
    {
        ITypedRegion region = getPartitionInternal(offset);
        
        // Partition types are compared by reference, which relies on the type strings being the
        // same interned constants.
        if (region.getType() == "t")
        {
            boolean dQuote = false;
            boolean cont = false;
            boolean sQuote = false;
            
            try {

                char c = fDocument.getChar(offset);
                
                switch (c) {
                    case '"':
                        dQuote = true;
                        cont = true;
                        break;
                    case '\'':
                        sQuote = true;
                        cont = true;
                        break;
                }
                
                if (cont) {
                    // Check to see if this is the case where the partitioner is a character early
                    char previous = fDocument.getChar(offset - 1);
                    
                    // A quote right after '=' opens an attribute value, so the partition is not a
                    // character early.
                    if ((fDocument.getChar(offset - 1) == '=')) {
                        // We're not early  
                    } else if (dQuote && previous != '"') {
                        // A double quote that does not follow '=' or another double quote is
                        // looked up one character earlier, recursively.
                        return getPartition(offset - 1, preferOpenPartitions);
                    } else if (sQuote && previous != '\'') {
                        cont = false;
                    }
                }
                
                if (cont) {     
                    // we need to check for quotes if we hit a quote
                    
                    String attr = fDocument.get(region.getOffset(), region.getLength());
                    attr = attr.substring(0, offset-region.getOffset());
    
                    // last space indicated the start of an attribute name
                    int space = attr.lastIndexOf(' ');
                    if (space != -1 && space< attr.length()) 
                    {
                        attr = attr.substring(space);
                    }
                    // Returns an empty attribute-value region at the quote offset; the attribute
                    // text computed above does not affect the result.
                    return new TypedRegion(offset, 0, "aq");
                }
            } catch (BadLocationException e) {
            }
        } else if ( region.getType() == "aq" ||
                    region.getType() == "g") {

            try {
                // handle the case of isolated binding tags where the end 
                // brace abutts another tag, instead of the tag being the rest
                // of the generic partition
                char atOffset = fDocument.getChar(offset);

                // force data binding search if we're at the end of a data binding
                if (atOffset == '}')
                {
                    // An empty "ae" region forces a data binding lookup when the cursor is on the
                    // closing brace.
                    return new TypedRegion(offset, 0, "ae");
                }
            } catch (BadLocationException e) {
            }

        } else if (region.getType() == "ct") {
            try {

                char atOffset = fDocument.getChar(offset);
                
                // A '<' starting the next tag is resolved to the partition just before it.
                if (atOffset == '<')
                    return getPartition(offset - 1, preferOpenPartitions);
            } catch (BadLocationException e) {
            }
            
        }
        return region;
    }
    
    /**
     * The lookup manager's registry is rebuilt before the updater repartitions, so the repartition
     * uses the new registry.
     */
    public void namespaceChanged(MXMLDocument document) {
        // We got a namespace change, we need to build out a new registry
        MXMLPartitionerLookupManager.getManager().namespaceChanged(document);
        // just go ahead and push a repartition on in
        ((INamespaceChangedListener) fUpdater).namespaceChanged(document);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#getDefaultContentType()
     */
    protected String getDefaultContentType() {
        // Unclaimed text is typed "g"; getPartitionInternal compares against this default type.
        return "g";
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#getContentType(int,boolean)
     */
    @Override
    public String getContentType(int offset, boolean preferOpenPartitions) {
        String superResult = super.getContentType(offset, preferOpenPartitions);
        // If a child partitioner is registered for the top-level type, it gives the finer content
        // type.
        GenericLanguagePartitioner handler = getChildHandler(superResult);
        if (handler != null) {
            return handler.getContentType(offset, preferOpenPartitions);
        } else {
            return superResult;
        }
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#getContentType(int)
     */
    @Override
    public String getContentType(int offset) {
        String superResult = super.getContentType(offset);
        GenericLanguagePartitioner handler = getChildHandler(superResult);
        if (handler != null) {
            return handler.getContentType(offset);
        } else {
            return superResult;
        }
    }
}
