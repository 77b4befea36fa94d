/*
 * Lets a CSS completion proposal report its replacement string as its name. Every constructor
 * argument is passed unchanged to the shared Flex proposal, which holds the replacement string
 * that getName returns.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class CSSCompletionProposal extends FlexCompletionProposal {

    public CSSCompletionProposal(int triggerOffset, String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, IContextInformation contextInformation, String additionalProposalInfo) {
    
        // super constructor
        super(triggerOffset, replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString, contextInformation, additionalProposalInfo);
    }
    
    // the name of the proposal is its replacement string
    public String getName() {
        // fReplacementString is inherited from FlexCompletionProposal and is set from the
        // replacementString constructor argument.
        return fReplacementString;
    }
}
