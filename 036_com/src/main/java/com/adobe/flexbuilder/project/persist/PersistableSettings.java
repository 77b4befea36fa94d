/*
 * Loads and saves a TagSetting tree as one whole XML document, either through the Eclipse
 * workspace (IFile) or directly through java.io (File). To read, it parses the stream with XMLUtil
 * and passes the Document to root.read, wrapped in DocumentWrapper so that it can pose as an
 * Element. To write, it first lets root.write fill a new Document through the same wrapper and
 * then streams it out. Failures reach callers as PersistenceException, which no method declares
 * and so is unchecked. The IFile read falls back to the File read for certain resource errors.
 */
package com.adobe.flexbuilder.project.persist;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * Base class for settings that are persisted in a hierarchy but
 * loaded/stored in toto.
 */
public abstract class PersistableSettings 
{
    /**
     * Charset name used both for the reader over the serialized document and for the file writer,
     * so that both sides agree on the encoding.
     */
    private static final String UTF8 = "UTF8"; //$NON-NLS-1$

    /**
     * Read persistence file from an IFile.
     */
    public static void readPersistenceFile(IFile file, TagSetting root)
    {
        // CoreException here can come from getContents or from parsing; the handler below gives
        // some resource errors a second attempt through the local file system.
        try
        {
            Document document = null;
            // The stream is opened outside the inner try, so the finally below only closes a
            // stream that was actually obtained.
            InputStream fileStream = file.getContents();
            try 
            {
            	document = XMLUtil.toDocument(fileStream);
			} 
            finally 
            {
				// A failure to close is only logged, so it never hides the parse result or the
				// parse exception.
				try {
					fileStream.close();
				} catch (IOException e) {
                    GlobalLog.log("Could not close stream for " + file,  e); //$NON-NLS-1$
				}
			}
            // Reading happens after the stream is closed; the wrapper lets root's read look up its
            // tag through the delegated getElementsByTagName.
            root.read(new DocumentWrapper(document));
        }
        catch (CoreException e)
        {
            IStatus status = e.getStatus();
            
            // For these resource errors, fall back to reading the local file directly
            if ("org.eclipse.core.resources".equals(status.getPlugin())) //$NON-NLS-1$
            {
                int code = status.getCode();
                
                // Just these two status codes trigger the local-file attempt; every other code
                // from that plugin ends in the exception below.
                if ((code == 368) || 
                    (code == 274))
                {
                	// Okay, see if we can get a file this way
                	URI locationURI = file.getLocationURI();
                	
                	// With no location URI there is nothing to resolve, so the code goes straight
                	// to the exception below.
                	if (locationURI != null) 
                	{
						try {
							// A null monitor means no progress is reported while EFS resolves or
							// caches the file.
							File localFile = toLocalFile(locationURI, null);
							
							if (localFile != null) {
								// Delegates to the java.io overload; a PersistenceException from
								// there propagates as is, while success returns and the original
								// error is dropped.
								readPersistenceFile(localFile, root);
								return;
							}
						}
						catch (CoreException e2) {
							// fall-through
						}
                	}
                }
            }
         
            // Reached when the fallback does not apply or yields no file; the original
            // CoreException, not any fallback error, becomes the cause.
            throw new PersistenceException("Error reading persistence file " + file, e); //$NON-NLS-1$
        }
    }

    /**
     * Maps a location URI to a java.io.File, giving null when neither a direct local file nor a
     * cached copy is available; the caller checks for null.
     */
    private static File toLocalFile(final URI locationURI, final IProgressMonitor monitor) throws CoreException
    {
		IFileStore store= EFS.getStore(locationURI);
		// EFS.NONE returns the file only when the store already lives on the local file system,
		// and null otherwise.
		File localFile= store.toLocalFile(EFS.NONE, monitor);
		
		if (localFile == null) {
			// EFS.CACHE asks the store for a local copy, which covers stores that are not local.
			localFile= store.toLocalFile(EFS.CACHE, monitor);
		}
		
		return localFile;
    }

