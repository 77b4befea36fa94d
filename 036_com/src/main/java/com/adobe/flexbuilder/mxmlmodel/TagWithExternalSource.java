package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.FileNotifier;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Base for tags whose content can come from a file named by their source attribute,
 * or from their own inner text.
 *
 */
abstract class TagWithExternalSource extends Tag implements FileNotifier.IFileNotifierListener {
	
	protected abstract void setExternalContent(String content, IDesignModelContext context);

	/** Uses the tag's own inner content. */
	protected abstract void useLocalContent();

	protected boolean usingExternalSource() {
		// An empty source attribute counts as no external source.
		return sourceLoadedFrom != null && !sourceLoadedFrom.equals(IMXMLConstants.emptyString);
	}
	
	/**
	 * Reads the source attribute and starts listening to the file it names, if any.
	 * @param context the context used to resolve the file
	 * @return true if an external source is used
	 */
	private boolean connect(IDesignModelContext context) {
		sourceLoadedFrom = getAttributeStringValue("source");
		// Old file subscriptions are dropped first so a changed source attribute never leaves two
		// files watched.
		listener.removeAllFiles();
		file = null;
		if (usingExternalSource()) {
			// Connect the associated source file, if any.
			if (context != null && !context.isNull()) {
				file = context.getFile(sourceLoadedFrom);
				listener.addFile(context, sourceLoadedFrom);
			}
			// Reports an external source even when there is no context; the content is then
			// fetched by name.
			return true;
		}
		return false;
	}
	
	public void notify(IFile iFile) {
		IDesignModelContext context = getContext();
		if (context != null && !context.isNull() && isInModel()) {
			IFile preferredFile = context.getFile(sourceLoadedFrom);
			// Reloads when the changed file is the one named or the one previously used, or when
			// the resolved file has moved since the last load.
			if (ModelUtils.eq(iFile, preferredFile) || ModelUtils.eq(iFile, file) || !ModelUtils.eq(file, preferredFile)) {
				// Update our connection and reload the content
				file = preferredFile;
				changing(DesignModelEvent.Type.MODIFY);
				setExternalContent(fileContents(context), context);
				changed(DesignModelEvent.Type.MODIFY);
			}
		}
	}

	protected String sourceLoadedFrom = null;
	protected IFile file;
	protected FileNotifier.ContextBasedWeakFileNotifierListener listener;
	
	TagWithExternalSource() {
		listener = new FileNotifier.ContextBasedWeakFileNotifierListener(this);
	}
	
	/**
	 * Reads the contents of the external source, or returns an empty string if it can't be read.
	 */
	private String fileContents(IDesignModelContext context) {
		String s = null;
		if (file == null) {
			// With no resolved file, the context fetches the contents by the source name; with no
			// context there is nothing to fetch.
			s = context != null ? context.fetchFileContents(sourceLoadedFrom) : null;
		}
		else {
			InputStream in = null;
			try {
				in = file.getContents();
				s = ModelUtils.readInputStream(in, file.getName());
			}
			catch (CoreException ce) {
				// ignored
			}
			catch (Exception e) {
				GlobalLog.log(null, e);
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException ioe) {
						GlobalLog.log(null, ioe);
					}
				}
			}
		}
		// Read failures give an empty string, so the tag shows no content instead of failing.
		if (s == null) {
			s = IMXMLConstants.emptyString;
		}
		return s;
	}
	
	@Override
	void updated(IDesignModelContext context) {
		connect(context);
		if (usingExternalSource()) {
			setExternalContent(fileContents(context), context);
		}
		else {
			useLocalContent();
		}
	}
	
	@Override
	void endElement(IDesignModelContext context) {
		updated(context);
	}
	

	@Override
	public IFile getSourceFile() {
		return file;
	}
	/**
	 * Any attribute change re-runs connect, since the source attribute may have been added or
	 * removed.
	 */
	private void attributeChanged() {
		MXMLModel model = getMXMLModel();
		if (model != null) {
			updated(getContext());
		}
	}

	@Override
	void doRemoveAttribute(MXMLItem field) {
		super.doRemoveAttribute(field);
		attributeChanged();
	}
	
	@Override
	void doAddAttribute(IAttribute field) {
		super.doAddAttribute(field);
		attributeChanged();
	}

	@Override
	protected Collection<IAttribute> getPublicAttributes(){
		List<IAttribute> atts = super.getTagAttributes();
		ArrayList<IAttribute> returnValue = new ArrayList<IAttribute>(atts.size());
		XMLName lookfor = new XMLName(IMXMLConstants.emptyString, "source");
		for (IAttribute attribute : atts) {
			if (!attribute.getName().equals(lookfor)) {
				returnValue.add(attribute);
			}
		}
		return returnValue;
	}
	
	@Override
	public boolean supportsIncludeExcludeAttributes() {
		return false;
	}

}
