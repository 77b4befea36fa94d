package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.ui.dialogs.MessageDialogWithToggle;
import com.adobe.flexbuilder.util.LocalizationUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Downloads a localized version of the help .zip file, if needed. The zip file 
 * is stored in the locale-specific ($nl$) folder of the help plugin.
 * 
 * If a local doc.zip file is not found, a dialog is shown to the user asking whether 
 * it should be downloaded. The download is unpacked into the same folder
 * where the local help doc.zip would be located.
 */
public class LocalizedHelpDownloader 
{
	private static final String	HELP_PLUGIN = "com.adobe.flexbuilder.help";

	private static final String	DOC_FILE_NAME = "doc.zip";

	private static final String	HELP_LOCALE_BUNDLE = "$nl$/";

	private static final String DOWNLOAD_PREFERENCE_KEY = "UIPlugin.DownloadLocalizedHelp";

	// The setting (system property) that names the help download's address.
	private static final String HELP_URL_PROPERTY = "com.adobe.flexbuilder.help.url";

	private static final String HELP_URL = "http://www.adobe.com/go/fb_eclipse_help";

	// Bundle object for the Help plugin
	private final Bundle helpPlugin;

	// The path to the locale-specific doc.zip file for the current language.
	private String localDocFilePath;

	private String docFolderPath;

	private String tempZipPath;
	
	/**
	 * Class used for holding state across async runnable/main thread.
	 */
	class Holder
	{
		// Should the download be retried?
		boolean retry;
	}
	
	public LocalizedHelpDownloader ()
	{
		super ();
		this.helpPlugin = Platform.getBundle(HELP_PLUGIN);

		try
		{
			// The path to the doc.zip file is: [helpPluginFolder]/$nl$/doc.zip
			URL helpUrl = FileLocator.find(helpPlugin,
					new Path(HELP_LOCALE_BUNDLE), null);

			// Without a $nl$ folder localDocFilePath stays null, and downloadHelp then does
			// nothing.
			if (helpUrl != null)
			{
				// toFileURL gives a file-system path even when the help bundle is packaged as a
				// jar.
				URL fileUrl = FileLocator.toFileURL(helpUrl);
				localDocFilePath = new Path(fileUrl.getPath())
						.append(DOC_FILE_NAME).toOSString();
			}
		}
		catch (IOException e)
		{
			UIPlugin.getDefault().getLog().log( new Status(IStatus.ERROR, UIPlugin.getDefault().getBundle().getSymbolicName(),
	                1, e.getLocalizedMessage(), e) );
		}
	}
		