    /**
     * Read persistence file from a java.io.File.
     */
    public static void readPersistenceFile(File file, TagSetting root)
    {
        // Same parse-then-read sequence as the IFile overload but with no fallback; every failure
        // becomes a PersistenceException.
        try
        {
            Document document = null;
            // FileInputStream throws FileNotFoundException for a missing or unreadable path, which
            // gets its own message in the last handler.
            InputStream fileStream = new FileInputStream(file);

            try 
            {
            	document = XMLUtil.toDocument(fileStream);
			} 
            finally 
            {
				try {
					fileStream.close();
				} catch (IOException e) {
                    GlobalLog.log("Could not close stream for " + file,  e); //$NON-NLS-1$
				}
			}

			root.read(new DocumentWrapper(document));
    	} 
        catch (CoreException e)
        {
            throw new PersistenceException("Error reading persistence file " + file, e); //$NON-NLS-1$
    	}
    	catch (FileNotFoundException e)
    	{
            throw new PersistenceException("Error finding persistence file " + file, e); //$NON-NLS-1$
    	}
    }

    /**
     * Write persistence file within a workspace.
     */
    public static void writePersistenceFile(IFile file, TagSetting root, IProgressMonitor monitor)
    {
        // The whole DOM is built before any file work, so an exception from root.write leaves the
        // file untouched and propagates unwrapped.
        Document document = XMLUtil.newDocument();
        root.write(new DocumentWrapper(document));

        try
        {
            // The document is serialized once up front; the same stream feeds either setContents
            // or create.
            InputStream fileStream = XMLUtil.toInputStream(document);
            
            boolean create = true;
            
            // For a read-only file the workspace is asked, through validateEdit with the active
            // shell as UI context, whether the file may be edited.
            if (file.isReadOnly()) {
            	IWorkspace workspace = file.getWorkspace();
            	IStatus readonly = workspace.validateEdit(new IFile[] { file }, FlexProjectCore.getActiveShell());
            	
            	if (!readonly.isOK()) {
            		// If validation is refused, nothing is written and the method returns
            		// normally, with no log and no exception.
            		create = false;
            	}
            }
            
            if (create) {
            	if (file.exists()) {
            		// force is true, so the write goes ahead even if the resource is out of sync
            		// with the disk; keepHistory is true, so the previous contents go to local
            		// history.
            		file.setContents(fileStream, true, true, monitor);
            	}
            	else {
            		// create also uses force, so a file already on disk that the workspace does
            		// not yet track is overwritten instead of causing a failure.
            		file.create(fileStream, true, monitor);
            	}
            }
        }
        catch (CoreException e)
        {
            GlobalLog.log("Error writing persistence file " + file, e); //$NON-NLS-1$
            // The error is both logged and rethrown; the message joins text from the localized
            // Messages bundle with the file.
            throw new PersistenceException(Messages.getString("PersistableSettings.errorMessage") + file, e); //$NON-NLS-1$
        }
    }

