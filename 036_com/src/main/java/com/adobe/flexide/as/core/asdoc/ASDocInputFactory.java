/*
 * Turns an ASDoc comment, or the definition found at a document offset, into an ASDocInput that
 * uses the definition's signature as its title and its icon as its leading image. After
 * setBuildFullHTML(false), the input is built from a null comment, while the title and image are
 * still set.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.resource.ImageDescriptor;

public class ASDocInputFactory implements IHTMLInputFactory {

    private boolean fBuildFull = true;
    
    public IHTMLInput build(IDefinitionComment comment) {
        ASDocInput input = new ASDocInput(fBuildFull ? comment : null);
        IDocumentableDefinition def = comment.resolveDecoratedDefinition();
        input.setTitleText(ASDefinitionLabelProvider.getDefinitionSignature(def));
        ImageDescriptor desc = ASDefinitionLabelProvider.getImageDescriptorForDefinition(def);
        if (desc != null) {
            input.setLeadingImageURL(FlexImageDatabase.getDefault().getImageURL(desc));
            // The recorded width is twice the icon's width, so a 16-pixel icon records 32.
            input.setLeadingImageWidth(desc.getImageData().width * 2);
        }
        return input;
    }

    /**
     * Returns null when no definition exists at the offset. The comment and signature are read
     * before the code model lock is taken, while building the input and reading the icon happen
     * under the lock.
     */
    public IHTMLInput build(IFlexDocument document, int offset) {

        ASDocInput input = null;
        ASDefinition definition = LookupManager.Instance().getDefinition(document, offset);
        if (definition != null) {
            IDefinitionComment comment = definition.getComment();
            String signature = definition.getSignature();
            synchronized (CMFactory.getLockObject()) {
                input = new ASDocInput(fBuildFull ? comment : null);
                ImageDescriptor desc = definition.getImageDescriptor();
                if (desc != null) {
                    input.setLeadingImageURL(FlexImageDatabase.getDefault().getImageURL(desc));
                    input.setLeadingImageWidth(desc.getImageData().width * 2);
                }
                input.setTitleText(signature);
            }
        }

        return input;
    }
    
    public void setBuildFullHTML(boolean buildFull) {
        fBuildFull = buildFull;
    }
}
