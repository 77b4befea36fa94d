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

/**
 * FB SplashHandler.<br>
 * 
 * <p>
 * Show progress of plugin bundle start-up in the splash screen message area.
 * <b>Control SWT access from the UI thread.</b>
 * </p>
 */
public class SplashHandler extends AbstractSplashHandler
{

	private static final String FB_SPLASH_CURRENT = "splash.png"; //$NON-NLS-1$
	
	private static final String FB_SPLASH_STANDARD = "/assets/fb_splash_standard.png"; //$NON-NLS-1$
	
	private static final String FB_SPLASH_PREMIUM = "/assets/fb_splash_premium.png"; //$NON-NLS-1$
	
	private static final int FONT_SIZE_OS_WIN32 = 8;
	private static final int FONT_SIZE_OS_MACOSX = 9;
	
	private static final String FONT_FACE_OS_WIN32 = "Tahoma"; //$NON-NLS-1$
	private static final String FONT_FACE_OS_MACOSX = "Lucida Grande"; //$NON-NLS-1$
	
	
	private static final String IS_STANDARD_FILE = "isStandard.xml"; //$NON-NLS-1$
	private static final String STANDARD_WIN_PATH = "\\Application Data\\Adobe\\Flash Builder\\"; //$NON-NLS-1$
	private static final String STANDARD_MAC_PATH = "/Library/Application Support/Adobe/Flash Builder/"; //$NON-NLS-1$

	private Image					m_splashImage;

	/**
	 * Parent shell, disposed together with the handler.
	 */
	protected Shell					m_dummyParent;

