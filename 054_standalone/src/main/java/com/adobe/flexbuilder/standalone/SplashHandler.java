package com.adobe.flexbuilder.standalone;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.ui.SharedImages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.splash.AbstractSplashHandler;
import org.osgi.framework.Bundle;

public class SplashHandler extends AbstractSplashHandler {
	private static final String FB_SPLASH_CURRENT = "splash.png"; //$NON-NLS-1$
	private static final String FB_SPLASH_STANDARD = "/assets/fb_splash_standard.png"; //$NON-NLS-1$
	private static final String FB_SPLASH_PREMIUM = "/assets/fb_splash_premium.png"; //$NON-NLS-1$	
	private static final String FB_SPLASH_DEV_STANDARD = "icons/fb_splash_standard.png"; //$NON-NLS-1$
	private static final String FB_SPLASH_DEV_PREMIUM = "icons/fb_splash_premium.png"; //$NON-NLS-1$
	
	private static final int FONT_SIZE_OS_WIN32 = 8;
    private static final int FONT_SIZE_OS_MACOSX = 9;
    
    private static final String FONT_FACE_OS_WIN32 = "Tahoma"; //$NON-NLS-1$
    private static final String FONT_FACE_OS_MACOSX = "Lucida Grande"; //$NON-NLS-1$
    
    private static final String IS_STANDARD_FILE = "isStandard.xml"; //$NON-NLS-1$
    private static final String STANDARD_WIN_PATH = "\\Application Data\\Adobe\\Flash Builder\\"; //$NON-NLS-1$
    private static final String STANDARD_MAC_PATH = "/Library/Application Support/Adobe/Flash Builder/"; //$NON-NLS-1$
  
	private Image m_splashImage;
	protected Shell m_dummyParent;
	private Color m_copyrightColor;
	private Font m_font;
	private MessageProgressMonitor m_progressMonitor;  
	private Label m_messageLabel;
	private Color m_messageColor;
	private Shell m_originalSplash;
	  
