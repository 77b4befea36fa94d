package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;

import java.util.Set;
import java.util.Vector;

/**
 * FontContextManager is used to actually manage a font
 * session. It will drive a session for a single node (in the
 * 'current' format) and translate the entry fontContexts into
 * FontContext objects which are passed to this class (input fontContext
 * stack) and retrieve the destination fontChoices resolved in the 
 * input session by the destination font system, and push them onto
 * a output fontContext stack (that is a corresponding data structure
 * to the incoming stack, and maintains the local scope inherited
 * styles for the output - which in some node scopes might be different
 * that the input style).
 * 
 *
 */
public class FontContextManager {
    
    private Set<FontMapEntry> inputFontMap;
    private IFontResolveHandler outputFontHandler;
    private FontContextStack inputFontContextStack;
    private FontContextStack outputFontContextStack;
    
    
    public FontContextManager(Set<FontMapEntry> inputFontMap, IFontResolveHandler outputFontHandler, String inDefaultInputFontFamily, String inDefaultOutputFontFamily) {
        super();
        this.inputFontMap = inputFontMap;
        this.outputFontHandler = outputFontHandler;
        this.inputFontContextStack = new FontContextStack(inDefaultInputFontFamily);
        this.outputFontContextStack = new FontContextStack(inDefaultOutputFontFamily);
    }

    
    public void pushAndProcessAttributes(IAttributeAccessor attAccessor) {
                
        pushFontAttributes(attAccessor);
        processOutputAttributes(attAccessor);
    }

    private FontContext[] expandContext(FontContext resolvedContext, boolean isDynamic) {
        assert(resolvedContext.isFullySpecified());
        
        if(isDynamic && outputFontHandler != null) {
            Set<FontContext> relatedContexts = outputFontHandler.getRelatedContexts(resolvedContext);
            return relatedContexts.toArray(new FontContext[relatedContexts.size()]);
        }
        else {
            return new FontContext[] { resolvedContext };
        }
    }


    public void pushFontAttributes(IAttributeAccessor attAccessor) {
        FontContext inContext = new FontContext();
        inContext.fontFamily = attAccessor.getAttributeValue("fontFamily");
    	// Bad family names are dropped to null, so they fall back to the inherited family instead
    	// of reaching the font resolver.
    	if (inContext.fontFamily != null && BadFontList.isBadFontFamily(inContext.fontFamily))
    		inContext.fontFamily = null;
        inContext.fontWeight = attAccessor.getAttributeValue("fontWeight");
        inContext.fontStyle = attAccessor.getAttributeValue("fontStyle");
        
        // Data-bound values cannot be known statically, so they are nulled and inherited; their
        // presence also triggers context expansion.
        boolean dynamicWeights = DataBindingUtils.hasBinding(inContext.fontWeight);
        boolean dynamicStyle = DataBindingUtils.hasBinding(inContext.fontStyle);
        
        if(dynamicWeights)
            inContext.fontWeight = null;
        if(dynamicStyle)
            inContext.fontStyle = null;
        
        inputFontContextStack.pushContext(inContext);
        // The stack fills unspecified fields from outer scopes and the default family, so the
        // result is expected to be fully specified.
        FontContext effectiveContext = inputFontContextStack.getFullFontContext();
        
        assert(effectiveContext.isFullySpecified());
        
        //context expansion is actually all the context that can be resolved for the current 
        //if the current is dynamic - used to register dynamically created styles with 
        //context that otherwise wouldn't need any changes
        FontContext[] contextExpansion = expandContext(effectiveContext, dynamicWeights || dynamicStyle);
        Vector<FontContext> outputContexts = new Vector<FontContext>();
        // The resolved effective context is always first, so firstElement() is the primary output;
        // expansions are added after it only if they resolve to something new.
        outputContexts.add(resolveContext(effectiveContext));
        
        for (FontContext fontContext : contextExpansion) {
            FontContext resolvedContext = resolveContext(fontContext);
            if (!outputContexts.contains(resolvedContext))
                outputContexts.add(resolvedContext);
        }
        
        FontContext primaryOutputContext = outputContexts.firstElement();
        
        // More than one distinct output means a binding could select other fonts, so the
        // alternatives travel with the pushed context.
        if(outputContexts.size() > 1)
            outputFontContextStack.pushContext(new DynamicFontContext(primaryOutputContext, outputContexts));
        else
            outputFontContextStack.pushContext(primaryOutputContext);
    }


    protected FontContext resolveContext(FontContext context) {
        return resolveContextUsing(context, inputFontMap, outputFontHandler);
    }
    
    protected FontContext resolveContextUsing(FontContext context, Set<FontMapEntry> inputFontMap, IFontResolveHandler outputFontHandler) {
        String embeddedPostscriptName = null;
        if(inputFontMap != null) {
            for (FontMapEntry fontEntry : inputFontMap) {
                // The first map entry that matches family, weight and style gives the embedded
                // PostScript name; it stays null if none matches.
                if(fontEntry.equals(context.toFontMapEntry())) {
                    embeddedPostscriptName = fontEntry.getPostScriptName();
                    break;
                }
            }
        }
        
        FontContext result = context;
        
        if(outputFontHandler != null) {
            FontMapEntry outputFontEntry = null;
            outputFontEntry = outputFontHandler.addFontReference(context.fontFamily, context.fontWeight, context.fontStyle, embeddedPostscriptName);
            
            // When the handler returns no entry, the input context is passed through unchanged.
            if(outputFontEntry != null)
                result = new FontContext(outputFontEntry);
        }

    	if (result.fontFamily != null && BadFontList.isBadFontFamily(result.fontFamily))
    		result.fontFamily = null;
        return result;
    }

    public void processOutputAttributes(IAttributeAccessor attAccessor) {
        FontContext topOutputContext = outputFontContextStack.getLocalFontContext(); 
        
        attAccessor.setAttributeValue("fontFamily", topOutputContext.fontFamily);
        // Bound weight and style are left for the binding to supply, while the family is always
        // written.
        if(!DataBindingUtils.hasBinding(attAccessor.getAttributeValue("fontWeight")))
            attAccessor.setAttributeValue("fontWeight", topOutputContext.fontWeight);
        if(!DataBindingUtils.hasBinding(attAccessor.getAttributeValue("fontStyle")))
            attAccessor.setAttributeValue("fontStyle", topOutputContext.fontStyle);
    }
    
    public FontContext getOutputContext() {
        return outputFontContextStack.getFullFontContext();
    }
    
    public void popAttributes() {
        // Both stacks must always be pushed and popped together; stackIsEmpty asserts that they
        // stay in step.
        inputFontContextStack.popContext();
        outputFontContextStack.popContext();
    }
    
    public boolean stackIsEmpty() {
        assert(inputFontContextStack.isEmpty() == outputFontContextStack.isEmpty());
        return inputFontContextStack.isEmpty();
    }


}
