/*
 * Applies style property edits to CSS rules, whether in standalone stylesheets or in inline Style
 * blocks of an MXML document, and otherwise falls back to the MXML property path of the
 * superclass. Setting a value first uses the rule holding the last existing declaration, then the
 * last rule matching the selector. Failing those, it uses a suitable style block or a newly
 * created default stylesheet, linked from a new Style block. A null or blank value becomes a
 * removal, which deletes every valid declaration of the property. Both edits switch workspace
 * auto-building off first and restore it in a finally block, then save dirty CSS editors and disk
 * models before returning the files they touched.
 */
package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleProperty;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.FileCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public class CSSPropertyModificationStrategy extends MXMLPropertyModificationStrategy
{
	/**
	 * Holds the auto-building setting captured by beginNoAutoBuilding and restored by
	 * endNoAutoBuilding, so each begin must be followed by an end in a finally block.
	 */
	private boolean	fWasAutoBuilding;
	/**
	 * Template text for the default stylesheet created when no rule or block can take a new
	 * property; when it is null, no stylesheet is created.
	 */
	private String	fDefaultCSSContents;
	
	public CSSPropertyModificationStrategy( String cssTemplate )
	{
		this.fDefaultCSSContents = cssTemplate;		
	}
	
	/**
	 * Considers only rules without a media query that list the aggregation's selector by full
	 * name, and returns the one found last. For example, matching rules at offsets 10 and 40 give
	 * the rule at 40, and no match gives null. A standalone CSS rule is ranked by the offset of
	 * its mapped block, not by its own offset.
	 */
	@Override
	public IStyleRule getTargetStyleRule( IStylePropertyAggregation aggregation )
	{
		Map<IStyleRule, IStyleBlock> styleRules = aggregation.getStyleRules();
		int lastRuleOffset = -1;
		IStyleRule lastRule = null;
		for ( IStyleRule rule : styleRules.keySet() )
		{
			if ( rule.getMediaQuery().length() > 0 )
				continue;
			
			IStyleSelector[] selectors = rule.getSelectors();
			boolean hasSelector = false;
			for ( int i = 0; i < selectors.length && !hasSelector; i++ )
			{
				hasSelector = selectors[ i ].getFullName().equals( aggregation.getStyleSelector() );
			}
			if ( hasSelector )
			{
				int ruleOffset = rule.getOffset( );
				if ( rule instanceof CSSStyleRule )
					ruleOffset = styleRules.get(rule).getOffset( );
				if (ruleOffset > lastRuleOffset)
				{
					lastRuleOffset = ruleOffset;
					lastRule = rule;
				}
			}
			
		}
		
		return lastRule;
	}

	/**
	 * Removes every valid declaration of the property across the aggregation. CSS declarations get
	 * an edit enabler and have their editors saved, every touched model is written to disk, and
	 * the touched files are returned. Core and model-edit errors are logged, not thrown.
	 */
	@Override
	public IFile[] removeProperty( IStylePropertyAggregation aggregation, String propertyName )
	{
		Set<IFile> editedFiles = new HashSet<IFile>();
		
		try
		{
			beginNoAutoBuilding();

			Set<IDesignModel> modelsToSave = new HashSet<IDesignModel>();
			Set<IFile> filesToSave = new HashSet<IFile>();
	
			Set<IStyleProperty> properties = aggregation.getStyleProperties( propertyName );
			for ( IStyleProperty property : properties )
			{
				if ( property.isValid() )
				{
					IDesignModel model = property.getDesignModel();
					// Only stylesheet declarations need edit validation and an editor save; an
					// inline declaration just marks its MXML file as edited.
					if ( property instanceof CSSStyleProperty )
					{
						IFile cssFile = model.getTextProvider().getFile();
						setEditEnabler( (DesignModel)model, cssFile );
						filesToSave.add( cssFile );
						editedFiles.add( cssFile );
					}
					else
						editedFiles.add( ((IMXMLModel)property.getDesignModel()).getTextProvider().getFile() );
					modelsToSave.add( model );
					property.remove();				
				}
			}
	
			for ( IFile file : filesToSave )
			{
				saveEditorForFile( file );
			}	
			
			for ( IDesignModel model : modelsToSave )
			{
				DesignModelManager.saveDiskModel( model );
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			endNoAutoBuilding();
		}
		
		return editedFiles.toArray( new IFile[ 0 ] );
	}

	/**
	 * Sets the property on an existing rule when one applies, or else adds a rule to a stylesheet,
	 * to a Style block or through the superclass, and returns the files changed. The only
	 * exception that escapes is the read-only ModelEditException raised while editing an existing
	 * rule; other failures are logged.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IFile[] setPropertyValue( IStylePropertyAggregation aggregation, String propertyName, String value )
		throws ModelEditException
	{
		Set<IFile> editedFiles = new HashSet<IFile>();
		// A blank value is treated as removal, and this path returns an empty array.
		if ( value == null || value.trim().equals( "" ) )
		{
			removeProperty( aggregation, propertyName );
			return editedFiles.toArray( new IFile[0] );
		}

		Map<IStyleRule, IStyleBlock> styleRules = aggregation.getStyleRules();
		IMXMLModel mxmlModel = aggregation.getModel();

		try
		{
			beginNoAutoBuilding();			
			
			String propertyNameCSSVersion = CSSNameConverter.createCSSName( propertyName );
			// Prefers the rule that holds the last existing declaration of this property; only if
			// there is none does it fall back to the last rule matching the selector.
			IStyleProperty property = aggregation.getLastStyleProperty( propertyName );
			IStyleRule lastRule = property != null ? (IStyleRule) property.getParentItem() : null;
			if ( lastRule == null ) //we haven't found an exactly matching rule
			{
				lastRule = getTargetStyleRule( aggregation );
			}
	
			if ( lastRule != null )
			{
				IDesignModel model = lastRule.getDesignModel();
				IFile cssFile = null;
				// Rules in standalone stylesheets live in their own model, which gets an enabler
				// so that edits are validated against the CSS file first.
				if ( lastRule instanceof CSSStyleRule )
				{
					cssFile = model.getTextProvider().getFile();
					setEditEnabler( (DesignModel)model, cssFile );
				}
				
				try
				{
					lastRule.setProperty( propertyNameCSSVersion, value );
					// A CSS edit flushes any dirty editor on that file before the disk model is
					// saved; an inline edit reports the MXML file instead.
					if ( cssFile != null )
					{
						saveEditorForFile( cssFile );
						editedFiles.add( cssFile );
					}
					else
						editedFiles.add( mxmlModel.getTextProvider().getFile() );
					DesignModelManager.saveDiskModel( model );
				}
				catch (ModelEditException e)
				{
					// Only a read-only model is reported to the caller
					if (e.getReason().equals("Model is read-only"))
						throw e;
				}
			}
			else
			{
				//Try to find a source CSS and use that for the rule
				//Write to a default CSS if no source CSS can be found, and then create a style block with the source tag
				//Write to the MXML <Style> block if the CSS can't be created at all
				ICSSRoot cssRoot = null;
				IFile cssFile = null;
				IStyleBlock blockToUse = null;
				int greatestOffset = -1;
				//If there is no rule we can edit, create a style block or a standalone CSS if necessary.
				try
				{
					// Blocks are visited in set order, and a block replaces the current choice
					// only if its offset is greater. Until a source stylesheet has been chosen, a
					// block without a source qualifies. Once one is chosen, only blocks whose
					// source resolves to an existing, writable file can replace it.
					Set<IStyleBlock> blocks = aggregation.getStyleBlocks();
					for ( IStyleBlock block : blocks )
					{
						int offset = block.getOffset();
						if (offset > greatestOffset)
						{
							if (cssFile != null)
							{
								IMXMLProperty prop = ( (ITag) block ).getAttribute("source");
								if ( prop != null && prop.getValue() != null && prop.getValue().toString().length() > 0 )
								{
									IFile sourceCSS = getSourceCSS( aggregation, prop );
									if (sourceCSS != null && sourceCSS.exists() && !sourceCSS.isReadOnly())
									{
										cssFile = sourceCSS;
										blockToUse = block;
										greatestOffset = offset;
									}
								}
							}
							else
							{
								IMXMLProperty prop = ( (ITag) block ).getAttribute("source");
								if ( prop != null && prop.getValue() != null && prop.getValue().toString().length() > 0 )
								{
									IFile sourceCSS = getSourceCSS( aggregation, prop );
									if (sourceCSS != null && sourceCSS.exists() && !sourceCSS.isReadOnly())
									{
										cssFile = sourceCSS;
										blockToUse = block;
										greatestOffset = offset;
									}
								}
								else
								{
									blockToUse = block;
									greatestOffset = offset;
								}
							}
						}
					}
					
					// A default stylesheet is created only when no block qualified; with a null
					// template this returns null and cssFile stays null.
					if (blockToUse == null)
						cssFile = CSSFileCreator.createDefaultCSSFile( mxmlModel, fDefaultCSSContents );
					if (cssFile != null)
					{
						CSSModel cssModel = (CSSModel) DesignModelManager.getSharedModel( cssFile );
						cssRoot = cssModel.getRoot();
					}
				}
				catch ( FileCreator.FileAlreadyExistsException e )
				{
					GlobalLog.log( e.getMessage(), e );
				}
				catch ( FileCreator.FileCreatorException e )
				{
					GlobalLog.log( e.getMessage() + "; Backup plan: Writing styles to internal Style block", e );
				}
				catch ( CoreException e )
				{
					GlobalLog.log( e.getMessage(), e );
				}
				finally
				{
					// Runs even after a logged creation failure. With a loaded, existing
					// stylesheet, the rule is appended to it, and a Style block sourcing the file
					// is added unless one already exists. Otherwise an inline block receives the
					// rule, and if there is neither, the superclass writes the value through MXML.
					if ( cssRoot != null && cssFile != null && cssFile.exists())
					{
						IStyleRule cssRule = cssRoot.newRule( aggregation.getStyleSelector(), IStyleBlock.CREATE_RULE_AT_END );
						cssRule.setProperty( propertyNameCSSVersion, value );
						styleRules.put( cssRule, cssRoot );
						editedFiles.add( cssFile );
						try
						{
							IStyleBlock createdBlock = null;
							DesignModelManager.saveDiskModel( cssRoot.getDesignModel() );
							//Create CSS block with the source attribute if there isn't one already
							if (shouldCreateStyleBlock( mxmlModel, cssFile.getName() ) )
							{
								// The MXML file is counted as edited only when a linking block had
								// to be added.
								createdBlock = aggregation.createStyleBlock( false );
								((ITag)createdBlock).setAttribute( "source", cssFile.getName() );
								editedFiles.add( mxmlModel.getTextProvider().getFile() );
							}
						}
						catch ( CoreException e )
						{
							GlobalLog.log( e.getMessage(), e );
						}
					}
					else if ( blockToUse != null )
					{
						IStyleRule blockRule = blockToUse.newRule( aggregation.getStyleSelector(), IStyleBlock.CREATE_RULE_AT_END );
						blockRule.setProperty( propertyNameCSSVersion, value );
						styleRules.put( blockRule, blockToUse );
						editedFiles.add( mxmlModel.getTextProvider().getFile());
					}
					else
						editedFiles.addAll( Arrays.asList( super.setPropertyValue( aggregation, propertyName, value ) ) );	
				}
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			endNoAutoBuilding();
		}
		
		return editedFiles.toArray( new IFile[0] );
	}
	
	/**
	 * Null rules and rules inside a media query are never used.
	 */
	@Override
	public boolean shouldUseRule( IStyleRule rule )
	{
		if ( rule != null && (rule.getMediaQuery().length() == 0) )
			return true;
		return false;
	}
	
	/**
	 * The enabler asks the workspace to validate editing the file, with the active shell for any
	 * prompt, and it allows editing only when the returned status is OK.
	 */
	private void setEditEnabler( DesignModel designModel, final IFile cssFile )
	{
		final IFile fileToEdit = cssFile;
		designModel.setEditEnabler( new DesignModelPlugin.EditEnabler()
		{
			public boolean enableEditing()
			{
				IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] {fileToEdit}, FlexProjectCore.getActiveShell() );
				return status.isOK();
			}
		} );
	}

	/**
	 * Resolves the source attribute against the MXML file's folder within the project. For
	 * example, default path src/Main.css with source styles/a.css gives src/styles/a.css.
	 */
	private IFile getSourceCSS( IStylePropertyAggregation aggregation, IMXMLProperty prop )
	{
		IProject project = aggregation.getModel().getContext().getProject();
		IPath path = CSSFileCreator.getDefaultCSSFilePath( aggregation.getModel(), "" );
		path = path.removeLastSegments( 1 ).append( prop.getValue().toString() );
		return project.getFile( path );
	}

	/**
	 * Checks only the root's direct children. Any Style block whose source ends with the file name
	 * prevents creation, so a source of sub/a.css also counts for a.css.
	 */
	private boolean shouldCreateStyleBlock( IMXMLModel mxmlModel, String cssFilename )
	{
		List <? extends IDesignItem> children = mxmlModel.getRootItem().getChildren();
		for ( IDesignItem item : children )
		{
			if ( item instanceof IStyleBlock )
			{
				IMXMLProperty source = ( (ITag) item ).getAttribute( "source" );
				if ( source != null && source.getValue().toString().endsWith( cssFilename ) )
					return false;
			}
		}
		return true;
	}

	/*
	 * Temporarily turns off workspace auto-building while a property is being set,
	 * remembering the previous setting for endNoAutoBuilding.
	 */	
	private void beginNoAutoBuilding()
	{
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription wsDesc = ws.getDescription();
        // The prior state is saved first so that endNoAutoBuilding can restore it; if
        // auto-building was already off, nothing is changed here.
        fWasAutoBuilding = wsDesc.isAutoBuilding();
        if (fWasAutoBuilding) {
                // temporarily disable auto-building
                wsDesc.setAutoBuilding(false);
                try {
					ws.setDescription(wsDesc);
				} catch (CoreException e) {
					// Do nothing.
				}
        }
	}

    /**
     * Restores the workspace auto-building setting saved by beginNoAutoBuilding.
     */
	private void endNoAutoBuilding()
	{
        // re-enable auto building if needed
		IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription wsDesc = ws.getDescription();
        // Writes back the remembered value unconditionally, and, as in beginNoAutoBuilding, a
        // failure to apply the description is ignored.
        wsDesc.setAutoBuilding(fWasAutoBuilding);
		try {
			ws.setDescription(wsDesc);
		} catch (CoreException e) {
			// Do nothing.
		}
	}

}
