/*
 * Extends the contributor so it can also supply the label as styled text.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import org.eclipse.jface.viewers.StyledString;

public interface IANEDataContributorWithSpecialStyle extends IANEDataContributor{
	public StyledString getStyledText(ANEContext ctx);
}
