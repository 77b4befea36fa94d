package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentItem;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

/**
 * A utility class to collect information about font usage
 * and replacement as we walk an MXML model.
 */
public class ProjectFontVisitor implements IDesignModel.IDesignModelVisitor2
{	
	/**
     * The visitor writes all sorts of data to the context and
     * reads data from the context as it is walking the model and
     * over the FXG models.
	 */
	FontVisitorContext fontVisitContext;
	
	/**
	 * A utility class to provide IAttributeAccessor API for
	 * reading/writing to an IComponentInstance.
	 */
	private class ComponentAttrAccessor implements IAttributeAccessor {
		/**
		 * The attribute accessors turn an empty string into null, so callers treat empty and
		 * absent attributes alike.
		 */
		IComponentInstance item;
		public ComponentAttrAccessor(IComponentInstance inItem) {
			this.item = inItem;
		}
		public String getAttributeValue(String attribute) {
			String value = this.item.getPropertyStringValue(attribute);
			if(IXMLConstants.emptyString.equals(value)){
				value = null;
			}
			return value;
		}
		public void setAttributeValue(String attribute, String value) {
			try {
				this.item.setProperty(attribute, value);
			} catch (ModelEditException e) {
				// Set failures are logged and swallowed; the walk continues with the old value in
				// place.
				GlobalLog.log("AttributeAccessor.setAttributeValue(): couldn't set value", e);
			}
		}
	}
	
	/**
	 * A utility class to provide IAttributeAccessor API for
	 * reading/writing IMixedContentTag's.
	 */
	private class MixedContentAttrAccessor implements IAttributeAccessor {
		IMixedContentTag item;
		public MixedContentAttrAccessor(IMixedContentTag inItem) {
			this.item = inItem;
		}
		public String getAttributeValue(String attribute) {
			String value = this.item.getAttributeValue(attribute);
			if(IXMLConstants.emptyString.equals(value)){
				value = null;
			}
			return value;
		}
		public void setAttributeValue(String attribute, String value) {
			try {
				this.item.setAttribute(attribute, value);
			} catch (ModelEditException e) {
				GlobalLog.log("AttributeAccessor.setAttributeValue(): couldn't set value", e);
			}
		}
	}
	
	/**
	 * Walks the root item of the given model with a new visitor for each state,
	 * using the given FontVisitorContext.
	 */
	private static class StateVisitor implements ModelUtils.ISimpleStateVisitor
	{
		IStatefulMXMLModel model;
		FontVisitorContext fontVisitContext;
		
		public StateVisitor(IStatefulMXMLModel model,
		                    FontVisitorContext context) {
			this.model = model;
			this.fontVisitContext = context;
		}
		
		/**
		 * The state name is not used; it relies on ModelUtils.visitStates switching the viewed
		 * state before each call, so the root is walked once per state.
		 */
		public void visit(final String state) {
            // A fresh visitor per state shares only the context, so all results accumulate there.
            final ProjectFontVisitor visitor = new ProjectFontVisitor(this.fontVisitContext);
            final IMXMLItem root = (IMXMLItem)this.model.getRootItem();
            ModelUtils.visit(root, visitor);
		}
	}
	
	/**
	 * Runs the visitor over the given item.
	 */
    public static void visitItem(IMXMLItem item, FontVisitorContext fontVisitContext) throws ModelEditException {
        final ProjectFontVisitor visitor = new ProjectFontVisitor(fontVisitContext);
        ModelUtils.visit(item, visitor);
    }

	/**
	 * Visits the model in all of its states.
	 * 
	 * The fontVisitContext records every file visited together with its model, so
	 * the calling client can find out the results of the data gathering by going
	 * to the context.
	 */
	public static void visitStates(IMXMLModel model, FontVisitorContext fontVisitContext)
			throws ModelEditException
	{	
		final IStatefulMXMLModel statefulModel;
		
		// get the stateful model:
		if(model instanceof IBaseMXMLModel) {
			// Base models are wrapped into a stateful model by the host utilities; any other model
			// is cast and must already be stateful.
			statefulModel = fontVisitContext.getHostModelUtils().getStatefulModel((IBaseMXMLModel)model);
		} else {
			statefulModel = (IStatefulMXMLModel)model;
		}
			
		// walk the base model content and subsequent states, and report on fonts as we go:
		final StateVisitor stateVisitor = new StateVisitor(statefulModel, fontVisitContext);
        // The viewed state is saved because visiting states changes it; the finally block restores
        // it even when a visit throws.
        final String origState = ((IStatefulComponentInstance)statefulModel.getRoot()).getViewedState();
        try {
            // preModelVisit and postModelVisit are always paired: the finally block calls post
            // even if the walk fails.
            fontVisitContext.getVisitorCallbacks().preModelVisit(statefulModel);
            ModelUtils.visitStates(statefulModel, null, stateVisitor);
        } finally {
            fontVisitContext.getVisitorCallbacks().postModelVisit(statefulModel);
            ((IStatefulComponentInstance)statefulModel.getRoot()).setViewedState(origState);
        }
        
        // The file is recorded only after a successful walk; if visitStates throws, the file is
        // not marked visited.
        fontVisitContext.getFilesVisited().put(model.getTextProvider().getFile(), model);
	}
	
