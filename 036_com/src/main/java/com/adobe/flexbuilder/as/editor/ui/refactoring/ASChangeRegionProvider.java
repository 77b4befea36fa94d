package com.adobe.flexbuilder.as.editor.ui.refactoring;

import org.apache.flex.compiler.tree.as.IPackageNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import org.apache.flex.compiler.tree.as.IASNode;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * An IChangeRegionProvider implementation for the AS language.
 * @see IChangeRegionProvider
 */
public class ASChangeRegionProvider implements IChangeRegionProvider {

	/**
	 * Returns the region that the occurence spans.
	 *
	 * @param occurence  the occurence being annotated
	 * @param reason an int code telling which region to use
	 * @return the IRegion that the occurence spans.
	 */
	public IRegion getChangedRegion(IOccurrence occurence, int reason) {
		// Reason 1 spans the enclosing package, or else the containing definition. Reason 2 spans
		// the container. Other codes, or occurrences that are not definition-relative, use the
		// occurrence's own span.
		switch(reason){
		case 1:
		{
			// Span the enclosing package, or the containing definition if there is none
			if(occurence instanceof IDefinitionRelativeLocation){
				IDefinition definition = ((IDefinitionRelativeLocation)occurence).getContainingDefinition();
				IASNode node = null;
				// Only the ancestor lookup runs under the code model lock; the later span reads do
				// not.
				synchronized (CMFactory.getLockObject()) {
					node = definition.getNode() != null ? definition.getNode().getAncestorOfType(IPackageNode.class) : null;
				}
				// Casting to IASNode assumes every definition here is also a tree node.
				int start = 0, end = 0;
				if(node != null){
					start = node.getSpanningStart();
					end = node.getEnd();
				}
				else if(definition.getNode() == null){
					break;
				}
				else {
					start = definition.getNode().getSpanningStart();
					end = definition.getNode().getEnd();
				}
				// Length is end minus the spanning start, e.g. start 10 and end 50 give a length
				// of 40.
				return new Region(start, (end-start));
			}
			break;
		}
		case 2:
		{
			if(occurence instanceof IDefinitionRelativeLocation){
				IDefinition definition = ((IDefinitionRelativeLocation)occurence).getContainer();
				if(definition.getNode() == null){
					break;
				}
				int start = definition.getNode().getSpanningStart();
				int end = definition.getNode().getEnd();
				return new Region(start,(end - start));
			}
			break;
		}
		default:
			break;
		}
		// its just the occurence that's changed
		return new Region(occurence.getStart(), occurence.getLength());
	}

	/**
	 * Returns the valid extension for the AS source files
	 * @return as source file extension
	 */
	public String getValidFileExtension() {
		return "as";
	}
}
