package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.model.FlexStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * This participant handles the case of natively defined methods.
 * Since their stack frame has no location information, this
 * participant simply substitutes a placeholder to display.
 */
public class FlexNativeMethodParticipant implements ISourceLookupParticipant {

	private static final Object[] EMPTY = new Object[0];

	public void init(ISourceLookupDirector director) {
	}

	/**
	 * Only a frame without a package and file name is treated as native; any other object gives an
	 * empty result so later participants run.
	 */
	public Object[] findSourceElements(Object object) throws CoreException {
		if (object instanceof FlexStackFrame) {
			FlexStackFrame frame = (FlexStackFrame)object;
			String packageAndFilename = frame.getPackageAndFilename();
			if (packageAndFilename == null) {
				return new Object[] { new NativeSourcePlaceholder() };
			}
		}
		return EMPTY;
	}

	public String getSourceName(Object object) throws CoreException {
		return null;
	}

	public void dispose() {
	}

	public void sourceContainersChanged(ISourceLookupDirector director) {
	}

}
