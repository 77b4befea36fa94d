/*
 * Command handler that opens a fixed web address in the system's default program after passing it
 * through LocalizationUtil.localizeGoURL.
 */
package com.adobe.flexbuilder.ui.handlers;

import com.adobe.flexbuilder.util.LocalizationUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;

public class OpenOmniturePageHandler extends AbstractHandler
{
        /**
         * Base address; the localized form built at launch time is what gets opened.
         */
        private static final String OMNITURE_URL = "http://www.product-site.example/go/fb4_getomniture";

        public Object execute(ExecutionEvent event) throws ExecutionException
        {
            // just open the omniture url.
            Program.launch(LocalizationUtil.localizeGoURL(OMNITURE_URL));
            return null;
        }
}