	public void init(Shell splash) {
		super.init(splash);
		
		boolean isMac = "macosx".equals(Platform.getOS()); //$NON-NLS-1$		
		
		m_originalSplash = splash;
		
		try {
			initFont();
			
			// Try to load splash image from workspace .metadata
			//
			IPath cachedSplashPath = FlexBuilderApplicationPlugin.getDefault().getStateLocation().append(new Path(FB_SPLASH_CURRENT));
			File cachedSplashFile = cachedSplashPath.toFile();
			URL fileURL = null;
			if (cachedSplashFile.exists()) {
				// A cached splash.png in the plugin state location takes priority.
				// updateSplashScreen writes that file for the next launch.
				fileURL = cachedSplashPath.makeAbsolute().toFile().toURL();
			} else {
				// If cached splash doesn't exist then try to load splash image from binaries
				// At first try loading from "assets" folder
				// This is only for installer app case and not for dev case
				String flashBuilderInstallDir = getFlashBuilderInstallFolder();
				// The installed layout is checked first. If the file is absent, the image in the
				// bundle's icons folder is used instead.
				File splashScreenImage = new File(flashBuilderInstallDir + FB_SPLASH_PREMIUM);
				if (splashScreenImage.exists()) {
					fileURL = splashScreenImage.toURI().toURL();
				} 
				// If not able to locate splash in "assets" folder then load from "icons" folder (for development case)
				else {
					Bundle bundle = FlexBuilderApplicationPlugin.getDefault().getBundle();
					fileURL = FileLocator.find(bundle, new Path(FB_SPLASH_DEV_PREMIUM), null);
				}
			}
			
			// Load splash image
			m_splashImage = new Image(Display.getCurrent(), fileURL.openStream());
		
        	// The transparency adaptation is applied only off Mac. On Mac the image becomes a
        	// composite background instead.
        	if (!isMac)
        		SharedImages.adaptForTransparentImage(splash, m_splashImage);
            
        	Composite parent = splash;
        	
            // On Mac: the image is set as background of a composite covering the main shell
            if (isMac) {
            	parent = new Composite(splash, Window.getDefaultOrientation()); 
            	// INHERIT_DEFAULT lets the child labels draw over the background image rather than
            	// over a solid fill.
            	parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
            	parent.setBackgroundImage(m_splashImage);
                // Set composite bounds to match the bounds of the main shell.
                Point size = splash.getShell().getSize(); //NOSONAR
                // The composite is sized to the whole shell so the image covers it, starting at
                // the origin 0,0.
                parent.setBounds(new Rectangle(0, 0, size.x, size.y));
            }
            
        	initMessageLabel(parent);
        	initCopyrightLabel(parent);
        	
        	if (isMac)
        	{
        		// On Mac the shell is not opened here. This only creates the monitor early so that
        		// progress messages have a target.
        		this.getBundleProgressMonitor(); 
        	}
        	else
        	{        		
        		Object resultSplash = null;
        		Method closeMethod = null;
        		String javaVersion = System.getProperty("java.version"); //$NON-NLS-1$
        		// java.awt.SplashScreen is looked up by reflection and only on 1.6 runtimes. Any
        		// failure leaves resultSplash or closeMethod null, which skips the hand-over
        		// below.
        		if (javaVersion.startsWith("1.6")) //$NON-NLS-1$
        		{
        			try
        			{
	    				Class clazz = Class.forName("java.awt.SplashScreen"); //$NON-NLS-1$
	    				Method getSplashMethod = clazz.getMethod("getSplashScreen"); //$NON-NLS-1$
	    				resultSplash = getSplashMethod.invoke(null, null);
	    				
	    				if(resultSplash != null) {
	    					// update main splash location to the java splash location
	    					Method boundsMethod = clazz.getMethod("getBounds"); //$NON-NLS-1$
	    					java.awt.Rectangle splashRect = (java.awt.Rectangle) boundsMethod.invoke(resultSplash, null);
	    					// Moves the SWT splash onto the Java splash's position so that the
	    					// swap from one to the other happens in place.
	    					splash.setLocation(splashRect.x, splashRect.y);
	    					closeMethod = clazz.getMethod("close"); //$NON-NLS-1$        					
	    				}
        			} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | 
        					IllegalArgumentException | IllegalAccessException | InvocationTargetException e) 
        			{
        			}
        		}
        		
        		// The SWT splash is opened before the Java splash is closed, so one splash is
        		// always on screen during the swap.
        		splash.open();
 
        		// close the java splash screen
        		if (closeMethod != null && resultSplash != null)
        		{
        			try
        			{
        				closeMethod.invoke(resultSplash, null);
        			}
        			catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) 
        			{ 
        			}
        		}
        	}
		} catch (IOException e) {
			// On a load failure the method returns before the labels are created and, off Mac,
			// before the shell is opened, so startup continues with no visible splash.
			FlexBuilderApplicationPlugin.log("Error occured trying to load splash image", e); //$NON-NLS-1$
			return;
		}
    }

	/**
	 * Gets the Flash Builder installation folder location
	 * This is only applicable for installer based app and not for development case.
	 * Below Flash Builder plugin bundle location is a Flash builder installation folder structure.
	 * "\eclipse\plugins\com.adobe.flexbuilder\"
	 * 
	 * @return String installation folder location
	 * @throws IOException
	 */
    private static String getFlashBuilderInstallFolder() throws IOException {
    	
    	// Find out plugin standalone's bundle
		Bundle standaloneBundle = FlexBuilderApplicationPlugin.getDefault().getBundle();
		
		URL standalonePluginLocation = standaloneBundle.getEntry("/"); //$NON-NLS-1$
		
		// get absolute path
		Path path = new Path(FileLocator.toFileURL(standalonePluginLocation).getPath());
		
		// On an installed product (Flash Builder standalone installer), code is located at 	
		// "<FB installation folder>\eclipse\plugins\com.adobe.flexbuilder\". So to get 
		// Flash Builder installation folder, remove last 3 folders i.e 'com.adobe.flexbuilder', 'plugins'
		// and 'eclipse'
		IPath flashBuilderInstallDir = path.removeLastSegments(3);
		return flashBuilderInstallDir.toOSString();		
	}

	/**
     * Initializes the Font.
     */
    private void initFont()
    {
    	this.m_copyrightColor = new Color(Display.getCurrent(), new RGB(17,17,17));
    	
        String fontFace = null;
        int fontSize = 9;
        
        if (Platform.getOS().equals("macosx")) { //$NON-NLS-1$
        	fontFace = FONT_FACE_OS_MACOSX;
            fontSize = FONT_SIZE_OS_MACOSX;
        }
        else if (Platform.getOS().equals("win32")) { //$NON-NLS-1$
        	fontFace = FONT_FACE_OS_WIN32;
            fontSize = FONT_SIZE_OS_WIN32;
        }

    	if (fontFace != null)
        {
    		try {
    			this.m_font = new Font(Display.getCurrent(), fontFace, fontSize, SWT.NORMAL);
    		} catch (SWTError x) {
    			// failed to create font
    		}
    	}
    	
    	// This fallback is reached when the OS is neither macosx nor win32, or when creating the
    	// named font threw an SWTError.
    	if (m_font == null)
    	{
            this.m_font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
            FontData[] fontDatas = this.m_font.getFontData();
    		for (int i = 0;i < fontDatas.length;i++)
    		{
    			// Only the copied FontData are changed. The registry font itself keeps its height.
    			fontDatas[i].setHeight(9);
    		}
    		// own copy of the text font, so dispose() doesn't dispose the shared registry font
    		this.m_font = new Font(Display.getCurrent(), fontDatas);
    	}
    }
    
    	/**
    	 * Initalizes and configures the message label
    	 * @param parent
    	 */
    private void initMessageLabel(Composite parent)
    {
        this.m_messageColor = new Color(Display.getCurrent(), new RGB(238,235,236));
        
        // Set label location and size
        this.m_messageLabel = new Label(parent,SWT.NONE);
        this.m_messageLabel.setForeground(this.m_messageColor);
        // Label bounds are fixed pixel positions on the splash image, here a 271 by 15 area at x
        // 133, y 180.
        this.m_messageLabel.setBounds(new Rectangle(133,180,271,15));
        this.m_messageLabel.setFont(this.m_font);
    }
       	
      /**
       * Initalizes and configures the copyright text
       * @param parent
       */
    private void initCopyrightLabel(Composite parent)
    {
        m_copyrightColor = new Color(Display.getCurrent(), new RGB(255,255,255));
    	
        Label copyrightLabel = new Label(parent,SWT.WRAP);
        copyrightLabel.setText(Messages.getString("SplashHandler.COPYRIGHT")); //$NON-NLS-1$
        copyrightLabel.setBounds(new Rectangle(40, 250, 270, 80));
        copyrightLabel.setFont(m_font);
    }   
	
	public Shell getSplash() {
        
		// The base splash is returned only on Mac with a non-carbon windowing system. Every other
		// case gets a hidden 0 by 0 shell.
		if ("macosx".equals(Platform.getOS()) && !"carbon".equals(Platform.getWS()))  //$NON-NLS-1$  //$NON-NLS-2$
		{
			return super.getSplash();
		}
		else
		{
			// return an invisible shell
	    	final Shell[] splashes = new Shell[1];
	    	// The shell must be created on the UI thread. syncExec blocks until it exists, and the
	    	// one-element array carries it out of the runnable.
	    	Display.getDefault().syncExec(new Runnable() {
	    		public void run()
	    		{
	    			Shell splash = new Shell(SWT.NO_TRIM | SWT.ON_TOP);
	    	        splash.setSize(0,0);
	                splash.setVisible(false);
	    			splashes[0] = splash;
	    		}
	    	});
	        return splashes[0];
		}
    }
		
	
	public void dispose() {
		super.dispose();
		
		m_originalSplash = null;
		
        if (m_dummyParent != null)
        {
        	m_dummyParent.dispose();
        	m_dummyParent = null;
        }
        
        if (m_splashImage != null)
        {
        	m_splashImage.dispose();
        	m_splashImage = null;
        }
        
        if (m_copyrightColor != null)
        {
        	m_copyrightColor.dispose();
        	m_copyrightColor = null;
        }
        
        if (m_messageColor != null)
        {
        	m_messageColor.dispose();
        	m_messageColor = null;
        }
        
        if (m_font != null)
        {
        	m_font.dispose();
        	m_font = null;
        }
	}
	
	public IProgressMonitor getBundleProgressMonitor() {
		if (m_progressMonitor == null)
		{
			m_progressMonitor = new MessageProgressMonitor();
		}
		return m_progressMonitor;
	}
	
	private void updateUI(Runnable runnable)
	{
		// Messages that arrive after dispose, or after the splash shell is gone, are dropped.
		if (m_originalSplash == null || m_originalSplash.isDisposed())
			return;
		
		Display display = m_originalSplash.getDisplay();
		
        // Calls made on the UI thread run immediately. Calls from other threads are queued with
        // asyncExec, so the caller never waits.
        if ( Thread.currentThread() == display.getThread() ) 
        {
        	runnable.run();
        }
        else 
        {
        	final Runnable r = runnable;
            Runnable startupRunnable = new Runnable() {
                public void run() { 
                    // Any Throwable from a message update is swallowed so that a failed label
                    // update cannot disturb startup on the UI thread.
                    try {
                        r.run();
                    } catch(Throwable e) {
                    }
                }
            };
            display.asyncExec(startupRunnable);            
        }
    }
	
	
	
    /**
     * Progress monitor whose subTask text is shown in the splash message label. All other monitor
     * calls keep the NullProgressMonitor behaviour.
     */
    private class MessageProgressMonitor extends NullProgressMonitor
    {
    	public MessageProgressMonitor()
    	{
    	}
    	
    	public void subTask(final String name)
    	{
    		Runnable r = new Runnable()
    		{
    			public void run()
    			{
    				// m_messageLabel exists only after init has created the labels.
    				m_messageLabel.setText(name);
    			}
    		};
    		
    		updateUI(r);
    	}		
    }
    
    /**
     * Replaces the cached splash.png with the standard or pro image
     * depending on the Flash Builder version.
     */
    public static void updateSplashScreen() {
		try {
			// Splash image cached in workspace .metadata
			//
			IPath cachedSplashPath = FlexBuilderApplicationPlugin.getDefault().getStateLocation().append(new Path(FB_SPLASH_CURRENT));
			File urlCurrent = null;
			File urlFallback = null;
			File fbSplashPremiumImage = null;
			File fbSplashStandardImage = null;
			String flashBuilderInstallFolder = getFlashBuilderInstallFolder();			
			Bundle bundle = FlexBuilderApplicationPlugin.getDefault().getBundle();
			
			//This is more towards the installer case, for dev case these files won't exist
			fbSplashPremiumImage = new File(flashBuilderInstallFolder + FB_SPLASH_PREMIUM);
			fbSplashStandardImage = new File(flashBuilderInstallFolder + FB_SPLASH_STANDARD);
			
			// if not in installation folder, it is most likely development case
			if (!fbSplashPremiumImage.exists()) {
				// check in "icons" folder (for development case)
				URL premiumURL = FileLocator.find(bundle, new Path(FB_SPLASH_DEV_PREMIUM), null);				
				fbSplashPremiumImage = getFileFromURL(premiumURL);
				URL standardURL = FileLocator.find(bundle, new Path(FB_SPLASH_DEV_STANDARD), null);
				fbSplashStandardImage = getFileFromURL(standardURL);
			} 
			
			urlFallback = fbSplashPremiumImage;

			File splashFile = null;
			try {
				splashFile = cachedSplashPath.toFile();
				if (splashFile.exists()) {
					// The cached image is removed first so a stale edition image is not kept. The
					// copy below writes the new one, which init reads on the next launch.
					splashFile.delete();
				}

				// Pro or trial selects the premium image. Any other result selects the standard
				// image.
				boolean flexBuilderProOrTrial = ASNBridge.getDefault().isFlexBuilderProOrTrial();

				if (flexBuilderProOrTrial)
					urlCurrent = urlFallback;
				else
					urlCurrent = fbSplashStandardImage;

				StringBuilder standardFilePath = new StringBuilder();
				// On operating systems other than win32 and macosx, no folder is appended, and the
				// marker file goes directly under user.home.
				standardFilePath.append(System.getProperty("user.home"));  //$NON-NLS-1$

				if (Platform.getOS().equals("win32")) { //$NON-NLS-1$
					standardFilePath.append(STANDARD_WIN_PATH);
				} else if (Platform.getOS().equals("macosx")) { //$NON-NLS-1$
					standardFilePath.append(STANDARD_MAC_PATH);
				}

				String fbDataFolder = standardFilePath.toString();
				standardFilePath.append(IS_STANDARD_FILE);

				// Save standard/pro info in FB AppData
				File isStandardFile = null;
				try {
					isStandardFile = new File(standardFilePath.toString());
					// The presence of isStandard.xml records the standard edition. Pro or trial
					// removes the file.
					if (flexBuilderProOrTrial) {
						// If PRO and standard file exists in AppData then delete it
						if (isStandardFile.exists()) {
							isStandardFile.delete();
						}
					} else {
						// If STANDARD, create standard file in AppData folder 
						if (!isStandardFile.exists()) {
							File fbDataFile = new File(fbDataFolder);
							if (!fbDataFile.exists()) {
								// create directory
								fbDataFile.mkdirs();
							}
							isStandardFile.createNewFile();
						}
					}
				} catch (IOException ex) {
					FlexBuilderApplicationPlugin.log("Error occured trying to persist splash info", ex); //$NON-NLS-1$
				}


				try {
					copy(urlCurrent, splashFile);
				} catch (IOException e) {
					// The premium image serves as the fallback source when copying the selected
					// image throws.
					copy(urlFallback, splashFile);
				}
			} catch (IOException e1) {
			}
		} catch (Exception e) { //NOSONAR
		}
    }

	private static File getFileFromURL(URL fileURL) throws IOException {
		// A null URL, such as a resource that was not found, yields null rather than a File.
		File fbSplashPremiumImage = null;
		if (fileURL != null) {
			String path = FileLocator.resolve(fileURL).toExternalForm();
			String preSearch = "file:/"; //$NON-NLS-1$
			if (Platform.getOS().equals("win32")) { //$NON-NLS-1$
				// Worked example: on win32, file:/C:/fb/x.png becomes C:/fb/x.png. Elsewhere,
				// file:/home/x.png becomes /home/x.png.
				path = path.replaceFirst(preSearch, ""); //$NON-NLS-1$
			} else {
				path = path.replaceFirst(preSearch, "/"); //$NON-NLS-1$
			}
			fbSplashPremiumImage = new File(path);
		}
		return fbSplashPremiumImage;
	}
    
    private static void copy(File src, File dst) throws IOException {
       	try {
           	InputStream in = new FileInputStream(src);
           	OutputStream out = new FileOutputStream(dst);
           
           	byte[] buf = new byte[1024];
           	int len;
           	// read returns -1 at end of stream. Copying continues while bytes are read, in chunks
           	// of up to 1024.
           	while ((len = in.read(buf)) > 0){
           		out.write(buf, 0, len);
           	}
           	in.close();
           	out.close();
       	} catch (IOException e) {
       	}
    }    
      
}
