/*
 * Supplies a Flex stack frame's getPackageAndFilename value as the name that the inherited lookup
 * searches the source containers for; any other object yields null.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.model.FlexStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class FlexSourceLookupParticipant extends AbstractSourceLookupParticipant {

	public String getSourceName(Object object) throws CoreException {
		if (object instanceof FlexStackFrame) {
			FlexStackFrame stackFrame = (FlexStackFrame)object;
			return stackFrame.getPackageAndFilename();
		}
		return null;
	}
}
