package com.adobe.flexbuilder.project.compiler;

import java.io.File;

public class WebApplication
{
	protected final String webInfPath = "WEB-INF"; //$NON-NLS-1$
	protected final String flexConfigPath = "flex"; //$NON-NLS-1$
	protected final String mxmlManifestFile = "mxml-manifest.xml"; //$NON-NLS-1$
		
	protected File webAppRoot;
	protected final String flexConfigFile = "flex-config.xml"; //$NON-NLS-1$
	
	/**
	 * Lets subclasses set the root later through setWebAppRoot; until that happens the root is
	 * null.
	 */
	protected WebApplication() {}
	
	/**
	 * <p>Constructor for a WebApplication.</p> 
	 * @param webAppRoot a <code>java.io.File</code> web application base folder, mapping to a document root in a regular web application.
	 */
	public WebApplication(File webAppRoot)
	{
		this();
		
		setWebAppRoot(webAppRoot);
	}
	
	/**
	 * <p><code>getWebInfDir</code>.</p> 
	 * @return <code>java.io.File</code> The WEB-INF/ web-info folder under the web application root.
	 */
	private File getWebInfDir()
	{
		// With a null root this resolves relative to the working directory, for example WEB-INF.
		return new File(getWebAppRoot(), webInfPath);
	}
	
	/**
	 * <p><code>getFlexConfigDir</code>.</p> 
	 * @return <code>java.io.File</code> Flex configuration files folder within WEB-INF/.
	 */
	public File getFlexConfigDir()
	{	
		return new File(getWebInfDir(), flexConfigPath);
	}
	
	/**
	 * <p><code>getFlexConfigFile</code>.</p> 
	 * @return <code>java.io.File</code> flex-config.xml in the Flex configuration files folder.
	 */
	public File getFlexConfigFile()
	{
		return new File(getFlexConfigDir(), flexConfigFile);
	}
	
	/**
	 * <p><code>getFrameworksDir</code>.</p> 
	 * @return <code>java.io.File</code> Flex framework folder, the same folder as the flex configuration files folder.
	 */
	public File getFrameworksDir()
	{		
		// Framework files and config files share the one WEB-INF/flex folder, so changing
		// flexConfigPath moves both.
		return getFlexConfigDir();
	}
	
	/**
	 * <p><code>getWebAppRoot</code>.</p> 
	 * @return <code>java.io.File</code> web application base folder, mapping to a document root in a regular web application.
	 */
	public File getWebAppRoot()
	{		
		return webAppRoot;
	}
	
	/**
	 * <p><code>setWebAppRoot</code>.</p> 
	 * @param webAppRoot a <code>java.io.File</code> web application base folder, mapping to a document root in a regular web application.
	 */
	protected void setWebAppRoot(File webAppRoot)
	{		
		this.webAppRoot = webAppRoot;
	}
}