	/**
	 * Invokes the visitor on the app file and all states in the app file, then on
	 * the other MXML and FXG files of the project.
	 * @param appFileModel
	 * @throws ModelEditException
	 */
    public static void visitProject(IProject project, IMXMLModel appFileModel, FontVisitorContext fontVisitContext)
            throws ModelEditException, CoreException
    {
        // The state is set before walking so the context can tell the app file apart from files
        // found later.
        fontVisitContext.setState(FontVisitorContext.State.WALKING_APP);
        visitStates(appFileModel, fontVisitContext);
        
        // discover any additional FXG or MXML files in the project and also add them:
        final Set<String> extensions = new HashSet<String>();
        extensions.add("mxml");
        extensions.add("fxg");
        final Set<IFile> files = ProjectUtil.getFilesWithExtensions(project, extensions);
        // The app file was recorded by visitStates, so visitProjectFiles skips it.
        visitProjectFiles(fontVisitContext, files);
    }
   
    /** 
     * Visit the given set of files using the visitor context.
     *  
     * Files that have already been visited are not visited again. In resolve mode, the models
     * of visited files are saved using the HostModelUtils associated with the context.
     */
    public static void visitProjectFiles(FontVisitorContext fontVisitContext, final Set<IFile> files) 
            throws ModelEditException, CoreException
    {
        fontVisitContext.setState(FontVisitorContext.State.WALKING_ADDITIONAL_FILES);
        
        for (IFile file : files)
        {
            // The visited check stops a file from being walked twice, for example one already
            // reached as a custom component definition.
            if(!fontVisitContext.getFilesVisited().keySet().contains(file)) {
                if(file.getName().endsWith("fxg")) {
                    visitFXGFile(file, fontVisitContext);
                } else if(file.getName().endsWith("mxml")) {
                    final IBaseMXMLModel baseModel = fontVisitContext.getHostModelUtils().getBaseModelForProjectFile(file);
                    if (baseModel != null) {
                        visitStates(baseModel, fontVisitContext);
                    }
                }
            }
            // FXG files map to null, so they are never saved; an MXML file visited earlier in any
            // way is still saved here in resolve mode.
            final IMXMLModel modelToSave = fontVisitContext.getFilesVisited().get(file);
            if (fontVisitContext.getMode().equals(FontVisitorContext.Mode.RESOLVE_MODE) && modelToSave != null) {
                // in resolve mode, save the model of the visited file
                fontVisitContext.getHostModelUtils().saveModelForProjectFile(modelToSave);
            }
        }
    }
	
	private ProjectFontVisitor(FontVisitorContext fontVisitContext) {
		this.fontVisitContext = fontVisitContext;
	}
	
	private void visitComponentInstance(IComponentInstance item) throws ModelEditException {
		final ComponentAttrAccessor accessor = new ComponentAttrAccessor(item);
        // The accessor stays on the font context stack while the mixed content is walked, so
        // nested tags resolve fonts against this component; push and pop must stay balanced.
        fontVisitContext.pushFontContext(accessor);
        // check for and process content mixed item tags:
        final Object content = item.getPropertyValue("content");
        if(content instanceof IMixedContentHost) {
        	visitMixedContent((IMixedContentHost)content);
        }
        fontVisitContext.popFontContext();
	}

	private void visitMixedContent(IMixedContentHost host) {
		boolean cleanupFontContext = false;

		// Children are read from the base item, not the stateful wrapper, so every state sees the
		// same children.
		final IMixedContentHost baseHost = (IMixedContentHost)
				StatefulMXMLModelFactory.getBaseItem(host);
		final List<? extends IMixedContentItem> children =
				baseHost.getMixedContentChildren();
		// Only tag hosts add a font context; a plain host adds no entry, so the cleanup flag
		// records whether to pop.
		if(host instanceof IMixedContentTag) {
			this.fontVisitContext.pushFontContext(
					new MixedContentAttrAccessor((IMixedContentTag)host));
			cleanupFontContext = true;
		}
		for(IMixedContentItem _item : children) {
			if(_item instanceof IMixedContentHost) {
				final IMixedContentHost childHost = (IMixedContentHost)_item;
				visitMixedContent(childHost);
				continue;
			}
			if(_item instanceof IMixedContentTag) {
				final IMixedContentTag tag = (IMixedContentTag)_item;
				// A leaf tag is pushed and popped at once; the push lets the context handle the
				// tag, and nothing stays on the stack.
				this.fontVisitContext.pushFontContext(
						new MixedContentAttrAccessor(tag));
				this.fontVisitContext.popFontContext();
			}
		}
		if(cleanupFontContext) {
			this.fontVisitContext.popFontContext();
		}
	}

