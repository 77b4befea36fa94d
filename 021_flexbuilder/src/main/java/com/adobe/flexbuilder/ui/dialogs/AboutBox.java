package com.adobe.flexbuilder.ui.dialogs;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Simple About Box dialog
 * 
 */
public class AboutBox extends Dialog
{
	// Version shown when the installation does not report one
	private static final String DEFAULT_BUILD_NUMBER = "2.0.1"; //$NON-NLS-1$

	/**
	 * The dialog has no trim, so this fixed size is the whole visible window and matches the about
	 * image.
	 */
	private static final int ABOUT_WIDTH = 504;
	private static final int ABOUT_HEIGHT = 275;
	
	
	// Default location of the rolling credits area
	private static final int DEFAULT_CREDITS_X = 195;
	/**
	 * Fallback credits area, used when credits.xml is absent, unreadable or has no credits root.
	 */
	private static final int DEFAULT_CREDITS_Y = 210;
	private static final int DEFAULT_CREDITS_WIDTH = 300;
	private static final int DEFAULT_CREDITS_HEIGHT = 55;

	// Default location of the build number area
	private static final int DEFAULT_BUILD_X = 195;
	/**
	 * Fallback build label area; credits.xml may override each value separately through its build
	 * attributes.
	 */
	private static final int DEFAULT_BUILD_Y = 183;
	private static final int DEFAULT_BUILD_WIDTH = 150;
	private static final int DEFAULT_BUILD_HEIGHT = 25;
	
	// Default speed of rolling credits
	private static final int DEFAULT_SCROLL_DELAY = 5000; // in milliseconds
	/**
	 * Pause between one-pixel scroll steps; the delay above is a one-off wait before scrolling
	 * starts.
	 */
	private static final int DEFAULT_SCROLL_SPEED = 100;  // in milliseconds
	
	
	// Reference to the area that shows rolling credits
	private Marquee myCreditsMarquee;
	
	
	/**
	 * Constructor for a box over the active shell.
	 */
	public AboutBox()
	{
		this(Display.getCurrent().getActiveShell());
	}

