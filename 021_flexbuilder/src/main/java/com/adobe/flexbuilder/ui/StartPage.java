package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.editors.derived.ui.startpage.IStartPage;
import com.adobe.flexbuilder.editors.derived.ui.startpage.StartPageLocationListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.browser.WebBrowserEditor;

public class StartPage extends WebBrowserEditor implements IStartPage
{   
    /**
     * The unique editor identifier
     */
    public static final String EDITOR_ID = "com.adobe.flexbuilder.ui.StartPage";
    
    
    /**
     * Constructor
     */
    public StartPage()
    {
        super();
    }
    
    
    /* Registers the start page location listener on the browser. */
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        // The listener is added after super.createPartControl, because webBrowser is only usable
        // once the parent has built it.
        webBrowser.getBrowser().addLocationListener(new StartPageLocationListener(this));
    }
    
    
    /**
     * Open a URL in the editor
     */
    public void openUrl(String url)
    {
        // These calls go straight to the browser widget, so they must only run after
        // createPartControl.
        webBrowser.getBrowser().setUrl(url);
    }
    
    
    /**
     * Navigate back.
     */
    public void back()
    {
        webBrowser.getBrowser().back();
    }
    
    
    /**
     * Navigate forward.
     */
    public void forward()
    {
        webBrowser.getBrowser().forward();
    }
    
}
