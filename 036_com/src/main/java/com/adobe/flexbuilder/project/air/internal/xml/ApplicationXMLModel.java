/*
 * Holds an application descriptor as editable fields backed by its DOM document. `parse` runs in
 * each constructor, loads the document into `fDocument`, and copies the id, name, filename,
 * publisher id, version number, three `initialWindow` flags, content file and icon paths into
 * fields. Callers change the fields through the setters, and `generate` writes them back into that
 * same document. Which elements `generate` writes depends on the AIR SDK version of `fProject`, so
 * the project must be set through the `IFile` constructor or `setProject` before `generate` or
 * `getRootFile` run. `getRootFile` resolves the content file against the project and then against
 * its output container.
 */
package com.adobe.flexbuilder.project.air.internal.xml;

import com.adobe.flexbuilder.project.AbstractXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloConstants;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class ApplicationXMLModel extends AbstractXMLModel implements IApplicationXMLModelWriter
{
	private String fAppId;
	private String fName;
	private String fFileName;
	/**
	 * Parsed with OSGi `Version(String)`, which throws `IllegalArgumentException` on a malformed
	 * string; that exception is not wrapped in `FileReadException`.
	 */
	private Version fVersion;
	private String fPublisherId;
	private RootContent fContent;
	private boolean fAutoOrients = false;
	private boolean fFullScreen = false;
	private boolean fVisible = false;
	private SoftKeyboardBehaviorType fSoftKeyboardBehavior = null;
	/**
	 * Read from the file only: there is no setter, and `generate` does not write icons.
	 */
	private IPath[] fIconPaths = null;
	
	// project can be null
	private IProject fProject;
	
	/**
	 * Set by `parse` and reassigned by `generate`, which creates the `application` element when it
	 * is missing.
	 */
	private Element fRootElement = null;

	public ApplicationXMLModel( IFile applicationDotXml ) throws FileReadException { 

		try {
			parse(applicationDotXml.getContents());
		} catch (CoreException e) {
			throw new FileReadException(e);
		}
		
		// The project is assigned only after parsing succeeds.
		fProject = applicationDotXml.getProject();
	}
	
	public ApplicationXMLModel( InputStream applicationDotXmlInputStream ) throws FileReadException {
		parse(applicationDotXmlInputStream);
	}
	
	/**
	 * The stream opened here is closed whether or not parsing fails, and an error on close is
	 * ignored; the model starts with no project.
	 */
	public ApplicationXMLModel( URL applicationDotXml ) throws Exception {
		
		InputStream stream = null;
		try {
			stream = applicationDotXml.openStream();
			parse(stream);
			fProject = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}
	
	@Override
	protected void parse(InputStream stream) throws FileReadException {
		// Create the dom document from the APD xml file
		DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
		
		try {
			// no external entities or external DTDs
			parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			fDocument = parser.newDocumentBuilder().parse( stream );
		} catch (SAXException e) {
			throw new FileReadException(e);
		} catch (IOException e) {
			throw new FileReadException(e);
		} catch (ParserConfigurationException e) {
			throw new FileReadException(e);
		}

		fRootElement = getSingleElement( fDocument, "application" );
		if (fRootElement != null) {
			fAppId = getValue( fRootElement, "id" );
		}

		fName = getValue( fRootElement, "name" );
		fFileName = getValue( fRootElement, "filename" );
		fPublisherId = getValue( fRootElement, "publisherID" );
		String versionStr = getValue( fRootElement, "versionNumber" );
		if (versionStr != null) {
			fVersion = new Version(versionStr);
		}
		
		Element initialWindow = getSingleElement( fDocument, "initialWindow" );
		if(initialWindow != null) {
			// `Boolean.parseBoolean` is true only for "true" in any letter case, so a missing
			// element or any other text gives false.
			fAutoOrients = getBooleanElement( initialWindow, "autoOrients" );
			fFullScreen = getBooleanElement( initialWindow, "fullScreen" );
			fVisible = getBooleanElement( initialWindow, "visible" );
	  }
		
		Element rootContentNode = getSingleElement(fDocument, "content");
		if (rootContentNode != null) {
			// Only the first `content` element in the document is read, wherever it sits.
			String file = getNodeText(rootContentNode);
			fContent = new RootContent();
			fContent.setFileName(file);
		}
		
		fIconPaths = getIcons(fDocument);
	}
	
	/**
	 * Collects the non-empty text of each child of `/application/icon` whose name starts with
	 * "image", such as `image16x16`, in document order. If the XPath evaluation fails, the
	 * exception is swallowed and the paths collected so far are returned, which is an empty array
	 * when none were found.
	 */
	private IPath[] getIcons(Document document)
	{
		List<IPath> icons = new ArrayList<IPath>();

		XPath xpath = XPathFactory.newInstance().newXPath();
		
		try
		{				
			// gets all the children of <icon> nodes which have names starting with "image"
			// in other words, <image*x*>
			NodeList iconNodes = (NodeList)xpath.evaluate(
					"/application/icon/*[starts-with(name(), 'image')]", 
					document, XPathConstants.NODESET);
			
			for(int i=0;i<iconNodes.getLength();i++)
			{
				Node iconNode = iconNodes.item(i);
				if (iconNode.getTextContent() != null)
				{
					IPath iconPath = new Path(iconNode.getTextContent());
					// Whitespace-free empty text produces an empty `Path`, which is skipped.
					if( !iconPath.isEmpty() )
						icons.add(iconPath);
				}
			}
		} 
		catch (XPathExpressionException e)
		{
		}

		return icons.toArray(new IPath[icons.size()]);
	}

	private static boolean getBooleanElement(Element parent, String tagName)
	{
		String value = getValue( parent, tagName );
		return Boolean.parseBoolean( value );
	}

	/**
	 * Searches the whole document in document order and returns the first element with that tag
	 * name whose direct parent is `parent`. Otherwise it appends a new element as the last child
	 * of `parent`. Matching on the parent keeps, for example, `content` under `initialWindow`
	 * distinct from a `content` element elsewhere. Passing the `Document` itself as `parent`
	 * matches its document element.
	 */
	public Element getOrCreateTag(Node parent, String tagName)
	{
		NodeList elements = fDocument.getElementsByTagName(tagName);
		for (int i = 0; i < elements.getLength(); i++)
		{
			Element existElem = (Element)elements.item(i);
			if (existElem.getParentNode().equals(parent))
			{
				return existElem;
			}
		}

		Element newElem = fDocument.createElement(tagName);
		parent.appendChild(newElem);
		return newElem;
	}

	/**
	 * Uses the same parent-scoped lookup as `getOrCreateTag`, but returns null instead of creating
	 * an element.
	 */
	public Element getTag(Node parent, String tagName)
	{
		NodeList elements = fDocument.getElementsByTagName(tagName);
		for (int i = 0; i < elements.getLength(); i++)
		{
			Element existElem = (Element)elements.item(i);
			if (existElem.getParentNode().equals(parent))
			{
				return existElem;
			}
		}

		return null;
	}

	/**
	 * Only nodes of type `TEXT_NODE` match, so a whitespace-only text child is reused, while CDATA
	 * sections (a separate node type) are passed over. When no text child exists, an empty text
	 * node is appended.
	 */
	protected Text getOrCreateFirstTextNode(Element parent)
	{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.TEXT_NODE)
			{
				return (Text)children.item(i);
			}
		}

		Text newText = fDocument.createTextNode("");
		parent.appendChild(newText);
		return newText;
	}

	/**
	 * Replaces only the first text child's data; any other children of the tag are left as they
	 * were.
	 */
	public void updateOrCreateTextTag(Element parent, String tag, String text)
	{
		Element tagNode = getOrCreateTag(parent, tag);
		Text textNode = getOrCreateFirstTextNode(tagNode);
		textNode.setData(text);
	}

	public Element getRootElement() {
		return fRootElement;
	}
	
	public Document getDocument() {
		return fDocument;
	}
	
	/**
	 * Updates the parsed document in place and never removes elements, so values that are skipped
	 * keep whatever text the file already had. For example, with SDK 2.5.0 `isAir25` is true and
	 * `isAir26` false, so `versionNumber` and the three window flags are written but
	 * `softKeyboardBehavior` is not. With SDK 2.0 none of these is written. With no known SDK only
	 * `visible` is written.
	 */
	public Document generate() {
		
		Version descriptorVersion = getDescriptorVersion();
		boolean isAir25 = descriptorVersion == null ? false : descriptorVersion.compareTo(IApolloConstants.AIR_VERSION_250) >= 0;
		boolean isAir26 = descriptorVersion == null ? false : descriptorVersion.compareTo(IApolloConstants.AIR_VERSION_260) >= 0;

		// Passing the document as the parent finds or creates the document element named
		// `application`.
		fRootElement = getOrCreateTag(fDocument, "application");
		
		updateOrCreateTextTag(fRootElement, "id", fAppId);
		updateOrCreateTextTag(fRootElement, "name", fName);
		updateOrCreateTextTag(fRootElement, "filename", fFileName);

		if( fPublisherId != null )
			updateOrCreateTextTag( fRootElement, "publisherID", fPublisherId );

		
		if (isAir25 && (fVersion != null))
			updateOrCreateTextTag(fRootElement, "versionNumber", fVersion.toString());

		Element initialWindowElem = getOrCreateTag(fRootElement, "initialWindow");

		if (isAir25)
		{
			updateOrCreateTextTag( initialWindowElem, "autoOrients", Boolean.toString( fAutoOrients ) );
			updateOrCreateTextTag( initialWindowElem, "fullScreen", Boolean.toString( fFullScreen ) );
			updateOrCreateTextTag( initialWindowElem, "visible", Boolean.toString( fVisible ) );
		}

		if (isAir26 && (fSoftKeyboardBehavior != null))
			updateOrCreateTextTag(initialWindowElem, "softKeyboardBehavior", fSoftKeyboardBehavior.toString());

		// no AIR SDK version known: still write visible
		if(descriptorVersion == null)
		{
			updateOrCreateTextTag(initialWindowElem, "visible", Boolean.toString(fVisible));
		}

		Element rootContentElem = getOrCreateTag(initialWindowElem, "content");
		Text swfRefPlaceholder = getOrCreateFirstTextNode(rootContentElem);
		swfRefPlaceholder.setData(fContent.getFileName());
		
		return fDocument;
	}
	
	/**
	 * Returns null when `ApolloProjectCore` yields no AIR project for `fProject`.
	 */
	private Version getDescriptorVersion() {
		
		IAIRBasedProject airProject = ApolloProjectCore.getAIRProject(fProject);
		
		if (airProject != null)
			return airProject.getAirSDKVersion();
		else
			return null;
	}

	public RootContent getRootContent() {
		return fContent;
	}

	public void setRootContent(RootContent value) {
		fContent = value;
	}
	
	public String getAppId() {
		return fAppId;
	}
	
	public void setAppId(String value) {
		fAppId = value;
	}
	
	public String getPublisherId() {
		return fPublisherId;
	}
	
	public void setPublisherId(String value) {
		fPublisherId = value;
	}
	
	public String getName() {
		return fName;
	}
	
	public void setName(String value) {
		fName = value;
	}
	
	public String getFileName() {
		return fFileName;
	}
	
	public void setFileName(String value) {
		fFileName = value;
	}
	
	public Version getVersionNumber() {
		return fVersion;
	}
	
	public void setVersionNumber(Version versionNumber) {
		fVersion = versionNumber;
	}

	public boolean getAutoOrients() {
		return fAutoOrients;
	}
	
	public void setAutoOrients(boolean value) {
		fAutoOrients = value;
	}
	
	public boolean getFullScreen() {
		return fFullScreen;
	}
	
	public void setFullScreen(boolean value) {
		fFullScreen = value;
	}
	
	public boolean getVisible() {
		return fVisible;
	}
	
	public void setVisible(boolean value) {
		fVisible = value;
	}
	
	public SoftKeyboardBehaviorType getSoftKeyboardBehavior()
	{
		return fSoftKeyboardBehavior;
	}
	
	public void setSoftKeyboardBehavior(SoftKeyboardBehaviorType value)
	{
		fSoftKeyboardBehavior = value;
	}
	
	public IPath[] getIconPaths() {
		return fIconPaths;
	}
	
	/**
	 * Returns the main SWF file to be launched.
	 *  
	 * @return A SWF file to be launched, or null if not specified 
	 * or it cannot be found.
	 */
	public IFile getRootFile() {
		
		if (fContent != null && fContent.getFileName() != null) {
			// `findMember` resolves the name relative to the project; a folder or other non-file
			// resource leads to null.
			IResource resource = fProject.findMember(fContent.getFileName());
			if (resource instanceof IFile) {
				return (IFile) resource;
			} else if (resource == null) {
				
				// maybe it is not a part of the project, let's check the output container...
				// maybe it is generated later...
				
				IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(fProject);
				final IContainer container = project.getOutputContainer();
				// `IContainer.getFile` returns a handle whether or not the file exists, so the
				// result may name a file that is only produced later.
				IFile file = container.getFile( new Path( fContent.getFileName() ) );
				if (file != null) {
					 return file;
				}
				
				return null;
				
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Fills the id, name, filename and content file with empty strings so that `generate` writes
	 * empty text for them. The publisher id and version number stay null, and `generate` skips
	 * writing those when null.
	 */
	public void makeValuesNonNull() {
		// replace missing required values with empty ones
		if (getAppId() == null)
			setAppId("");

		if (getName() == null)
			setName("");

		if (getFileName() == null)
			setFileName("");
	
		if (getRootContent() == null || getRootContent().getFileName() == null) {
			RootContent rc = new RootContent();
			rc.setFileName("");
			setRootContent(rc);
		}
	}

	public void setProject(IProject project) {
		fProject = project;
	}	
}