	/**
	 * Constructor
	 * @param parentShell The shell which should be the parent of this dialog
	 */
	public AboutBox(Shell parentShell)
	{
		super(parentShell);
		// Without trim there is no close button, so clicking the image or credits is the only way
		// to close.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.NO_TRIM | SWT.BORDER);
	}
	
	
	/** @see Dialog#createContents(Composite) */
	protected Control createContents(Composite parent)
	{
		parent.setSize(ABOUT_WIDTH, ABOUT_HEIGHT);
		
		// Code to center About Box
		Shell shell = getShell();
		Rectangle shellBounds = shell.getBounds();
		Rectangle parentBounds;
		if (shell.getParent() == null)
			parentBounds = shell.getDisplay().getBounds();
		else
			parentBounds = shell.getParent().getBounds();
		// Centers on the parent shell, or on the whole display when there is none; for example, a
		// 1024-wide display with a 504-wide shell gives x = 260.
		shell.setLocation(parentBounds.x+
						  (parentBounds.width-shellBounds.width)/2,
						  parentBounds.y+
						  (parentBounds.height-shellBounds.height)/2);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setSize(ABOUT_WIDTH, ABOUT_HEIGHT);

		Label aboutImage = new Label(composite, SWT.NONE);
		aboutImage.setBounds(0, 0, ABOUT_WIDTH, ABOUT_HEIGHT);
		
		// Display a different image if this is the education edition
		String aboutImageID = ASNBridge.getDefault().isFlexBuilderEducationalVersion() ? 
								"about_edu" : //$NON-NLS-1$
								"about"; //$NON-NLS-1$

		// A mouse release anywhere on the image closes the dialog.
		aboutImage.setImage(UIPlugin.getDefault().getImageRegistry().get(aboutImageID));
		aboutImage.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e) {
				doClose();
			}
		});
		
		
		// Default location of the rolling credits area
		int creditsX = DEFAULT_CREDITS_X;
		int creditsY = DEFAULT_CREDITS_Y;
		int creditsWidth = DEFAULT_CREDITS_WIDTH;
		int creditsHeight = DEFAULT_CREDITS_HEIGHT;
		Rectangle creditsRect = null;
		
		String creditsText = null;
		int scrollDelay = DEFAULT_SCROLL_DELAY;
		int scrollSpeed = DEFAULT_SCROLL_SPEED;
		int buildX = DEFAULT_BUILD_X;
		int buildY = DEFAULT_BUILD_Y;
		int buildWidth = DEFAULT_BUILD_WIDTH;
		int buildHeight = DEFAULT_BUILD_HEIGHT;
		
		try
		{
			// Read location of rolling credits from XML file
			URL creditsPath =
				UIPlugin.getDefault().find(new Path("$nl$/about/credits.xml")); //$NON-NLS-1$
		        	
			// A null result means no credits file exists for any locale, so all defaults stay in
			// effect.
			if (creditsPath != null)
	            {
				InputStream credits = creditsPath.openStream();
	            DocumentBuilderFactory factory =
	                DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            
	            Document document = builder.parse(credits);
	            credits.close();
	            
	            Element root = document.getDocumentElement();
	            // Any other root element is ignored, leaving every default unchanged.
	            if (root.getTagName().equals("credits")) //$NON-NLS-1$
	            {
	            	// Populate a rectangle with cooridinates of credits area
					creditsRect = new Rectangle(
							getSafeIntAttribute(root, "x", creditsX), //$NON-NLS-1$
							getSafeIntAttribute(root, "y", creditsY), //$NON-NLS-1$
							getSafeIntAttribute(root, "width", creditsWidth), //$NON-NLS-1$
							getSafeIntAttribute(root, "height", creditsHeight)); //$NON-NLS-1$
					
					// Get the inner text, which should be the credits string
					Node child = root.getFirstChild();
					// Only a text node directly under the root is used; if the first child is
					// anything else, the credits text stays null.
					if (child != null && child.getNodeType() == Node.TEXT_NODE)
						creditsText = ((Text) child).getData();
	            		
					// Get other params
					scrollDelay = getSafeIntAttribute(root, "scrollDelay", scrollDelay); //$NON-NLS-1$
					scrollSpeed = getSafeIntAttribute(root, "scrollSpeed", scrollSpeed); //$NON-NLS-1$
					buildX = getSafeIntAttribute(root, "buildX", buildX); //$NON-NLS-1$
					buildY = getSafeIntAttribute(root, "buildY", buildY); //$NON-NLS-1$
					buildWidth = getSafeIntAttribute(root, "buildWidth", buildWidth); //$NON-NLS-1$
					buildHeight = getSafeIntAttribute(root, "buildHeight", buildHeight); //$NON-NLS-1$
	            }
	        }
		}
		catch (Exception e)
		{
			// Ignore; just skip special credit options if we can't read it
			UIPlugin.log("Couldn't find or parse credits file about/credits.xml", e); //$NON-NLS-1$
		}
		
		
		
		// Display version/build number at location specified in credits XML file
		Label buildLabel = new Label(composite, SWT.NONE);
		buildLabel.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		buildLabel.setBounds(buildX, buildY, buildWidth, buildHeight);
		// The label and marquee are siblings of the full-size image label, so they must be raised
		// above it to be visible.
		buildLabel.moveAbove(aboutImage);
		buildLabel.setText(Messages.format("AboutBox.buildNumber", //$NON-NLS-1$
				                       new Object[] {getBuildNumber()}));

		
		
		
		

		// Display rolling credits with the settings read from the XML file
		myCreditsMarquee = new Marquee(composite, creditsText, scrollDelay, scrollSpeed);
		// Without a parsed rectangle the marquee keeps its default bounds rather than the default
		// credits constants.
		if (creditsRect != null)
			myCreditsMarquee.setBounds(creditsRect);
		myCreditsMarquee.moveAbove(aboutImage);
		myCreditsMarquee.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e) {
				doClose();
			}
		});
		myCreditsMarquee.setFont(JFaceResources.getDialogFont());
		myCreditsMarquee.start();
		
		
		
		return composite;
	}
	
	
	private String getBuildNumber()
	{
		// Use the external build number, if available
		String result = DEFAULT_BUILD_NUMBER;
		String version = FlexBuilderInstallation.getFlexBuilderBuildNumber();
		if (version != null)
			result = version;
		return result;
	}
	
	
	private void doClose()
	{
		// The scroll thread is stopped before the dialog closes so it does not call syncExec on
		// widgets being disposed.
		myCreditsMarquee.stop();
		close();
	}
	
	
	/**
	 * A non-numeric attribute throws NumberFormatException, which the caller's catch turns into
	 * the remaining defaults.
	 */
	private int getSafeIntAttribute(Element root, String attrName, int defaultValue)
	{
		String value = root.getAttribute(attrName);
		if (value == null || value.equals("")) //$NON-NLS-1$
			return defaultValue;
		else
			return Integer.parseInt(value);
	}
	
	
}