	private void visitCustomComponentDefinition(IFile definitionFile) throws ModelEditException
	{
	    assert definitionFile != null && definitionFile.exists();
	    
	    // The file is recorded before it is walked, so a component that uses itself directly or
	    // through others does not recurse without end.
	    if(!fontVisitContext.getFilesVisited().keySet().contains(definitionFile)) {
	         final IBaseMXMLModel model = fontVisitContext.getHostModelUtils().getBaseModelForProjectFile(definitionFile);
	         this.fontVisitContext.getFilesVisited().put(definitionFile, model);
	         if (model != null) {
	             ProjectFontVisitor.visitStates(model, fontVisitContext);
	         }
	    }
	}

	private void visitFXGInstance(IComponentInstance item) {		
		try {
			final IFile fxgFile = ModelUtils.getDefinitionForFXGAsset(item);
			ProjectFontVisitor.visitFXGFile(fxgFile, this.fontVisitContext);
		} catch (CoreException e) {
			GlobalLog.log("ProjectFontVisitor.visitFXGInstance(): couldn't get FXG item definition", e);
		}
	}
	
	/**
	 * A file is marked visited even when parsing fails, so a broken FXG file is tried only once.
	 */
	private static void visitFXGFile(IFile fxgFile, FontVisitorContext fontVisitContext) {
        if(!fontVisitContext.getFilesVisited().keySet().contains(fxgFile)) {
            try {
                final FXGFontVisitor fxgFontVisitor = new FXGFontVisitor(fontVisitContext);
                fxgFontVisitor.visit(fxgFile); 
            } catch(SAXException e) {
                GlobalLog.log("ProjectFontVisitor.visitFXGFile(): couldn't find/resolve fonts", e);
            } catch(IOException e) {
                GlobalLog.log("ProjectFontVisitor.visitFXGFile(): couldn't find/resolve fonts", e);
            } catch(CoreException e) {
                GlobalLog.log("ProjectFontVisitor.visitFXGFile(): couldn't find/resolve fonts",e);
            }
             // no model is kept for FXG files; we only record the fact that the file has been processed.
            fontVisitContext.getFilesVisited().put(fxgFile, null);
        }
	}
	/**
	 * Used to filter the components whose fonts are visited: only RichText and
	 * RichEditableText instances (and their subclasses) are visited.
	 */
	
    public static boolean shouldVisitInstance(IComponentInstance instance) {
        // Code model lookups are done under the CMFactory lock.
        synchronized (CMFactory.getLockObject()) {
            final IClassDefinition cmClass = instance.getCodeModelClass();
            return cmClass != null && (instance.isInstanceOf("spark.components.RichText") || instance.isInstanceOf("spark.components.RichEditableText"));
        }
    }
    
	/** IDesignModelVisitor2 interface support: */
	/**
	 * The key callback to gather data about fonts. FXG instances are visited through
	 * their FXG files; other components are visited themselves if they should be, and
	 * their custom component definitions in the project are visited as well.
	 * Transitions are skipped.
	 */
	public IDesignModel.IDesignModelVisitor2.VisitResult visit(IDesignItem inItem) {
        // Transitions and their children are skipped entirely.
        if(ModelUtils.isTransitions(inItem)) {
            return IDesignModel.IDesignModelVisitor2.VisitResult.SkipChildren;
        }
        try
        {
			if(inItem instanceof IComponentInstance) {
				final IComponentInstance item =
					(IComponentInstance)inItem;
				if(ModelUtils.isFXGInstance(item)) {
					visitFXGInstance(item);
				} else {
					// if it should, process the component itself:
					if(shouldVisitInstance(item)) {
						visitComponentInstance(item);
					}
					// always if there is a definition, process the definition
					// in addition to the consuming component itself:
				    final IFile definitionFile =
				            ModelUtils.getVisualDefinitionSourceInProject(item);
				    if(definitionFile != null && definitionFile.exists()) {
				        visitCustomComponentDefinition(definitionFile);
				    }
				}
				// Every push in a visit is matched by a pop, so the stack is empty after each
				// component.
				assert this.fontVisitContext.getFontContextManager().stackIsEmpty();
			}
		}
		catch (ModelEditException e)
		{
			// A model edit failure is logged and the walk goes on to the next item rather than
			// aborting.
			GlobalLog.log("ModelEditException while walking font model", e);
		}
		return IDesignModel.IDesignModelVisitor2.VisitResult.Continue;
	}

	/**
	 * Private tags are not walked by the visitor.
	 */
	public boolean wantPrivateTags()
	{
		return false;
	}
}