	/**
	 * Closes both streams, including the caller's output stream.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out)throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;

		// Ends only at -1, when the stream is exhausted.
		while((len = in.read(buffer)) >= 0)
		{
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}
	
	public void downloadHelp()
	{		
		if (localDocFilePath != null)
		{
			File docFile = new File(localDocFilePath);

			// If no localized help has been found, try to download it from the URL.
			if ( !docFile.exists())
			{
				// Stripping the file name keeps the trailing separator that resolveEntryFile
				// depends on.
				docFolderPath = localDocFilePath.replace(DOC_FILE_NAME, "");
				tempZipPath = localDocFilePath.replace(DOC_FILE_NAME, "temp.zip");
				
				// Here we should ask the user for a confirmation to download the
				// files.
				boolean downloadConfirmed = showMessageDialog();
				
				// The download runs in a Job so the UI thread is not blocked during the transfer.
				if (downloadConfirmed)
				{
					// Use a job to download the help data
					Job job = new Job(Messages.getString("LocalizedHelpDownloader.DownloadJobName")) //$NON-NLS-1$
					{
						protected IStatus run(IProgressMonitor monitor)
						{
							boolean canceled = false;
							boolean errorOccured = false;
												
						    // Create an instance of HttpClient.
							
			                HttpClient client = new HttpClient();
			                
			                GetMethod method = new GetMethod(getDownloadURL());
							
			                // Provide a custom retry handler.
			                client.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, 
			                		new DefaultHttpMethodRetryHandler());
							
			                // Socket read timeout of 30 seconds.
			                client.getParams().setSoTimeout(30 * 1000);
			                
							FileOutputStream writeStream = null ;
							InputStream readStream = null;		
							Holder holder = new Holder();
							
							do
							{
								try
								{
									client.executeMethod(method);
									
									// Each attempt reopens the temp file, overwriting any partial
									// data from a failed attempt.
									writeStream = new FileOutputStream(LocalizedHelpDownloader.this.tempZipPath);
									// An unknown length comes back as -1, which beginTask treats
									// as IProgressMonitor.UNKNOWN.
									int maxCount =(int) method.getResponseContentLength();									
									monitor.beginTask(Messages.getString("LocalizedHelpDownloader.ProgressMessage"), maxCount);
									
									readStream = method.getResponseBodyAsStream();
									
									int readBytes = 0;
									byte[] buf = new byte[1024];
									while ((readBytes = readStream.read(buf)) != -1)
									{
										// update status
										if (monitor.isCanceled())
										{
											canceled = true;
											// Leaves only the read loop. The do-while then ends
											// because retry is false, and the finally deletes the
											// partial file.
											break;
											
										}
										writeStream.write(buf, 0, readBytes);							
										monitor.worked(readBytes);
									}
									
									monitor.done();
									// Clears a retry set by an earlier failed attempt, so a
									// successful retry ends the loop.
									holder.retry = false;
									errorOccured = false;
								}
								catch(Exception exc) 
								{
									// Has the user canceled the job
									if (monitor.isCanceled())
									{
										canceled = true;
										break;
									}
									else
									{
										errorOccured = true;
										Display.getDefault().syncExec(	new Runnable()
										{
											public void run()
											{
												// syncExec blocks this job thread until the user
												// answers. The Runnable cannot assign a local, so
												// the answer goes through the holder.
												holder.retry = MessageDialog.openConfirm(
													Display.getCurrent().getActiveShell(),
													Messages.getString("LocalizedHelpDownloader.FailedDownloadTitle"),
													Messages.getString("LocalizedHelpDownloader.FailedDownloadMessage"));
											}
										});
																	
										UIPlugin.getDefault().getLog().log( new Status(IStatus.ERROR, UIPlugin.getDefault().getBundle().getSymbolicName(),
												1, exc.getLocalizedMessage(), exc) );
									}
								}
								finally
								{
									close (readStream);
									close (writeStream);									
									monitor.done();
									method.releaseConnection();
																		
									// Also reached after both breaks. Cancel, error or pending
									// retry discards the temp file, and only a clean pass unzips
									// it.
									if (canceled || holder.retry || errorOccured)
									{
										deleteHelpFile();
									}
									else
									{
										unZipHelp();
									}
								}
								
							}
							while(holder.retry);		
							// A failure the user chose not to retry still returns OK, since it was
							// already shown and logged.
							return canceled ? Status.CANCEL_STATUS : Status.OK_STATUS;
						}
					};
					job.schedule();
				}
			}
		}
		
	}

	public void unZipHelp() 
	{
		try
		{
			ZipFile zipFile = new ZipFile(tempZipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			
			while(entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				
				if(entry.isDirectory())
				{
					// Assume directories are stored parents first then children.
					resolveEntryFile(entry.getName()).mkdir();
					continue;
				}
				
				File entryFile = resolveEntryFile(entry.getName());
				String fileName =  entryFile.getPath();
				Path  path = new Path (fileName);
				// Covers archives whose entries have no separate directory entries.
				File parentFile = path.toFile().getParentFile();
				if(parentFile != null && !parentFile.exists())
					parentFile.mkdirs();
				copyInputStream(	zipFile.getInputStream(entry),
						new BufferedOutputStream(new FileOutputStream(entryFile)));
			}
			
			zipFile.close();
			// The temp zip is removed only after every entry was extracted. An IOException leaves
			// it in place.
			File zipToDelete = new File (tempZipPath);
			if (zipToDelete.exists())
			{
				zipToDelete.delete();
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	/*
	 * Resolves a zip entry name against the doc folder, keeping it inside that folder.
	 */
	private File resolveEntryFile(String entryName) throws IOException
	{
		File base = new File(docFolderPath).getCanonicalFile();
		// Both paths are canonical, and Path.startsWith compares whole name elements, so an entry
		// containing ".." or one resolving to a sibling like "doc2" throws. The throw is caught in
		// unZipHelp and stops extraction of the remaining entries.
		File target = new File(docFolderPath + entryName).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()))
		{
			throw new IOException("Zip entry is outside of the target folder: " + entryName);
		}
		return target;
	}
	
	/**
	 * Removes doc.zip as well as the temp zip, if either exists.
	 */
	private void deleteHelpFile()
	{
		File docFile = new File(localDocFilePath);
		if (docFile.exists())
		{
			boolean success = docFile.delete();
			if (success)
			{
				System.out.println("Help File Deleted");
			}
			else
			{
				System.out.println("Help File Could NOT Be Deleted");
			}
		}
		
		File zipToDelete = new File (tempZipPath);
		if (zipToDelete.exists())
		{
			zipToDelete.delete();
		}
	}
	
	private String getDownloadURL()
	{
		// The system property, when set, replaces the default address.
		return LocalizationUtil.localizeGoURL(System.getProperty(HELP_URL_PROPERTY, HELP_URL));
	}
	
	/*
	 * Closes the given output stream.
	 */
	private static void close(OutputStream os) 
	{
		if (os != null) 
		{
			try {
				os.close();
			} catch (IOException e1) {
				// Ignoring
			}
		}
	}
	
	
	/*
	 * Closes the given input stream.
	 */
	private static void close(InputStream is) 
	{
		if (is != null) 
		{
			try {
				is.close();
			} catch (IOException e1) {
				// Ignoring
			}
		}
	}
	
	/**
	 * Must run on the UI thread, because Display.getCurrent() is null elsewhere. Button index 1 is
	 * Yes and is the default.
	 */
	private boolean showMessageDialog()
	{		
		final String title = Messages.getString("LocalizedHelpDownloader.MessageBoxTitle");
		final String msg = Messages.getString("LocalizedHelpDownloader.Message");		
		final String toggleName = Messages.getString("LocalizedHelpDownloader.DoNotShowAgainMessage");
		
		final MessageDialogWithToggle dialog = new MessageDialogWithToggle (
				Display.getCurrent().getActiveShell(),
				title,
				null,
				msg,
				null,
				null,
				MessageDialog.INFORMATION,
				new String[] {IDialogConstants.NO_LABEL,IDialogConstants.YES_LABEL},
				1,
				toggleName,
				false);
		
		dialog.open();
		// The toggle only stores the preference; this class never reads it.
		if( dialog.getToggleState() )
			UIPlugin.getDefault().getPreferenceStore().setValue( DOWNLOAD_PREFERENCE_KEY, true );
		
		return dialog.getReturnCode() == IDialogConstants.YES_ID ; 
	}
}
