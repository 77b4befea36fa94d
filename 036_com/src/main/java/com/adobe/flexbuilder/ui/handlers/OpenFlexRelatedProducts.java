/*
 * Command handler that opens a fixed related-products web page with the operating system's default
 * program for web addresses.
 */
package com.adobe.flexbuilder.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;

public class OpenFlexRelatedProducts extends AbstractHandler {
	
	/**
	 * Launched as is, with no localization.
	 */
	private static final String RELATED_PRODUCTS_URL = "http://www.product-site.example/products/flex/related/";

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent execExt) throws ExecutionException {
		// Program.launch returns a success flag, which is ignored here, and the command always
		// returns null.
		Program.launch(RELATED_PRODUCTS_URL);			
		return null;
	}
}