    /**
     * Write persistence file directly to the file system through java.io.
     */
    public static void writePersistenceFile(File file, TagSetting root, IProgressMonitor monitor)
    {
        // As in the IFile overload, the DOM is complete before the file is opened.
        Document document = XMLUtil.newDocument();
        root.write(new DocumentWrapper(document));

        BufferedReader br = null;
        PrintWriter writer = null;
        try
        {
            InputStream fileStream = XMLUtil.toInputStream(document);
            
            if (!file.exists())
            {
                file.createNewFile();
            }

            String line = null;
            // The serialized document is re-read line by line and each line is written with
            // println, so line breaks in the output use the platform's line separator.
            br = new BufferedReader(new InputStreamReader(fileStream, UTF8));
            // Opening the FileOutputStream truncates any existing content before the copy starts.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), UTF8));
            while ((line = br.readLine()) != null) {
            	writer.println(line);
            }
            // PrintWriter swallows IOExceptions, so checkError, which also flushes, is the only
            // way to learn that a write failed; throwing here sends the failure to the IOException
            // handler below.
            if (writer.checkError()) {
            	throw new IOException("Error writing persistence file " + file); //$NON-NLS-1$
            }
            
        }
        catch (CoreException e)
        {
            GlobalLog.log("Error writing persistence file " + file, e); //$NON-NLS-1$
            throw new PersistenceException(Messages.getString("PersistableSettings.errorMessage") + file, e); //$NON-NLS-1$
        } catch (IOException e) {
			GlobalLog.log("Error writing persistence file " + file, e); //$NON-NLS-1$
			throw new PersistenceException(Messages.getString("PersistableSettings.errorMessage") + file, e); //$NON-NLS-1$
		} finally {
			try {
				// Only the reader's close can throw IOException here; that error is logged, not
				// rethrown.
				if (br != null)
					br.close();
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				GlobalLog.log(e.getMessage(), e);
			}
		}
    }
    

    //
    // Adapter to allow Document to pretend to be an element
    //
    private static class DocumentWrapper implements Element
    {
        /**
         * The wrapped document; the delegating methods below forward to it.
         */
        Document doc;
        
        DocumentWrapper(Document doc)
        {
            this.doc = doc;
        }

        
        public String getTagName()
        {
            throw new UnsupportedOperationException();
        }

        // NOTE:  The remaining "get" methods from here on down
        // work fine because they come from the Node class which
        // is shared by Document and Element.  All the "worker"
        // methods (with the exception of getElementsByTagName) are
        // only visible for Element and will throw on the document.

        public String getNodeName() { return doc.getNodeName(); }
        
        public String getLocalName() { return doc.getLocalName(); }
        
        /**
         * Reports DOCUMENT_NODE rather than ELEMENT_NODE, so code that checks the node type still
         * sees the real document.
         */
        public short getNodeType() { return Node.DOCUMENT_NODE; }

        /**
         * Returning doc lets writers call element.getOwnerDocument().createElement on the wrapper,
         * as RepeatingSetting.write does.
         */
        public Document getOwnerDocument() { return doc; }

        /**
         * The document is the top of the tree, so it has no parent and no siblings.
         */
        public Node getParentNode() { return null; }

        public NodeList getChildNodes() { return doc.getChildNodes(); }

        public boolean hasChildNodes() { return doc.hasChildNodes(); }
        
        public Node getFirstChild() { return doc.getFirstChild(); }
        
        public Node getLastChild() { return doc.getLastChild(); }
        
        public Node getPreviousSibling() { return null; }
        
        public Node getNextSibling() { return null; }

        /**
         * Searches all descendants of the document, which TagSetting.getSingleElement and
         * getOptionalSingleElement rely on when they are given the wrapper.
         */
        public NodeList getElementsByTagName(String name) { return doc.getElementsByTagName(name); }

        public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException { return doc.getElementsByTagNameNS(namespaceURI, localName); }

        public Node replaceChild(Node newChild, Node oldChild) throws DOMException { return doc.replaceChild(newChild, oldChild); }

        public Node removeChild(Node oldChild) throws DOMException { return doc.removeChild(oldChild); }

        /**
         * Appending to the document makes the first element root writes the document element; DOM
         * refuses a second element child at this level.
         */
        public Node appendChild(Node newChild) throws DOMException { return doc.appendChild(newChild); }

        public void normalize() { doc.normalize(); }
        
        // Below here, Element methods throw (hasAttributes just reports none)...
        
        
        public boolean hasAttributes()
        {
            // Reports no attributes instead of throwing, so callers that only probe for attributes
            // can still handle the wrapper.
            return false;
        }