	/**
	 * Progress monitor that shows sub-task names in the splash message area.
	 */
	private class MessageProgressMonitor extends NullProgressMonitor
	{
		/**
		 * Show the sub-task name in the message label.
		 */
		public void subTask( final String name )
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					m_messageLabel.setText(name);
				}
			};

			updateUI(r);
		}
	}

	/**
	 * Color settings.
	 */
	private Color			m_copyrightColor;

	/**
	 * Font settings.
	 */
	private Font			m_font;

	/**
	 * Message progress monitor instance.
	 */
	private IProgressMonitor m_progressMonitor;

	/**
	 * Message label.
	 */
	private Label			m_messageLabel;

	/**
	 * Color settings.
	 */
	private Color			m_messageColor;

	/**
	 * Used to check whether dispose() is called.
	 */
	private Shell			m_originalSplash;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.splash.AbstractSplashHandler#init(org.eclipse.swt.widgets.Shell)
	 */
	public void init( final Shell splash )
	{
		super.init(splash);
		
		boolean isMac = "macosx".equals(Platform.getOS()); //$NON-NLS-1$
		
		m_originalSplash = splash;

		try
		{				
			initFont();
			
			String tempFolder 	= "";  //$NON-NLS-1$
			
			IPath state = FlexBuilderApplicationPlugin.getDefault().getStateLocation();
			IPath currentFile = state.append(new Path(FB_SPLASH_CURRENT));
			File urlCurrentFile = currentFile.toFile();
			
			URL url = null;
			
			// A cached splash.png in the state location, written by updateSplashScreen, takes
			// precedence over the install-folder image.
			if(urlCurrentFile.exists())
			{
				url = currentFile.makeAbsolute().toFile().toURL();				
			}
			else
			{
				// no cached splash yet, use the premium image from the install folder
				{
					tempFolder = getFlashBuilderInstallFolder();
				}
				File trialSplash = new File(tempFolder + FB_SPLASH_PREMIUM);
				url = trialSplash.toURI().toURL();
			}
	
			// Any IOException from opening the image skips label creation entirely and is only
			// logged.
			m_splashImage = new Image(Display.getCurrent(), url.openStream());
			
			if(!isMac)
			{
				// adapt it for transparency
				SharedImages.adaptForTransparentImage(splash, m_splashImage);
			}
		
			/*
			 * On the Mac the splash image is painted as the background of a
			 * separate composite that covers the whole splash shell.
			 */			
			
			Composite parent = splash;
			if(isMac)
			{
				// On the Mac the labels go on this composite so they paint over the background
				// image; INHERIT_FORCE gives them the image as their background.
				parent = new Composite(splash, Window.getDefaultOrientation());
				parent.setBackgroundMode(SWT.INHERIT_FORCE);
				parent.setBackgroundImage(m_splashImage);
				Point size = splash.getShell().getSize();
				parent.setBounds(new Rectangle(
						0,
						0,							
						size.x,
						size.y));					
			}		
			
			// Create the message and copyright labels.
			initMessageLabel(parent);
			initCopyrightLabel(parent);
			
			if(isMac)
			{
				// Creates the monitor up front on the Mac; elsewhere it is created lazily on first
				// request.
				getBundleProgressMonitor();				
			}
			else
			{  // non-Mac code
				Method closeMethod = null;
				Object resultSplash = null;
				
				String javaVersion = System.getProperty("java.version"); //$NON-NLS-1$
				// java.awt.SplashScreen is looked up by reflection so the code still loads on
				// runtimes without that class; any reflective failure just skips closing the AWT
				// splash.
				if(javaVersion.startsWith("1.6")) //$NON-NLS-1$
				{
					try
					{
						Class clazz = Class.forName("java.awt.SplashScreen"); //$NON-NLS-1$
						Method getSplashMethod = clazz.getMethod("getSplashScreen"); //$NON-NLS-1$
		
						resultSplash = getSplashMethod.invoke(null, null);		
						if(resultSplash != null)
						{
							Method boundsMethod = clazz.getMethod("getBounds"); //$NON-NLS-1$
							java.awt.Rectangle rect = (java.awt.Rectangle) boundsMethod.invoke(resultSplash, null);
							// Places the SWT splash exactly over the AWT launcher splash it
							// replaces.
							splash.setLocation(rect.x, rect.y);
		
							closeMethod = clazz.getMethod("close"); //$NON-NLS-1$
						}
					}
					catch(ClassNotFoundException exc)
					{
						// suppress java 1.6 features		
					}
					catch (SecurityException exc)
					{
						// suppress java 1.6 features																
					}
					catch (NoSuchMethodException exc)
					{
						// suppress java 1.6 features									
					}
					catch (IllegalArgumentException exc)
					{
						// suppress java 1.6 features									
					}
					catch (IllegalAccessException exc)
					{
						// suppress java 1.6 features											
					}
					catch (InvocationTargetException exc)
					{
						// suppress java 1.6 features											
					}
				}
		
				// The SWT splash is opened before the AWT splash is closed, so the screen is not
				// left without a splash between the two.
				splash.open();
		
				if((closeMethod != null) && (resultSplash != null))
				{
					try
					{
						closeMethod.invoke(resultSplash, null);
					}
					catch (IllegalArgumentException exc)
					{
						// suppress java 1.6 features										
					}
					catch (IllegalAccessException exc)
					{
						// suppress java 1.6 features											
					}
					catch (InvocationTargetException exc)
					{
						// suppress java 1.6 features											
					}
				}
				
			} // end non-Mac code
		}
		catch (IOException ex)
		{
			FlexBuilderApplicationPlugin.log(
					"Error occured trying to load splash image", ex); //$NON-NLS-1$
		}
	}
	
	private static String getFlashBuilderInstallFolder() throws IOException {
			String result = ""; //$NON-NLS-1$
			Bundle standaloneBundle = FlexBuilderApplicationPlugin.getDefault().getBundle();
			URL standalonePluginLocation = standaloneBundle.getEntry("/"); //$NON-NLS-1$
			Path path = new Path(FileLocator.toFileURL(
					standalonePluginLocation).getPath());
			// Drops the last three segments of the plug-in folder path to reach the install
			// folder.
			IPath flashBuilderInstall = path.removeLastSegments(3);
			result = flashBuilderInstall.toOSString();
			return result;
	}
	
	/**
	 * Initialize text color and font.
	 */
	private void initFont()
	{
		// Initialize copyright text color.
		m_copyrightColor = new Color(Display.getCurrent(), new RGB(17, 17, 17));

		// Initialize font.
		String fontFace = null;
		// Default size for platforms that are neither Mac nor Windows; those leave fontFace null
		// and use the JFace fallback below.
		int fontSize = FONT_SIZE_OS_MACOSX;
		
		if(Platform.getOS().equals("macosx"))     //$NON-NLS-1$
		{
			fontFace = FONT_FACE_OS_MACOSX;
			fontSize = FONT_SIZE_OS_MACOSX;
		}
		else if(Platform.getOS().equals(Platform.OS_WIN32))
		{
			fontFace = FONT_FACE_OS_WIN32;
			fontSize = FONT_SIZE_OS_WIN32;
		}
				
		if(fontFace != null)
		{
			try
			{
				m_font = new Font(Display.getCurrent(), fontFace, fontSize, SWT.NORMAL);
			}
			catch (SWTError swtExc)
			{
				m_font = null;					
			}
		}
		
		if(m_font == null)
		{  // fall back to the JFace text font, but change its size
			m_font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
			FontData[] fontDatas = m_font.getFontData();
			for (int i = 0; i < fontDatas.length; i++)
			{
				// Every FontData entry gets height 9 so the fallback matches the Mac size even
				// when the JFace text font has several entries.
				fontDatas[i].setHeight(9);						
			}
			// own copy with the new size; the shared JFace font must not be disposed
			m_font = new Font(Display.getCurrent(), fontDatas);
		}
		
	}

	/**
	 * Setting the splash message text.
	 * 
	 * @param parent
	 *            The parent composite.
	 */
	private void initMessageLabel( Composite parent )
	{
		m_messageColor = new Color(Display.getCurrent(), new RGB(238, 235, 236));

		// Create FULL message text.
		m_messageLabel = new Label(parent, SWT.NONE);
		m_messageLabel.setForeground(m_messageColor);
		m_messageLabel.setBounds(new Rectangle(133, 135, 271, 15));
		m_messageLabel.setFont(m_font);
	}

	/**
	 * Setting the copyright text in the splash.
	 * 
	 * @param parent
	 *            The parent composite.
	 */
	private void initCopyrightLabel( Composite parent )
	{
		// Replaces the color set in initFont() without disposing it; only this one is disposed in
		// dispose().
		m_copyrightColor = new Color(Display.getCurrent(), new RGB(101, 90, 90));

		// Create copyright label.
		Label copyrightLabel = new Label(parent, SWT.WRAP);
		copyrightLabel.setText(Messages.getString("SplashHandler.COPYRIGHT")); //$NON-NLS-1$

		copyrightLabel.setForeground(m_copyrightColor);
		copyrightLabel.setBounds(new Rectangle(133, 161, 271, 52));
		copyrightLabel.setFont(m_font);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.splash.BasicSplashHandler#getSplash()
	 */
	public Shell getSplash()
	{
		// Only Mac with a non-Carbon windowing system uses the inherited splash shell; every other
		// case builds its own hidden shell.
		if("macosx".equals(Platform.getOS()) && !"carbon".equals(Platform.getWS())) //$NON-NLS-1$ //$NON-NLS-2$
			return super.getSplash();

		final Shell[] splashes = new Shell[1];
		// The shell must be created on the display thread, so syncExec is used and the result is
		// handed back through a one-element array.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				Shell splash = new Shell(262152);							

				// Zero size and hidden until init() positions and opens it.
				splash.setSize(0, 0);
				splash.setVisible(false);
						
				splashes[0] = splash;
			}
		});

		return splashes[0];
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.splash.AbstractSplashHandler#dispose()
	 */
	public void dispose()
	{
		// Fields are cleared after super.dispose() so later progress updates see a null splash and
		// return early.
		super.dispose();
		m_originalSplash = null;

		// Dispose parent shell.
		if(m_dummyParent != null)
		{
			m_dummyParent.dispose();
			m_dummyParent = null;
		}

		if(m_splashImage != null)
		{
			m_splashImage.dispose();
			m_splashImage = null;
		}

		if(m_copyrightColor != null)
		{
			m_copyrightColor.dispose();
			m_copyrightColor = null;
		}

		if(m_messageColor != null)
		{
			m_messageColor.dispose();
			m_messageColor = null;
		}

		if(m_font != null)
		{
			m_font.dispose();
			m_font = null;
		}
	}

	/**
	 * Get bundle progress monitor.
	 * 
	 * @return BundleProgressMonitor
	 */
	public IProgressMonitor getBundleProgressMonitor()
	{
		if(m_progressMonitor == null)
			m_progressMonitor = new MessageProgressMonitor();

		return m_progressMonitor;
	}

	/**
	 * Update UI.
	 * 
	 * @param r
	 *            {@link Runnable}
	 */
	private void updateUI( final Runnable r )
	{
		// Updates that arrive after dispose() cleared m_originalSplash, or after the shell was
		// disposed, are dropped.
		if((m_originalSplash == null) || m_originalSplash.isDisposed())
			return;

		final Display display = m_originalSplash.getDisplay();

		// SWT widgets may only be touched on the display thread; other threads queue the update
		// asynchronously and do not wait for it.
		if(Thread.currentThread() == display.getThread())
		{
			r.run();
		}
		else
		{
			Runnable startupRunnable = new Runnable()
			{
				public void run()
				{
					try
					{
						// Errors from a queued update are suppressed so a late label update cannot
						// break the UI thread during start-up.
						r.run();
					}
					catch (Throwable localThrowable)
					{
						// suppress
					}
				}
			};

			display.asyncExec(startupRunnable);
		}
	}
	
	public static void updateSplashScreen()
	{
		try
		{			
			// Make sure there is a splash.png in the plug-in state location
			IPath state = FlexBuilderApplicationPlugin.getDefault().getStateLocation();
			IPath currentFile = state.append(new Path(FB_SPLASH_CURRENT));
			File urlCurrent = null;
			File urlFallback = null;
			
			String flashBuilderInstallFolder = getFlashBuilderInstallFolder();
			File trialSplash = new File(flashBuilderInstallFolder + FB_SPLASH_PREMIUM);
			urlFallback = trialSplash;
						
			try
			{
				
				File currentSplash = currentFile.toFile();
				if(currentSplash.exists())
				{
					// The old copy is deleted before the new one is chosen, so if both copies fail
					// no cached splash remains and init() falls back to the premium image.
					currentSplash.delete();
				}		
				
				// see if FB is pro or trial, copy the appropriate splash to the state location
				boolean isPro = ASNBridge.getDefault().isFlexBuilderProOrTrial();
				
				if(isPro)
				{
					urlCurrent = urlFallback;
				}
				else
				{
					File trialSplash2 = new File(flashBuilderInstallFolder + FB_SPLASH_STANDARD);
					urlCurrent = trialSplash2;
				}
				
				// Persist the edition marker file in the user's Flash Builder data folder.
				StringBuilder sb = new StringBuilder();
				sb.append(System.getProperty("user.home")); //$NON-NLS-1$
				// On platforms other than Windows and Mac no subfolder is appended, so the marker
				// path becomes the home path immediately followed by the file name.
				if(Platform.getOS().equals(Platform.OS_WIN32))
			    {
					sb.append(STANDARD_WIN_PATH);
			    }
			    else if(Platform.getOS().equals(Platform.OS_MACOSX))     
			    {
			    	sb.append(STANDARD_MAC_PATH);
			    }	
			  
			    String fileXMLPath = sb.toString();
				sb.append(IS_STANDARD_FILE);				
				try
				{
					File xmlFile = new File(sb.toString());
					// The marker file exists only for the standard edition; the pro or trial
					// edition removes it.
					if(isPro)
					{
						// if the marker file exists delete it						
						if(xmlFile.exists())
						{
							xmlFile.delete();
						}
					}
					else
					{
						// if doesn't exist, and we are in standard, write it out
						if(xmlFile.exists() == false)
						{
							File FBdir = new File(fileXMLPath);
							if(FBdir.exists() == false)
							{
								// Creates the Flash Builder data folder if needed; createNewFile
								// fails with an IOException if the folder still does not exist.
								FBdir.mkdirs();
							}
							xmlFile.createNewFile();
						}					
					}									
				}
				catch(IOException exc)
				{														
					FlexBuilderApplicationPlugin.log(
							"Error occured trying to persist splash info", exc); //$NON-NLS-1$
				}
				
				// SAVE TO HARD DRIVE
				try
				{					
					copy(urlCurrent, currentSplash);
				}
				catch(IOException exc)
				{
					// Retries with the premium image when the edition image could not be copied.
					copy(urlFallback, currentSplash);
				}
				
			}
			catch(IOException exc)
			{
				
			}
			
			
		}
		catch(Exception exc)
		{
			
		}
	}
	
	/**
	 * Copy failures are swallowed here, so this never throws in practice and the fallback copy in
	 * updateSplashScreen is not reached; a partial copy can leave a truncated splash.png. Streams
	 * are left open if read or write throws.
	 */
	private static void copy(File src, File dst) throws IOException 
	{
	    try 
	    {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) 
			{
			    out.write(buf, 0, len);
			}
			in.close();
			out.close();	    	
	    }
	    catch(IOException exc)
	    {
	    	// so maybe we couldn't copy the new splash, oh well just don't update it.
	    }	
	}

}
