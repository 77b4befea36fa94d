package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.util.FileCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * An implementation of {@link IStyleRuleModificationStrategy} which
 * will directly modify an external CSS file.
 */
public class CSSRuleModificationStrategy extends AbstractStyleModificationStrategy implements IStyleRuleModificationStrategy
{
	protected String fDefaultCSSContents;

	public CSSRuleModificationStrategy(String cssTemplate)
	{
		this.fDefaultCSSContents = cssTemplate;
	}

	/**
	 * Adds a rule for the aggregation's selector to the external CSS file, creating that file and
	 * a style block pointing at it if none exists. Returns the MXML file on success, or an empty
	 * array on any logged failure.
	 */
	public IFile[] addRule(IStyleRuleAggregation aggregation, Map<String, String> properties)
	{
		boolean success = true;
		IMXMLModel mxmlModel = aggregation.getModel();
		try
		{
			mxmlModel.beginEditBatch();

			// get the external style block
			IFile cssFile = null;
			IStyleBlock block = this.getStyleBlock(aggregation);
			// create a default block if there isn't one
			if (block == null)
			{
				block = aggregation.createStyleBlock(false);
				// create a default CSS file
				cssFile = CSSFileCreator.createDefaultCSSFile(mxmlModel, this.fDefaultCSSContents);

				// add the source property to the block and then add the block to the aggregation
				((ITag)block).setAttribute("source", cssFile.getName()); //$NON-NLS-1$
				aggregation.getStyleBlocks().add(block);
			}
			// A block with a source refers to an external CSS file,
			// so load the CSS model of that file
			if (((IStyle)block).getSource() != null)
			{
				// Resolving the path and loading the shared CSS model happen under the code model
				// lock.
				synchronized (CMFactory.getLockObject())
				{
					// The MXML file's location is made project-relative by dropping the segments
					// it shares with the project location. The block's source is then resolved
					// against the MXML file's folder, e.g. /ws/proj/src/Main.mxml with source
					// "a.css" gives src/a.css.
					IPath modelPath = mxmlModel.getTextProvider().getFile().getLocation();
					int numMatchingProject = modelPath.matchingFirstSegments(mxmlModel.getContext().getProject().getLocation());
					modelPath = modelPath.removeFirstSegments(numMatchingProject);
					IPath cssPath = modelPath.removeLastSegments(1).append(((IStyle)block).getSource());
					cssFile = mxmlModel.getContext().getProject().getFile(cssPath);
					// Reset so that a source naming a missing file leaves block null, and the
					// method reports failure instead of writing into the MXML block.
					block = null;
					if (cssFile != null && cssFile.exists())
					{
						CSSModel cssModel = (CSSModel)DesignModelManager.getSharedModel(cssFile);
						block = cssModel.getRoot();
					}
				}
			}
			if (block != null)
			{
				IStyleRule newRule = null;
				// fontFace doesn't get a selector
				if (!aggregation.getStyleSelector().toString().equals("@font-face"))  	//$NON-NLS-1$
				{
					newRule = block.newRule(aggregation.getStyleSelector(), -1);
					newRule.setProperties(properties.keySet().toArray(new String[0]), properties.values().toArray(new String[0]));
				}
				else
				{
					String fontFamily = properties.get("fontFamily"); 	//$NON-NLS-1$
					String fontWeight = properties.get("fontWeight"); 	//$NON-NLS-1$
					String fontStyle = properties.get("fontStyle"); 	//$NON-NLS-1$
					String src = properties.get("src"); 				//$NON-NLS-1$

					// embedAsCFF defaults to true when a source is given
					assert fontFamily != null;
					// A missing weight or style is passed as null rather than false, so
					// newFontFace can tell "not given" from "normal".
					Boolean isBold = fontWeight == null ? null : Boolean.valueOf("bold".equals(fontWeight)); 	//$NON-NLS-1$
					Boolean isItalic = fontStyle == null ? null : Boolean.valueOf("italic".equals(fontStyle)); 	//$NON-NLS-1$
					newRule = block.newFontFace(fontFamily, isBold, isItalic);
					if (src != null)
					{
						newRule.setProperty("src", src); 	//$NON-NLS-1$
						// embedAsCFF and unicodeRange are only written when src is present;
						// without src both are ignored.
						String embedAsCFF = properties.get("embedAsCFF"); //$NON-NLS-1$
        
						if (embedAsCFF == null) 
						{
							embedAsCFF = "true"; //$NON-NLS-1$
						}
						newRule.setProperty("embedAsCFF", embedAsCFF); 	//$NON-NLS-1$
                    
                    	String unicodeRange = properties.get("unicodeRange"); //$NON-NLS-1$
                    	
						if (unicodeRange != null) 
						{
                        	newRule.setProperty("unicodeRange", unicodeRange); //$NON-NLS-1$
						} 
					}
				}
				aggregation.getStyleRules().put(newRule, block);
                // cssFile is set both for a newly created file and for a resolved source. The
                // editor for it is saved before the disk model is written.
                if(cssFile != null)
                {
                    saveEditorForFile(cssFile);
                }
				DesignModelManager.saveDiskModel(block.getDesignModel());
			}
			else
			{
				success = false;
			}
		}
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		catch (FileCreator.FileAlreadyExistsException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		catch (FileCreator.FileCreatorException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		finally
		{
			// Runs even after a failure, so every beginEditBatch is matched.
			mxmlModel.endEditBatch();
		}
		return success ? new IFile[]{mxmlModel.getTextProvider().getFile()} : new IFile[0];
	}

	/**
	 * Removes every aggregated rule, in any file, whose values match all given properties. An
	 * empty map matches and removes every rule.
	 */
	public IFile[] removeRule(IStyleRuleAggregation aggregation, Map<String, String> properties)
	{
		boolean success = true;
        IMXMLModel mxmlModel = aggregation.getModel();
        
        try
        {
	        mxmlModel.beginEditBatch();
	        
	        Set<IDesignModel> modelsToSave = new HashSet<IDesignModel>();
			Set<IFile> filesToSave = new HashSet<IFile>();
	        Set<IStyleRule> rulesToRemove = new HashSet<IStyleRule>();

	        // create a list of rules to remove
	        for (IStyleRule rule : aggregation.getStyleRules().keySet())
	        {
	            boolean hasAllProperties = true;
	            
	            // check if this rule has all of the properties that we're looking for
	            for (String property : properties.keySet())
	            {
	                IStyleProperty styleProperty = rule.getProperty(property);

	                // CSS values may be stored unquoted. The given value is stripped of its
	                // url("...") wrapper so it compares equal to the stored one.
	                String givenValue = this.fixURL(properties.get(property));
	                
	                if (styleProperty == null || !styleProperty.getValue().toString().equals(givenValue))
	                {
	                    hasAllProperties = false;
	                    break;
	                }
	            }
	            
	            if (hasAllProperties)
	            {
	                // if all of the given properties were found in this rule, add this to the list
	                // of rules to remove
	            	rulesToRemove.add(rule);
	            	// The file is captured before removal, while the rule still belongs to its
	            	// model.
	            	filesToSave.add(rule.getDesignModel().getTextProvider().getFile());
	            }
	        }
	        
	        // remove all of the rules that we sorted out from the aggregation
	        for (IStyleRule rule: rulesToRemove)
	        {
	            // Removal happens after the scan, so the aggregation's map is not changed while it
	            // is being iterated.
	            rule.remove();
				modelsToSave.add(rule.getDesignModel());
				aggregation.getStyleRules().remove(rule);
	        }
			
			for (IFile file : filesToSave)
			{
				this.saveEditorForFile(file);
			}
			
			for (IDesignModel dModel : modelsToSave)
			{
				DesignModelManager.saveDiskModel(dModel);
			}
        }
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
			success = false;
		}
        finally
        {
	        mxmlModel.endEditBatch();
        }
        return success ? new IFile[]{mxmlModel.getTextProvider().getFile()} : new IFile[0];
	}

	public boolean shouldUseRule(IStyleRule rule)
	{
		// External style block always uses all of its rules
		return true;
	}

	/**
	 * Returns the text between the first and last double quote when the string starts with "url",
	 * e.g. url("a.png") gives a.png. Otherwise, or with fewer than two quotes, it returns the
	 * input unchanged. A null input throws.
	 */
	private String fixURL(String urlString)
	{
		String fixed = urlString;
		
		if (urlString.startsWith("url")) //$NON-NLS-1$
		{
			int startQuote = urlString.indexOf("\""); //$NON-NLS-1$
			int endQuote = urlString.lastIndexOf("\""); //$NON-NLS-1$
			
			if (startQuote != endQuote && startQuote > -1 && endQuote > -1)
			{
				fixed = urlString.substring(startQuote + 1, endQuote);
			}
		}
		
		return fixed;
	}
}