        public String getAttribute(String name)
        {
            // Attribute access here and in the remaining Node operations below, including
            // insertBefore and cloneNode, is not forwarded and throws
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        public void setAttribute(String name, String value) throws DOMException
        {
            throw new UnsupportedOperationException();
        }

        public void removeAttribute(String name) throws DOMException
        {
            throw new UnsupportedOperationException();
        }

        public Attr getAttributeNode(String name)
        {
            throw new UnsupportedOperationException();
        }

        public Attr setAttributeNode(Attr newAttr) throws DOMException
        {
            throw new UnsupportedOperationException();
        }

        public Attr removeAttributeNode(Attr oldAttr) throws DOMException
        {
            throw new UnsupportedOperationException();
        }

        public String getAttributeNS(String namespaceURI, String localName) throws DOMException
        {
             throw new UnsupportedOperationException();
        }

        public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException
        {
             throw new UnsupportedOperationException();          
        }

        public void removeAttributeNS(String namespaceURI, String localName) throws DOMException
        {
             throw new UnsupportedOperationException();              
        }

        public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException
        {
             throw new UnsupportedOperationException();                  
        }

        public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
        {
             throw new UnsupportedOperationException();                      
        }

        public boolean hasAttribute(String name)
        {
             throw new UnsupportedOperationException();                          
        }

        public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException
        {
             throw new UnsupportedOperationException();                      
        }

        public NamedNodeMap getAttributes() 
        {
            throw new UnsupportedOperationException();                      
        }

        public String getNodeValue() throws DOMException
        {
            throw new UnsupportedOperationException();                      
        }
        
        public void setNodeValue(String nodeValue) throws DOMException
        {
            throw new UnsupportedOperationException();                      
        }

        
        public Node insertBefore(Node newChild, Node refChild) throws DOMException
        {
            throw new UnsupportedOperationException();                      
        }

        
        public Node cloneNode(boolean deep)
        {
            throw new UnsupportedOperationException();                      
        }

        
        public String getNamespaceURI()
        {
            throw new UnsupportedOperationException();                      
        }

        
        public String getPrefix()
        {
            throw new UnsupportedOperationException();                      
        }

        
        public void setPrefix(String prefix) throws DOMException
        {
            throw new UnsupportedOperationException();                      
        }

        
        public boolean isSupported(String feature, String version)
        {
            throw new UnsupportedOperationException();
        }


		public TypeInfo getSchemaTypeInfo() {
			throw new UnsupportedOperationException();
		}


		public void setIdAttribute(String name, boolean isId) throws DOMException {
			throw new UnsupportedOperationException();

		}


		public void setIdAttributeNS(String namespaceURI, String localName,
				boolean isId) throws DOMException {
			throw new UnsupportedOperationException();
		}


		public void setIdAttributeNode(Attr idAttr, boolean isId)
				throws DOMException {
			throw new UnsupportedOperationException();
		}


		public short compareDocumentPosition(Node other) throws DOMException {
			throw new UnsupportedOperationException();
		}


		public String getBaseURI() {
			throw new UnsupportedOperationException();
		}


		public Object getFeature(String feature, String version) {
			throw new UnsupportedOperationException();
		}


		public String getTextContent() throws DOMException {
			throw new UnsupportedOperationException();
		}


		public Object getUserData(String key) {
			throw new UnsupportedOperationException();
		}


		public boolean isDefaultNamespace(String namespaceURI) {
			throw new UnsupportedOperationException();
		}


		public boolean isEqualNode(Node arg) {
			throw new UnsupportedOperationException();
		}


		public boolean isSameNode(Node other) {
			throw new UnsupportedOperationException();
		}


		public String lookupNamespaceURI(String prefix) {
			throw new UnsupportedOperationException();
		}


		public String lookupPrefix(String namespaceURI) {
			throw new UnsupportedOperationException();
		}


		public void setTextContent(String textContent) throws DOMException {
			throw new UnsupportedOperationException();
		}


		public Object setUserData(String key, Object data,
				UserDataHandler handler) {
			throw new UnsupportedOperationException();
		}
    }
}
