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

	/**
	 * File name of the cached splash inside the plugin state location; init reads it and
	 * updateSplashScreen rewrites it.
	 */
	private static final String FB_SPLASH_CURRENT = "splash.png";

	private static final String FB_SPLASH_STANDARD = "icons/fb_splash_standard.png";

	private static final String FB_SPLASH_PREMIUM = "icons/fb_splash_premium.png";

	/**
	 * Font settings read by initFont for Windows and Mac; on any other system the JFace text font
	 * is used instead.
	 */
	private static final int FONT_SIZE_OS_WIN32 = 8;
	
	private static final int FONT_SIZE_OS_MACOSX = 9;
	
	private static final String FONT_FACE_OS_WIN32 = "Tahoma";
	
	private static final String FONT_FACE_OS_MACOSX = "Lucida Grande";
	
	/**
	 * Marker file whose presence goes with the standard edition; updateSplashScreen creates or
	 * deletes it under the user home folder.
	 */
	private static final String IS_STANDARD_FILE = "isStandard.xml";
	//path to the folder that holds the isStandard flag for the current
	//profile
	private static final String STANDARD_WIN_PATH = "\\Application Data\\Adobe\\Flash Builder\\";
	//path to the folder that holds the isStandard flag for the current
	//profile
	private static final String STANDARD_MAC_PATH = "/Library/Application Support/Adobe/Flash Builder/";

	/**
	 * Loaded in init, used as the Mac background image, and released in dispose.
	 */
	private Image m_splashImage;

	protected Shell m_dummyParent;

	private Color m_copyrightColor;

	private Font m_font;

	/**
	 * Created on first request by getBundleProgressMonitor and reused afterwards.
	 */
	private MessageProgressMonitor m_progressMonitor;

	private Label m_messageLabel;

	private Color m_messageColor;

	/**
	 * The shell passed to init; updateUI takes its display and does nothing once this is null or
	 * disposed.
	 */
	private Shell m_originalSplash;

	public SplashHandler() {

	}

	public void init(Shell splash) {
		super.init(splash);
		boolean isMac = Platform.OS_MACOSX.equals(Platform.getOS());
		m_originalSplash = splash;
		try {
			
			// Must run before the labels are built, because both labels take m_font.
			initFont();
			IPath cachedSplashPath = FlexBuilderApplicationPlugin.getDefault().getStateLocation()
			.append(new Path(FB_SPLASH_CURRENT));
			File cachedSplashFile = cachedSplashPath.toFile();
			URL fileURL = null;
			// A cached image from an earlier run takes priority; without one the premium image in
			// the bundle is used.
			if (cachedSplashFile.exists())
			{
				fileURL = cachedSplashPath.makeAbsolute().toFile().toURL();
			}
			else
			{
				Bundle bundle = FlexBuilderApplicationPlugin.getDefault().getBundle();
				fileURL = FileLocator.find(bundle, new Path(FB_SPLASH_PREMIUM), null);
			}


				m_splashImage = new Image(Display.getCurrent(), fileURL.openStream());
				if (!isMac)
				{
					SharedImages.adaptForTransparentImage(splash, m_splashImage);
				}
				Composite parent = splash;
				// On Mac the image becomes the background of a child composite covering the whole
				// shell, and INHERIT_FORCE makes the labels draw over that background.
				if (isMac) {
					parent = new Composite(splash, Window.getDefaultOrientation());
					parent.setBackgroundMode(SWT.INHERIT_FORCE);
					parent.setBackgroundImage(m_splashImage);
					Point size = splash.getShell().getSize();
					parent.setBounds(new Rectangle(0, 0, size.x, size.y));
				}
				initMessageLabel(parent);
				initCopyrightLabel(parent);
				if (isMac) {
					// The Mac path only creates the progress monitor here; the shell is not opened
					// in this method.
					getBundleProgressMonitor();
				} else {
			        Method closeMethod = null;
					Object resultSplash = null;
				    String javaVersion = System.getProperty("java.version");
				    // Only on Java 1.6 is the AWT splash looked up, through reflection; any lookup
				    // failure is swallowed and leaves closeMethod null, so the SWT splash still
				    // opens, just without moving or closing anything.
				    if (javaVersion.startsWith("1.6"))
				    {

						try
						{
							Class clazz = Class.forName("java.awt.SplashScreen");
							Method getSplashMethod = clazz.getMethod("getSplashScreen");
							// getSplashScreen returns null when no AWT splash is showing, and then
							// nothing is moved or closed.
							resultSplash = getSplashMethod.invoke(null, null);
							if (resultSplash != null)
					        {
					            Method boundsMethod = clazz.getMethod("getBounds");
            					java.awt.Rectangle splashRect = (java.awt.Rectangle) boundsMethod.invoke(resultSplash, null);
					            // Places the SWT shell exactly where the AWT splash sits.
					            splash.setLocation(splashRect.x, splashRect.y);
					        	closeMethod = clazz.getMethod("close");
					        }
					    }
					    catch (ClassNotFoundException ignore)
					    {
					    } 
					    catch (SecurityException ignore)
					    {
					    }
					    catch (NoSuchMethodException ignore)
					    {
					    }
					    catch (IllegalArgumentException ignore)
					    {
					    }
					    catch (IllegalAccessException ignore)
					    {
					    }
					    catch (InvocationTargetException ignore)
					    {
					    }
				    }
					// The SWT shell opens before the AWT splash is closed, so one of the two is
					// always on screen.
					splash.open();
					if (closeMethod != null && resultSplash != null)
					{
						try
						{
							closeMethod.invoke(resultSplash, null);
						}
						catch (IllegalArgumentException ignore)
					    {
					    }
						catch (IllegalAccessException ignore)
					    {
					    }
						catch (InvocationTargetException ignore)
					    {
					    }
					}
				}
			
		} catch (IOException e) {
			// Only an IOException, such as from reading the image, is logged; in that case the
			// labels are not built.
			FlexBuilderApplicationPlugin.log(
					"Error occured trying to load splash image", e);
		}

	}
	
	private void initFont()
	{
		m_copyrightColor = new Color(Display.getCurrent(), new RGB(17, 17, 17));

		String fontFace = null;
		// This default has no effect on other systems, because fontFace stays null there and the
		// fallback below applies.
		int fontSize = FONT_SIZE_OS_MACOSX;
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			fontFace = FONT_FACE_OS_MACOSX;
			fontSize = FONT_SIZE_OS_MACOSX;
		}
		else if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			fontFace = FONT_FACE_OS_WIN32;
			fontSize = FONT_SIZE_OS_WIN32;
		}
		if (fontFace != null) {
			try {
				m_font = new Font(Display.getCurrent(), fontFace, fontSize,
							SWT.NONE);
			} catch (SWTError swte) {
				
			}
		}
		// Reached on other systems, or when SWT cannot create the named font; it builds a 9-point
		// copy of the JFace text font.
		if (m_font == null) {
			m_font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
			FontData[] fontDatas = m_font.getFontData();
			for (int i = 0; i < fontDatas.length; i++) {
				// These FontData entries are copies, so setting 9 here does not change the registry
				// font.
				fontDatas[i].setHeight(9);
			}
			// own copy of the text font, so dispose() doesn't dispose the shared registry font
			m_font = new Font(Display.getCurrent(), fontDatas);
		}
	}

	private void initMessageLabel(Composite splash) {
		m_messageColor = new Color(Display.getCurrent(), new RGB(238, 235, 236));
		// Starts empty; MessageProgressMonitor.subTask sets its text later.
		m_messageLabel = new Label(splash, SWT.NONE);
		m_messageLabel.setForeground(m_messageColor);
		m_messageLabel.setBounds(new Rectangle(133, 135, 271, 15));
		m_messageLabel.setFont(m_font);
	}

	private void initCopyrightLabel(Composite splash) {
		m_copyrightColor = new Color(Display.getCurrent(), new RGB(101, 90, 90));
		Label copyrightLabel = new Label(splash, SWT.WRAP);
		copyrightLabel.setText(Messages.getString("SplashHandler.COPYRIGHT")); //$NON-NLS-1$
		copyrightLabel.setForeground(m_copyrightColor);
		copyrightLabel.setBounds(new Rectangle(133, 161, 271, 52));
		copyrightLabel.setFont(m_font);
	}

	public Shell getSplash() {
		// On Mac with a windowing system other than Carbon, the superclass splash is used. Every
		// other case builds a new hidden shell on the default display's thread through syncExec,
		// and passes it back in a one-slot array because the runnable cannot assign a local
		// variable.
		if (Platform.OS_MACOSX.equals(Platform.getOS())
				&& !Platform.WS_CARBON.equals(Platform.getWS())) {
			return super.getSplash();
		}

		final Shell[] splashes = new Shell[1];

		Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// invisible zero-sized shell stands in for the splash
						Shell splash = new Shell(262152);
						splash.setSize(0, 0);
						splash.setVisible(false);
						splashes[0] = splash;
					}
				});

		return splashes[0];
	}

	public void dispose() {
		super.dispose();

		// Clearing this first makes any later updateUI call return without touching the disposed
		// label.
		m_originalSplash = null;
		if (m_dummyParent != null) {
			m_dummyParent.dispose();
			m_dummyParent = null;
		}
		if (m_splashImage != null) {
			m_splashImage.dispose();
			m_splashImage = null;
		}
		if (m_copyrightColor != null) {
			m_copyrightColor.dispose();
			m_copyrightColor = null;
		}
		if (m_messageColor != null) {
			m_messageColor.dispose();
			m_messageColor = null;
		}
		if (m_font != null) {
			m_font.dispose();
			m_font = null;
		}
	}

	public IProgressMonitor getBundleProgressMonitor() {
		if (m_progressMonitor == null)
			m_progressMonitor = new MessageProgressMonitor();
		return m_progressMonitor;
	}

	private class MessageProgressMonitor extends NullProgressMonitor {
		/**
		 * Only subTask is overridden; every other progress call does nothing, as in
		 * NullProgressMonitor.
		 */
		public void subTask(final String name) {
			Runnable r = new Runnable() {
				public void run() {
					m_messageLabel.setText(name);
				}
			};
			updateUI(r);
		}
	}

	private void updateUI(final Runnable r) {
		if (m_originalSplash == null || m_originalSplash.isDisposed())
			return;
		final Display display = m_originalSplash.getDisplay();
		// On the UI thread the label is set at once. From any other thread the update is queued
		// with asyncExec, and any Throwable it throws is dropped.
		if (Thread.currentThread() == display.getThread()) {
			r.run();
			return;
		} else {
			final Runnable startupRunnable = new Runnable() {
				public void run() {
					try {
						r.run();
					} catch (Throwable e) {
					}
				}
			};
			display.asyncExec(startupRunnable);
		}
	}
	
	/**
	 * refresh the cached splash image to match the current edition
	 */
	public static void updateSplashScreen()
	{
		try
		{
			Bundle bundle = FlexBuilderApplicationPlugin.getDefault().getBundle();
			IPath cachedSplashPath = FlexBuilderApplicationPlugin.getDefault().getStateLocation()
			.append(new Path(FB_SPLASH_CURRENT));
			URL urlCurrent = null;
			// The premium image is the copy source used when copying the edition image throws.
			URL urlFallback = FileLocator.find(bundle, new Path(FB_SPLASH_PREMIUM), null);

			IPath splashFallback;
			try
			{
				// toFileURL gives a file-system URL for the bundle entry, so its path can be read
				// as a File.
				splashFallback = new Path(FileLocator.toFileURL(urlFallback).getPath());
				
				File splashFile = cachedSplashPath.toFile();
				File splashFileFallback = splashFallback.toFile();
				if (splashFile.exists())
				{
					// The old cache is removed first; if the later copy fails, init falls back to
					// the bundled premium image on the next start.
					splashFile.delete();
				}
			
				
				// Pro or trial gets the premium image and no marker file; otherwise it gets the
				// standard image and the marker file.
				boolean flexBuilderProOrTrial = ASNBridge.getDefault().isFlexBuilderProOrTrial();
				
				
				if (flexBuilderProOrTrial)
				{
					urlCurrent = FileLocator.find(bundle, new Path(FB_SPLASH_PREMIUM), null);				
				}
				else
				{
					urlCurrent = FileLocator.find(bundle, new Path(FB_SPLASH_STANDARD), null);				
				}
				//keep isStandard.xml in the fb data folder in sync
				//with the current edition
				StringBuilder standardFilePath = new StringBuilder();
				standardFilePath.append(System.getProperty("user.home"));
					
				if (Platform.getOS().equals(Platform.OS_WIN32))
				{
					standardFilePath.append(STANDARD_WIN_PATH);
				}
				else if (Platform.getOS().equals(Platform.OS_MACOSX))
				{
					standardFilePath.append(STANDARD_MAC_PATH);
				}
				// The path is user home, then the folder for the OS, then IS_STANDARD_FILE; the
				// folder part is kept separately so it can be created before the file.
				String fbDataFolder = standardFilePath.toString();
				standardFilePath.append(IS_STANDARD_FILE);
				try
				{
					File isStandardFile = new File(standardFilePath.toString());
					if (flexBuilderProOrTrial)
					{
						if (isStandardFile.exists())
						{
							isStandardFile.delete();
						}
					}
					else
					{
						if (!isStandardFile.exists())
						{
							File fbDataFile = new File(fbDataFolder);
							if (!fbDataFile.exists())
							{
								// mkdirs also creates any missing parent folders.
								fbDataFile.mkdirs();
							}
							isStandardFile.createNewFile();
						}
					}

				}
				catch (IOException ex)
				{
			
					FlexBuilderApplicationPlugin.log(
							"Error occured trying to persist splash info", ex);
	
				}
				
				IPath currentSplashPath = new Path(FileLocator.toFileURL(urlCurrent).getPath());
				
				try
				{
					File splashFile2 = currentSplashPath.toFile();
					
					// The copy becomes the splash.png that init reads on the next start.
					copy(splashFile2, splashFile);
				}
				catch (IOException ex)
				{
					copy(splashFileFallback, splashFile);
				}
			} catch (IOException e) {
				
			}
		
		}
		catch (Exception ex)
		{
			
		}
	
	}

	/**
	 * Streams the file in 1024-byte blocks and writes only the len bytes each read filled, so a
	 * short last block is not padded; an IOException inside is caught here and is not passed to
	 * the caller.
	 */
	private static void copy(File src, File dst) throws IOException
	{
		try
		{
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
	
		    // Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		}
		catch (IOException ex)
		{
			//ignore it
		}
	}
}
