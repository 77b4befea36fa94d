/*
 * Base for tags whose content can come from a file named by their source attribute instead of
 * their own body. updated, which runs at element end and after any attribute add or remove,
 * re-reads the attribute through connect. It then feeds subclasses either the file text through
 * setExternalContent or a request to use the local body through useLocalContent. connect drops any
 * earlier file registration before registering for the new path. Later file notifications reload
 * the text between changing and changed calls.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

abstract class TagWithExternalSource extends Tag implements FileNotifier.IFileNotifierListener {

  protected IFile file; // == null if the file is not in the IDE

  abstract protected void setExternalContent(String content);

  abstract protected void useLocalContent();

  // --- External file routines

  protected boolean usingExternalSource() {

    // A missing attribute and an empty one both mean there is no external source.
    if (sourceLoadedFrom == null || sourceLoadedFrom.equals(IMXMLConstants.emptyString)) {
      return false;
    } else {
      return true;
    }
  }

  private boolean connect(final IMXMLContext context) {
    sourceLoadedFrom = getAttributeStringValue("source");
    boolean connected = false;

    // Unregistering first keeps the tag from hearing about a file it no longer names when the
    // source attribute changes.
    FileNotifier.unregister(this);
    file = null;

    if (usingExternalSource()) {
      connected = true;

      // Without a context, the tag still counts as connected, but no file is resolved and no
      // listener is added.
      if (context != null) {
        file = context.getFile(sourceLoadedFrom);

        context.addFileListener(sourceLoadedFrom, this);
      }
    }

    return connected;
  }

  public void notify(final IFile aFile) {
    final IMXMLContext context = getContext();
    if (context != null) {
      final IFile preferredFile = context.getFile(sourceLoadedFrom);
      // The event is accepted if it concerns the currently resolved file or the stored file, or if
      // the stored file no longer matches what the context now resolves.
      if (ModelUtils.eq(aFile, preferredFile) || ModelUtils.eq(aFile, file)
          || !ModelUtils.eq(file, preferredFile)) {
        // Also handles the case of an initial "no file" being
        // replaced by the real file.

        file = preferredFile;
        changing(3);
        setExternalContent(fileContents(context));
        changed(3);
      }
    }
  }

  private String fileContents(final IMXMLContext context) {
    String result = null;

    // With no resolved file, the context is asked to fetch the text by path. A missing context
    // yields null here.
    if (file == null) {
      result = context != null ? context.fetchFileContents(sourceLoadedFrom) : null;
    } else {
      InputStream cIn = null;
      try {
        cIn = file.getContents();
        result = ModelUtils.readInputStream(cIn);
      } catch (final CoreException e) {
        // Ignored.
      } catch (final Exception e) {
        e.printStackTrace();
      } finally {
        // The stream is closed in finally so it is released even when reading throws.
        if (cIn != null) {
          try {
            cIn.close();
          } catch (final IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // Null becomes the empty string, so subclasses always receive text.
    if (result == null) {
      result = IMXMLConstants.emptyString;
    }

    return result;
  }

  void updated(final IMXMLContext context) {
    connect(context);
    if (usingExternalSource()) {
      setExternalContent(fileContents(context));
    } else
      useLocalContent();
  }

  void endElement(final IMXMLContext context) {
    updated(context);
  }

  void dispose() {
    FileNotifier.unregister(this);
    super.dispose();
  }

  /**
   * @return the external file if there is one.
   */
  public IFile getSourceFile() {
    return file;
  }

  private void attributeChanged() {
    final MXMLModel model = getMXMLModel();
    // Content is reloaded only once the tag belongs to a model.
    if (model != null) {
      updated(getContext());
    }
  }

  @Override
  void doRemoveAttribute(final MXMLItem property) {
    super.doRemoveAttribute(property);
    attributeChanged();
  }

  @Override
  void doAddAttribute(final AttributeProperty property) {
    super.doAddAttribute(property);
    attributeChanged();
  }

  /**
   * Null until connect first runs. It then holds the raw source attribute value, which may be
   * empty.
   */
  protected String sourceLoadedFrom = null;

  @Override
  public Collection getPublicAttributes() {
    final Collection attributes = super.getTagAttributes();
    final ArrayList result = new ArrayList(attributes.size());
    final Iterator iter = attributes.iterator();
    while (iter.hasNext()) {
      final IProperty property = (IProperty) iter.next();
      // Hides the source attribute whether it is in the MXML namespace or has no namespace, so it
      // isn't reported as an ordinary attribute.
      if (!(property.getName().equals(
          new XMLName("http://www.adobe.com/2006/mxml",
              "source"))
          || property.getName().equals(
              new XMLName(IMXMLConstants.emptyString,
                  "source"))))
        result.add(property);
    }
    return result;
  }
}
