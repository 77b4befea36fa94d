package com.adobe.flexbuilder.mxmlmodel;

/**
 * Represents an unrecognized tag that is not a component instance.
 * 
 * There may be further progress towards differentiating between special tags
 * like <mx:Binding> and general, design-mode uneditable stuff like <mx:Xyz/>.
 * Maybe you don't care about that at this level of the architecture.
 * 
 */
public interface IOtherTag extends IMXMLItem
{

}
