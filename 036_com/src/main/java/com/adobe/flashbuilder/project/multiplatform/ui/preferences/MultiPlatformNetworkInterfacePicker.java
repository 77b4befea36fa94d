package com.adobe.flashbuilder.project.multiplatform.ui.preferences;

import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * MultiPlatformNetworkInterfacePicker
 * 
 * Provides a control that allows selection from a list of network interfaces
 * for use during on-device testing
 */
public class MultiPlatformNetworkInterfacePicker
{
    /**
     * Help link opened by the information link; it is passed through
     * LocalizationUtil.localizeGoURL before being turned into a URL.
     */
    public static final String GO_URL_HELP_LINK = "http://www.vendor.example/go/fb_network_debugging";

	private Group fMainGroup;
    private Link fInformationLink;
	private Combo fNetworkInterfacesCombo;
	/**
	 * Preferred interface captured at construction and kept current as the preference changes; both the initial combo selection and the
	 * change check in applyChanges compare against this snapshot.
	 */
	private NetworkInterface fInitialNetworkInterface;
    /**
     * Combo item i + 1 corresponds to entry i here, because item 0 is the automatic choice.
     */
    private NetworkInterface[] fNetworkInterfaces;
    
	public MultiPlatformNetworkInterfacePicker()
	{
		// fetch the currently selected, if any, network interface
		fInitialNetworkInterface = MultiPlatformNetworkUtils.getPreferredNetworkInterface();
	}

    public Composite createContent(Composite parent)
    {
		fMainGroup = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fMainGroup.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 20;
		fMainGroup.setLayout(layout);
		
		fMainGroup.setText(Messages.getString("MultiPlatformNetworkInterfacePicker.groupHeader"));

        // information link
        fInformationLink = new Link(fMainGroup, SWT.WRAP);
        // The width hint lets the wrapping link break lines at 450 pixels instead of growing to
        // its full text width; span 2 lets it cover both grid columns.
        data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        data.widthHint = 450;
        data.horizontalSpan = 2;
        fInformationLink.setLayoutData(data);
        fInformationLink.setText(Messages.getString("MultiPlatformNetworkInterfacePicker.informationLink"));
        // Browser or URL failures are only logged, so clicking the link never throws into the UI.
        fInformationLink.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                try
                {
                    IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                    browser.openURL(new URL(LocalizationUtil.localizeGoURL(GO_URL_HELP_LINK)));
                }
                catch (PartInitException e)
                {
                    GlobalLog.log(null, e);
                }
                catch (MalformedURLException e)
                {
                    GlobalLog.log(null, e);
                }
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) { }
        });
        
        // network interface label and control
		Label networkInterfaceLabel = new Label(fMainGroup, SWT.NONE);
		networkInterfaceLabel.setLayoutData(new GridData());
		networkInterfaceLabel.setText(Messages.getString("MultiPlatformNetworkInterfacePicker.networkInterfaceLabel"));

		fNetworkInterfacesCombo = new Combo(fMainGroup, SWT.READ_ONLY);
        fNetworkInterfacesCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // setup the combo box items, default first and all acceptable network interfaces next
        fNetworkInterfaces = MultiPlatformNetworkUtils.getAcceptableNetworkInterfaces();
        // Stays 0 (the automatic entry) when the stored interface is null or no longer among the
        // acceptable ones.
        int selectedIndex = 0;
        // One extra slot for the automatic entry, so with three interfaces the array holds four
        // items.
        String[] items = new String[fNetworkInterfaces.length + 1];
        items[0] = Messages.getString("MultiPlatformNetworkInterfacePicker.automaticLabel");
        for (int i = 0; i < fNetworkInterfaces.length; i++)
        {
        	NetworkInterface netint = fNetworkInterfaces[i];
        	// fetch the IP address for this interface that we prefer
        	InetAddress address = MultiPlatformNetworkUtils.getPreferredInetAddressForNetworkInterface(netint);
        	items[i + 1] = new String(netint.getDisplayName().concat(" (" + address.getHostAddress() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Only the first match sets the selection.
            if (selectedIndex == 0 && netint.equals(fInitialNetworkInterface))
                selectedIndex = i + 1;
        }
        fNetworkInterfacesCombo.setItems(items);
        fNetworkInterfacesCombo.select(selectedIndex);
        
        return fMainGroup;
    }

    /**
     * Writes the chosen interface to the preference store; call only after createContent has built
     * the combo.
     */
    public void applyChanges()
    {
    	// Returns -1 when nothing is selected, and that case falls through to clearing the
    	// preference like index 0.
    	int index = fNetworkInterfacesCombo.getSelectionIndex();
    	// Note, we offset the index accounting for the addition of "Default" to the list
    	if (index > 0)
    	{
    		// Combo index minus one maps back to the interface array because of the leading
    		// automatic entry.
    		NetworkInterface selected = fNetworkInterfaces[index - 1];
    		// if the user selected a new interface, then store that off as the preferred network interface
    		if (selected != null && (!selected.equals(fInitialNetworkInterface)))
    		{
    			MultiPlatformNetworkUtils.setPreferredNetworkInterface(selected.getName());
    			fInitialNetworkInterface = selected;
    		}
    	}
    	else
    	{
    		// null out the preferred interface if we're selected "Default"
    		MultiPlatformNetworkUtils.setPreferredNetworkInterface(null);
    		fInitialNetworkInterface = null;
    	}
    }

    /**
     * Clears the stored preference at once instead of waiting for applyChanges.
     */
    public void restoreDefaults()
    {
    	// clear the current preference and select "Default"
    	MultiPlatformNetworkUtils.setPreferredNetworkInterface(null);
    	fInitialNetworkInterface = null;
    	fNetworkInterfacesCombo.select(0);
    }
}
