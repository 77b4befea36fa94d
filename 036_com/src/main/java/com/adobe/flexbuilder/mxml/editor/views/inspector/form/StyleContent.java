/*
 * Builds the Style section of a property inspector: a stack of dividers and rows of style controls
 * for the components currently selected in the model. createContent first disposes the controls
 * from the previous build and works out the selection's common base class and whether a project
 * exists. It then picks one of three builders: a Halo builder, a Spark builder, or a no-theme
 * builder, chosen from the SDK major version or the project's theme. Each builder adds widgets to
 * fMainContent and registers every IProperty it connects in fProperties, which is what gets
 * disposed on the next build or in dispose. Builders share fModel, which createContent must set
 * first, and borderFirstColWidth, which the border rows must measure before the fill rows read it.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.css.editor.ui.pi.form.controls.FontSection;
import com.adobe.flexbuilder.editorcore.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.AlphaProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CheckBoxProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Divider;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.GradientFills;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ListBackground;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.SkinProperty;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.StyleProperty;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.css.core.themes.SDKThemeValidator;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public class StyleContent implements ISectionContent
{
    /**
     * Width hint in pixels for the small numeric text fields (alpha, corner radius, border weight,
     * padding), and the base from which DEFAULT_SWATCH_WIDTH is derived.
     */
    public final static int DEFAULT_FIELD_WIDTH = 45;
    /**
     * Color swatches are a platform-dependent pad wider than the text fields: 45 + 6 = 51 on Mac
     * OS X and 45 + 12 = 57 elsewhere.
     */
    public final static int DEFAULT_SWATCH_WIDTH = DEFAULT_FIELD_WIDTH
        + (NativeControl.isMacOSX() ? 6 : 12);

    /**
     * Preferred width of the corner-radius control, set at the end of createBorderAlphaRows and
     * read by createBGFillRow and ListBackground to line their first column up with the border
     * rows. It starts at 0, and createContent never resets it, so a build that skips the border
     * rows keeps the value measured by an earlier build.
     */
    protected int borderFirstColWidth = 0;
    
    /**
     * Outer composite with a StackLayout. The first createContent call creates it and later calls
     * reuse it; it is both the value createContent returns and the widget dispose releases.
     */
    protected Composite fComposite;
    /**
     * Desktop variant of the Spark color section, one of two children of fSparkColorComposite;
     * updateSparkColorStyleComposite makes it the top control for non-mobile projects.
     */
    protected Composite fNonMobileComposite;
    /**
     * Mobile variant of the Spark color section; updateSparkColorStyleComposite shows it when
     * isMobileProject returns true.
     */
    protected Composite fMobileComposite;

    /**
     * Content of the UI inside the stacked composite. getHeight() measures this
     * rather than the outer composite.
     */
    protected Composite fMainContent;

    /**
     * Model passed to the latest createContent call. Every create method reads attribute
     * availability and default values from it, so none of them may run before createContent has
     * stored it.
     */
    protected IPropertiesModel   fModel;
    /**
     * Every control connected during a build is added here, so the next createContent call and
     * dispose can dispose it. The padding TextProperty controls and the dividers and labels are
     * not added.
     */
    protected ArrayList<IProperty>   fProperties = new ArrayList<IProperty>();
    /**
     * StackLayout installed on fSparkColorComposite once both color variants exist.
     * updateSparkColorStyleComposite does nothing to the stack while this is null.
     */
    private StackLayout fParentStackLayout;
    /**
     * Parent of the two color-section variants. It first gets a GridLayout while its children are
     * created, then switches to fParentStackLayout.
     */
    private Composite fSparkColorComposite;
    
    public StyleContent()
    {
    	// do nothing
    }

    /**
     * Rebuilds the section for inModel and returns the reused outer composite. Order matters: old
     * controls are disposed, the base class and project presence are resolved, a new fMainContent
     * is filled by one theme builder, and only then does it replace the previous top control of
     * the stack.
     */
    public Composite createContent(Composite inParent, IPropertiesModel inModel)
    {
        fModel = inModel;
        
        // Controls from the previous build are disposed and forgotten first, so fProperties only
        // ever holds controls belonging to the current build.
        for (IProperty property : fProperties)
        {
            property.dispose();
        }
        fProperties.clear();

        // The outer composite uses a StackLayout whose top control is the
        // main content; it is created once and reused.
        if (fComposite == null)
        {
            // Created only once. Every later build adds a new fMainContent under this same
            // composite and swaps it in as the stack's top control.
            fComposite = new Composite(inParent, SWT.NONE);

            StackLayout layout = new StackLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            fComposite.setLayout(layout);
        }

        // A null result means the selected items have no shared base class. In that case, and
        // whenever the code below leaves the result null, no style rows are built.
        String baseClassName = inModel.getCommonBaseClass();

        // if no common base class is available, fall back to the class
        // for the display class name
        if(baseClassName == null)
        {
            // The assertions state the assumption that a missing base class goes with zero
            // displayed items and that the tag lookup then also yields null. With assertions
            // disabled neither is checked, and whatever the lookup returns is used as the base
            // class.
            assert(inModel.getDisplayItemCount() == 0);
            baseClassName = TagUtilities.getClassNameForTag(inModel
                .getDisplayClassName());
            
            assert(baseClassName == null);
        }

        // Determine whether there is an active project before building the section.
        boolean projectExists = false;

        // Both project lookups run while holding the code-model lock object. A project counts as
        // present if the active page has an active code-model project, or failing that, if the
        // active Eclipse project maps to one.
        synchronized (CMFactory.getLockObject())
        {
            IWorkbenchPage inProjectPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage();

            projectExists = (EditorUtility.getActiveCodeModelProject(inProjectPage, false) != null);
            
            if (!projectExists)
            {
            	projectExists = (EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false) != null);
            }
        }

        // A fresh main content is created on every build. The previous one remains the stack's top
        // control until the swap at the end of this method.
        fMainContent = new Composite(fComposite, SWT.NONE);

        // A single-column grid, so each divider and row the builders add stacks vertically in the
        // order they are created.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;

        fMainContent.setLayout(layout);

        // Style rows are built only when a base class is known and it is either a visual component
        // in the code-model project or there is no project at all. Otherwise fMainContent stays
        // empty and getHeight reports 0.
        if (baseClassName != null &&
        		(MXMLQueries.isVisualComponent(baseClassName, inModel.getCodeModelProject()) || !projectExists))
        {
            // Branch on the different style values and show the appropriate
            // appearance UI.

            IActionScriptProjectSettings settings = inModel.getProject().getProjectSettings();

            // if this is a Flex 3 project, it's always Halo, so we
            // don't need to do all the theme checking
            if (settings != null
                    && settings.getFlexSDK().getVersion().getMajor() == FlexProjectConstants.FLEX_VERSION_3.getMajor())
            {
                // When the project's SDK major version equals that of
                // FlexProjectConstants.FLEX_VERSION_3, the Halo builder runs without consulting
                // the theme. Null settings fall through to the theme check.
                createHaloThemeStyles(fMainContent, baseClassName);
            }
            else
            {
                // The validator examines the project's theme. The Spark check comes first, so a
                // theme that passes both checks gets the Spark UI.
                SDKThemeValidator themeValidator = new SDKThemeValidator(inModel.getProject());
                if (themeValidator.isSparkBasedTheme())
                {
                    createSparkThemeStyles(fMainContent, baseClassName);
                }
                else if (themeValidator.isHaloBasedTheme())
                {
                    createHaloThemeStyles(fMainContent, baseClassName);
                }
                // neither a Spark nor a Halo based theme
                else
                {
                    createNoThemeStyles(fMainContent, baseClassName);
                }
            }
        }

        // Swap step. Disposing the old top control, the previous fMainContent, also disposes all
        // of its child widgets. On the first call topControl is null and nothing is disposed.
        StackLayout stackLayout = (StackLayout)fComposite.getLayout();

        if (stackLayout.topControl != null)
        {
            stackLayout.topControl.dispose();
        }

        stackLayout.topControl = fMainContent;
        // The new top control only appears after the stack is laid out again.
        fComposite.layout();
        
        return fComposite;
    }

    /**
     * Spark builder. Classes derived from either application base class get the appearance link,
     * the background section and the preloader section. Every other class gets the no-theme rows
     * followed by the background, content background, color, border and padding sections, in that
     * vertical order.
     */
    protected void createSparkThemeStyles(Composite composite, String baseClassName)
    {
        // The root element of an application is reported either as
        // spark.components.Application or as mx.core.Application;
        // both get the application UI.
        if (PathUtility.isDerivedFrom(baseClassName, "spark.components.Application") ||
                PathUtility.isDerivedFrom(baseClassName, "mx.core.Application"))
        {
            createGumboAppearanceLinkComposite(composite);
            createSparkBackgroundStyles(composite);
            createSparkPreloaderStyles(composite);
        }
        else
        {
            // Shared rows come first: the Group/View notice, the skin and style rows, and the text
            // section.
            createNoThemeStyles(composite, baseClassName);
            createSparkBackgroundStyles(composite);
            createSparkContentBackgroundStyles(composite);
            createSparkColorStyles(composite);
            createSparkBorderSection(composite);
            createSparkPaddingSection(composite, baseClassName);

            // we've now set up the composites but they're all uninitialized
            // so we have to swizzle for the correct composite and
            // cause a re-layout
            updateSparkColorStyleComposite();
        }
    }
    
    /**
     * The preloader section is added only when the model has a preloaderChromeColor attribute.
     * Because of that guard, the setEnabled call below always receives true.
     */
    private void createSparkPreloaderStyles(Composite composite)
    {
        String attString = "preloaderChromeColor";
        AttributeItem chromeColorAttr = fModel.getAttributeByName(attString);
        
        // if this app supports preloaderChromeColor (gumbo), then generate the preloader chrome color UI
        if (chromeColorAttr != null)
        {
            Divider textDivider = new Divider(composite, FormMessages.getString("StyleContent.Preloader")); //$NON-NLS-1$
            textDivider.setData("name", "GumboAppPreloaderDivider");  //$NON-NLS-1$  //$NON-NLS-2$
            textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            // A two-column, equal-width row with a 13-pixel side margin and a 15-pixel gap, built
            // by getRow.
            Composite appGrid = getRow(composite, 2, true);
            
            ColorProperty chromeColor = new ColorProperty(attString, 
                    FormMessages.getString("StyleContent.PreloaderChromeColor"), FormMessages.getString("StyleContent.PreloaderChromeColorToolTip")); //$NON-NLS-1$
            chromeColor.connect(appGrid, fModel);
            chromeColor.setEnabled(chromeColorAttr != null);
            chromeColor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
            GridData chromeColorData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            chromeColor.setLayoutData(chromeColorData);
            // Tags the widget with a "name" data key built from the attribute, giving
            // "gumboCellpreloaderChromeColor" here.
            chromeColor.setData("name", "gumboCell" + attString);  //$NON-NLS-2$        
            fProperties.add(chromeColor);
            
            // An empty label fills the second column so the single color cell doesn't stand alone
            // in the row. Its width hint is the swatch control's preferred width plus 20; for a
            // control 80 pixels wide, the hint is 100.
            Label spaceFiller = new Label(appGrid, SWT.NONE);
            GridData spaceFillerData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            spaceFillerData.widthHint = chromeColor.computeSize(-1, -1).x + 20;
            spaceFiller.setLayoutData(spaceFillerData);
        }
    }
    
    /**
     * Halo builder. It adds the no-theme rows, then the border rows, then either the list
     * background or the fill rows. The border rows must come before the fill rows because they set
     * borderFirstColWidth.
     */
    protected void createHaloThemeStyles(Composite composite, String baseClassName)
    {
        createNoThemeStyles(composite, baseClassName);

        // The border divider and both border rows are added together when either attribute group
        // is present. Each row still disables the individual controls whose attribute is missing.
        if (canHaveBorderAlpha() || canHaveBGBorder())
        {
            createBorderAlphaDivider(composite);
            createBGBorderRow(composite, baseClassName);
            createBorderAlphaRows(composite, baseClassName); // sets borderFirstColWidth
                                                             // used by the fill rows
        }
        
        // List-derived components get a single ListBackground control in place of the fill rows.
        // It is sized from borderFirstColWidth, which is still 0 on the first build if the border
        // rows were skipped.
        if (PathUtility.isDerivedFrom(baseClassName, "mx.controls.listClasses.ListBase")) //$NON-NLS-1$
        {
            createFillDivider(composite);

            // List based components get a dedicated background control.
            ListBackground bg = new ListBackground(borderFirstColWidth); 
            bg.connect(getRow(composite, 2, true), fModel);
            fProperties.add(bg);
        }
        else if (canHaveBGFillRow() || canHaveFillRowSkinned())
        {
            createFillDivider(composite);
            createBGFillRow(composite);
            createFillRowForSkinned(composite, baseClassName);
        }
    }

    /**
     * Rows shared by all themes: a notice for Spark Group and View descendants, then the skin and
     * style rows, then the text section when the model has fontFamily.
     */
    protected void createNoThemeStyles(Composite composite, String baseClassName)
    {

        if (PathUtility.isDerivedFrom(baseClassName, "spark.components.Group") ||
        	PathUtility.isDerivedFrom(baseClassName, "spark.components.View"))
        {
            // Gumbo Group and View cases - put up a small message
            Composite msgComposite = getRow(composite, 2, false);
            // getRow's equal-width layout is replaced by a plain two-column grid, so the icon and
            // the message sit side by side at their natural widths.
            msgComposite.setLayout(new GridLayout(2,false));
            msgComposite.setLayoutData(new GridData(SWT.CENTER));
            // add the warning icon and then the text
            Label warningImage = new Label(msgComposite, SWT.LEFT);
            warningImage.setImage(FlexImageDatabase.get("/icons/project/C_Tips_m.png")); //$NON-NLS-1$
            Label msg = new Label(msgComposite, SWT.LEFT);
            // The View check runs first, so View descendants get the View message and all other
            // classes that reach this point get the Group message.
            String theMsg = PathUtility.isDerivedFrom(baseClassName, "spark.components.View")? FormMessages.getString("StyleContent.ViewStyles") : FormMessages.getString("StyleContent.GroupStyles");
            msg.setText(theMsg);
        }

        // edit skin and convert to css rows
        createStyleAndSkinEditRows(composite, baseClassName);
                    
        createFontStyleRow(composite);
    }

    /**
     * Create a simple cell containing just a color swatch.  This assumes that we've created
     * a row that has the correct number of columns (i.e., getRow(composite, 2, false)).
     * 
     * @param row
     * @param propertyId
     * @param propertyName
     * @param tooltip
     * @param grab
     */
    protected void addGumboStyleColorCell(Composite row, String propertyId, String propertyName, String tooltip, boolean grab)
    {
        // Each cell is always created and is merely disabled when the model lacks propertyId. This
        // keeps the swatch grid the same shape across components that support different subsets of
        // colors. The grab flag controls whether the cell takes extra horizontal space in its row.
        ColorProperty theProperty = new ColorProperty(propertyId, propertyName,
        		tooltip);

        theProperty.connect(row, fModel);
        theProperty.setEnabled(fModel.getAttributeByName(propertyId) != null);
        theProperty.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
        GridData lData = new GridData(SWT.RIGHT, SWT.CENTER, grab, false);
        theProperty.setLayoutData(lData);
        // The name key combines a fixed prefix with the property id, for example
        // "gumboCellfocusColor".
        theProperty.setData("name", "gumboCell" + propertyId);  //$NON-NLS-1$  //$NON-NLS-2$
        fProperties.add(theProperty);
    }
    
    protected void createFillDivider(Composite composite)
    {
        Divider fillDivider = new Divider(composite, CommonMessages.getString("StyleContent.FillHeader")); //$NON-NLS-1$
        fillDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    protected void createBorderAlphaDivider(Composite composite)
    {
        Divider divider = new Divider(composite, CommonMessages.getString("StyleContent.BorderAlphaHeader")); //$NON-NLS-1$
        divider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
    
    /**
     * Creates a row composite that fills the parent horizontally and is top-aligned, with no
     * vertical margin. The gap between columns is 15 pixels when large is set and 5 pixels
     * otherwise.
     */
    protected Composite getRow(Composite composite, int columns, boolean makeColumnsEqualWidth, boolean large, int marginWidth)
    {
        Composite row = new Composite(composite, SWT.NONE);

        GridLayout gridLayout = new GridLayout(columns, false);
        gridLayout.marginWidth = marginWidth;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = large ? 15 : 5;
        gridLayout.makeColumnsEqualWidth = makeColumnsEqualWidth;

        row.setLayout(gridLayout);
        row.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,1,1));

        return row;
    }

    protected Composite getRow(Composite composite, int columns, boolean large)
    {
        // Shorthand used by most sections: equal-width columns and a 13-pixel margin on each side.
        return getRow(composite, columns, true, large, 13);
    }

    /**
     * The model's project is preferred. Only when it is missing is the active page's ActionScript
     * or Flex project looked up, under the code-model lock. A project is mobile only if it is
     * AIR-based and not a desktop project; a null project fails the instanceof test and counts as
     * non-mobile.
     */
    private boolean isMobileProject()
    {
    	IActionScriptProject asProject = null;
    	
    	if (fModel != null)
    		asProject = fModel.getProject();
    	
    	if (asProject == null)
    	{
	        synchronized (CMFactory.getLockObject())
	        {
	            IWorkbenchPage inProjectPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
	                .getActivePage();
	
	            asProject = EditorUtility.getActiveActionScriptOrFlexProject(inProjectPage);
	        }
    	}
        if (asProject instanceof IAIRBasedProject &&
        	!((IAIRBasedProject)asProject).isDesktopProject())
        	return true;
        else
        	return false;
    }
    
    /**
     * The skin row needs a skin-editable component in a non-mobile project. The style row needs a
     * style client that is not derived from SWFLoader. The holder row is created only if at least
     * one of the two applies.
     */
    protected void createStyleAndSkinEditRows(Composite composite, String baseClassName)
    {        
        // Check whether we support the edit skin and convert to css options
        boolean skinEditable = MXMLQueries.isSkinEditableComponent(baseClassName, 
        		fModel.getCodeModelProject()) && !isMobileProject();
        boolean styleClient = MXMLQueries.isStyleClient(baseClassName, fModel.getCodeModelProject());

        // SWFLoader gets no convert to css option
        if (PathUtility.isDerivedFrom(baseClassName, "mx.controls.SWFLoader")) //$NON-NLS-1$
        {
            styleClient = false;
        }

        if(skinEditable || styleClient)
        {
            // A single-column holder. The skin row, when present, is created before the style row,
            // so it appears above it.
            Composite row = getRow(composite, 1, false); // holds the skin and css rows
            row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            if (skinEditable)
                createEditSkin(row);
            if (styleClient)
                createConvertToCSS(row);
        }
    }

    private void createConvertToCSS(Composite composite)
    {
        // The three named locals feed the five-argument getRow: equal columns, the small gap, and
        // no side margin, so the combo lines up with the holder's edges.
        boolean makeColumnsOfEqualWidth = true;
        boolean largeGap = false;
        int leftRightMargin = 0;
    	Composite row = getRow(composite, 1, makeColumnsOfEqualWidth, largeGap, leftRightMargin);
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The styleName combo receives the model in its constructor and again through connect.
        StyleProperty prop = new StyleProperty("styleName", CommonMessages.getString("StyleContent.StyleTitle"), fModel); //$NON-NLS-1$ //$NON-NLS-2$

        prop.connect(row, fModel);

        // fixed combo width, wider on Mac
        GridData sData = new GridData(SWT.FILL, SWT.CENTER, true, false);

        // The combo's width hint is 180 pixels on Mac OS X and 140 pixels on other platforms.
        if (Platform.getOS().equals(Platform.OS_MACOSX))
            sData.widthHint = 180;
        else    
            sData.widthHint = 140;
        
        prop.setLayoutDataOnCombo(sData);
        
        // the no-style entry is only offered for a single selected item
        if (fModel.getDisplayItemCount() > 1)
            prop.setDisplayNoStyle(false);
        else
            prop.setDisplayNoStyle(true);            
        
        fProperties.add(prop);
    }
    
    /**
     * Builds the skinClass combo in its own zero-margin row, sized exactly like the styleName
     * combo so the two line up.
     */
    private void createEditSkin(Composite composite)
    {
        boolean makeColumnsOfEqualWidth = true;
        boolean largeGap = false;
        int leftRightMargin = 0;
        
        Composite row = getRow(composite, 1, makeColumnsOfEqualWidth, largeGap, leftRightMargin);
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The GridData is created before connect but applied to the combo only after connect, once
        // the combo exists.
        SkinProperty prop = new SkinProperty("skinClass", CommonMessages.getString("StyleContent.SkinTitle"), fModel); //$NON-NLS-1$
        GridData sData = new GridData(SWT.FILL, SWT.CENTER, true, false);

        prop.connect(row, fModel);

        // same combo width as the convert to css row
        if (Platform.getOS().equals(Platform.OS_MACOSX))
            sData.widthHint = 180;
        else    
            sData.widthHint = 140;
        
        prop.setLayoutDataOnCombo(sData);
        fProperties.add(prop);
    }

    /**
     * The text section exists only when the model has a fontFamily attribute. FontSection is
     * connected into its own single-column row and registered for disposal.
     */
    protected void createFontStyleRow(Composite composite)
    {
    	// is there an attribute font family, is so, then we're going to show this section
        AttributeItem ai = fModel.getAttributeByName("fontFamily");
        if (ai == null)
        	return;
    	
    	Divider textDivider = new Divider(composite, CommonMessages.getString("StyleContent.TextHeader")); //$NON-NLS-1$
        textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        FontSection fontUI = new FontSection(true);        
        fontUI.connect(getRow(composite, 1, false), fModel);        
        fProperties.add(fontUI);
    }

    private boolean canHaveBGFillRow()
    {
        // True only when both backgroundColor and backgroundAlpha exist. Having only one of them
        // is not enough for the Halo fill row.
        if (fModel.getAttributeByName("backgroundColor") != null && fModel.getAttributeByName("backgroundAlpha") != null) //$NON-NLS-1$  //$NON-NLS-2$
            return true;
        return false;
    }
    
    private boolean canHaveFillRowSkinned()
    {
        // True when the fill pair (fillAlphas with fillColors) or the background gradient pair is
        // complete. A lone member of either pair does not count.
        if ((fModel.getAttributeByName("fillAlphas") != null && fModel.getAttributeByName("fillColors") != null) || //$NON-NLS-1$  //$NON-NLS-2$
                (fModel.getAttributeByName("backgroundGradientColors") != null && fModel.getAttributeByName("backgroundGradientAlphas") != null)) //$NON-NLS-1$  //$NON-NLS-2$
            return true;
        return false;
    }

    private boolean canHaveBGBorder()
    {
        // False only when borderStyle, borderThickness and strokeWidth are all absent; any one of
        // them enables the border row.
        if (fModel.getAttributeByName("borderStyle") == null && fModel.getAttributeByName("borderThickness") == null &&
                fModel.getAttributeByName("strokeWidth") == null ) //$NON-NLS-1$
            return false;
        return true;
    }
    
    private boolean canHaveBorderAlpha()
    {
        // False only when all five of borderColor, strokeColor, themeColor, cornerRadius and alpha
        // are absent.
        if (fModel.getAttributeByName("borderColor") == null &&
                fModel.getAttributeByName("strokeColor") == null &&
                fModel.getAttributeByName("themeColor") == null &&
                fModel.getAttributeByName("cornerRadius") == null &&
                fModel.getAttributeByName("alpha") == null ) //$NON-NLS-1$
            return false;
        return true;
    }

    /**
     * Builds the Halo background color and alpha pair in a two-column row. It returns at once
     * unless both attributes exist.
     */
    protected void createBGFillRow(Composite composite)
    {
        if (canHaveBGFillRow() == false)
            return;

        Composite row = getRow(composite, 2, true);
        
        // Setup the background color attributes (and alpha below).
        ColorProperty backgroundColor = new ColorProperty("backgroundColor", CommonMessages.getString("StyleContent.BackgroundColor"), FlexImageDatabase.get("C_ColorFill_md.png")); //$NON-NLS-1$ //$NON-NLS-3$

        // This first layout data is replaced further down by one carrying the border column width;
        // the later call is the one that takes effect.
        backgroundColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        backgroundColor.connect(row, fModel);
        backgroundColor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
        // Given the guard at the top, this and the alpha enable check below always evaluate to
        // true.
        backgroundColor.setEnabled(fModel.getAttributeByName("backgroundColor") != null); //$NON-NLS-1$
        fProperties.add(backgroundColor);

        // background color gets the same width as the first border column
        GridData  gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // Matching the corner-radius control's measured width aligns this column with the first
        // column of the border rows. If borderFirstColWidth is 0, the hint is 0.
        gd.widthHint = borderFirstColWidth;
        backgroundColor.setLayoutData(gd);

        AlphaProperty backgroundAlpha = new AlphaProperty("backgroundAlpha", CommonMessages.getString("StyleContent.BackgroundAlpha"), FlexImageDatabase.get("C_AlphaFill_md.png")); //$NON-NLS-1$//$NON-NLS-3$
        // The model's default for backgroundAlpha is set before connect, so the control has it
        // available when it binds to the model.
        backgroundAlpha.setDefaultValue(getDefaultValue(fModel, "backgroundAlpha")); //$NON-NLS-1$
        backgroundAlpha.connect(row, fModel);
        backgroundAlpha.setTextSize(DEFAULT_FIELD_WIDTH);
        fProperties.add(backgroundAlpha);
        backgroundAlpha.setEnabled(fModel.getAttributeByName("backgroundAlpha") != null); //$NON-NLS-1$
    }    

    /**
     * Builds the Halo border style combo and size scale in one row. HRule and VRule descendants
     * edit strokeWidth with the stroke label instead of borderThickness.
     */
    protected void createBGBorderRow(Composite composite, String className)
    {
        // Fetched once and used both to enable the combo and to decide the size control's initial
        // enabled state.
        AttributeItem attBorderStyle = fModel.getAttributeByName("borderStyle"); //$NON-NLS-1$

        Composite row = getRow(composite, 2, true);
        
        String id = "borderThickness"; //$NON-NLS-1$
        String name = CommonMessages.getString("StyleContent.BorderThickness"); //$NON-NLS-1$
        boolean isBorder = true;
        
        // Special case for HRule and VRule
        if (PathUtility.isDerivedFrom(className, "mx.controls.HRule") || PathUtility.isDerivedFrom(className, "mx.controls.VRule")) //$NON-NLS-1$  //$NON-NLS-2$
        {
            id = "strokeWidth"; //$NON-NLS-1$
            name = CommonMessages.getString("StyleContent.StrokeWidth"); //$NON-NLS-1$
            isBorder = false;
        }

        ComboProperty borderStyle = new ComboProperty("borderStyle", CommonMessages.getString("StyleContent.BorderStyle"), FlexImageDatabase.get("C_StrokeStyle_md.png")); //$NON-NLS-1$ //$NON-NLS-3$
        String defaultValue = getDefaultValue(fModel, "borderStyle"); //$NON-NLS-1$
        borderStyle.setDefaultValue(defaultValue);
        borderStyle.connect(row, fModel);

        borderStyle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // The combo is wider on Mac OS X: 45 + 32 = 77 pixels there, 45 + 1 = 46 elsewhere.
        gridData.widthHint = DEFAULT_FIELD_WIDTH + (NativeControl.isMacOSX() ? 32 : 1);

        borderStyle.setLayoutDataOnCombo(gridData);
        fProperties.add(borderStyle);
        borderStyle.setEnabled(attBorderStyle != null);

        ScaleProperty borderSize = new ScaleProperty(id, name, FlexImageDatabase.get("C_StrokeSize_md.png"), //$NON-NLS-1$
                0, 20, 1);
        borderSize.setPerformLiveUpdate(false);
        borderSize.setShouldDisplayLabel(false);
        borderSize.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        GridData tData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        tData.widthHint = DEFAULT_FIELD_WIDTH;
        borderSize.setLayoutDataOnText(tData);
        
        // The default value comes from whichever attribute the size control edits: borderThickness
        // for borders, strokeWidth for rules.
        if (isBorder)
            borderSize.setDefaultValue(getDefaultValue(fModel, "borderThickness")); //$NON-NLS-1$
        else
            borderSize.setDefaultValue(getDefaultValue(fModel, "strokeWidth")); //$NON-NLS-1$

        borderSize.connect(row, fModel);
        
        // For borders, the size control is enabled only when a borderStyle attribute exists and
        // its current string value is exactly "solid"; any other value, null included, disables
        // it. For rules, this step doesn't set the enabled state.
        if (isBorder)
        {
            if (attBorderStyle != null)
            {
                String stringValue = attBorderStyle.getStringValue();
                borderSize.setEnabled(stringValue != null && stringValue.equals("solid")); //$NON-NLS-1$            
            }
            else
            {
                borderSize.setEnabled(false);
            }
        }        
        
        // Links the size control to borderStyle, using the combo's default value and "solid" as
        // the enabling value, consistent with the initial check above.
        borderSize.setBinding("borderStyle", defaultValue); //$NON-NLS-1$
        borderSize.setEnableValue("solid"); //$NON-NLS-1$
        fProperties.add(borderSize);
    }

    /**
     * Builds the Halo border color, theme color, corner radius and alpha controls in one
     * two-column row, so border color and corner radius fall in the first column. It ends by
     * measuring that column for the fill rows.
     */
    protected void createBorderAlphaRows(Composite composite, String baseClass)
    {
        String id = "borderColor"; //$NON-NLS-1$
        String name = CommonMessages.getString("StyleContent.BorderColor"); //$NON-NLS-1$
        boolean isBorder = true;

        // Special case for HRule and VRule
        if (PathUtility.isDerivedFrom(baseClass, "mx.controls.HRule") || PathUtility.isDerivedFrom(baseClass, "mx.controls.VRule")) //$NON-NLS-1$  //$NON-NLS-2$
        {
            // HRule and VRule descendants edit strokeColor under the stroke label, and the enable
            // check below switches to the same attribute.
            id = "strokeColor"; //$NON-NLS-1$
            name = CommonMessages.getString("StyleContent.StrokeColor"); //$NON-NLS-1$
            isBorder = false;
        }

        Composite row = getRow(composite, 2, true);
        
        // The enable check after connect looks up whichever attribute this control edits, so a
        // rule without strokeColor shows a disabled swatch.
        ColorProperty borderColor = new ColorProperty(id, name, FlexImageDatabase.get("C_ColorStroke_md.png")); //$NON-NLS-1$
        borderColor.connect(row, fModel);
        borderColor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
        if (isBorder)
            borderColor.setEnabled(fModel.getAttributeByName("borderColor") != null); //$NON-NLS-1$
        else
            borderColor.setEnabled(fModel.getAttributeByName("strokeColor") != null); //$NON-NLS-1$

        
        borderColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        fProperties.add(borderColor);
        
        
        ColorProperty themeColor = new ColorProperty("themeColor", //$NON-NLS-1$
                CommonMessages.getString("StyleContent.ThemeColor"), //$NON-NLS-1$
                FlexImageDatabase.get("C_ColorRollover_md.png")); //$NON-NLS-1$

        themeColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        themeColor.connect(row, fModel);
        themeColor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
        themeColor.setEnabled(fModel.getAttributeByName("themeColor") != null); //$NON-NLS-1$
        fProperties.add(themeColor);

        ScaleProperty radius = new ScaleProperty("cornerRadius", //$NON-NLS-1$
                CommonMessages.getString("StyleContent.CornerRadius"), //$NON-NLS-1$
                FlexImageDatabase.get("C_CornerRadius_md.png"), 0, 20, 1); //$NON-NLS-1$
        radius.setShouldDisplayLabel(false);
        radius.setPerformLiveUpdate(false);
        radius.setDefaultValue(getDefaultValue(fModel, "cornerRadius")); //$NON-NLS-1$
        radius.connect(row, fModel);
        radius.setTextSize(DEFAULT_FIELD_WIDTH);
        radius.setEnabled(fModel.getAttributeByName("cornerRadius") != null); //$NON-NLS-1$
        fProperties.add(radius);

        
        // Unlike its neighbours in this row, alpha has no setEnabled call here.
        AlphaProperty alpha = new AlphaProperty("alpha", CommonMessages.getString("StyleContent.Alpha"), FlexImageDatabase.get("C_Alpha_md.png")); //$NON-NLS-1$ //$NON-NLS-3$
        alpha.setDefaultValue(getDefaultValue(fModel, "alpha")); //$NON-NLS-1$
        alpha.connect(row, fModel);
        alpha.setTextSize(DEFAULT_FIELD_WIDTH);
        fProperties.add(alpha);

        // Use the radius size to determine the width of the first
        // column, which the background fill row reuses for alignment.
        borderFirstColWidth = radius.computeSize(-1, -1).x;
    }
    
    /**
     * Adds a GradientFills control when the fill pair or the gradient pair exists. Application
     * descendants use the background gradient attributes. All other classes use the other
     * constructor form shown, whose last flag is false only for ApplicationControlBar descendants.
     */
    protected void createFillRowForSkinned(Composite composite, String baseClass)
    {
        if (canHaveFillRowSkinned() == false)
            return;

        GradientFills ui;
        
        // Applications use the background gradient styles, everything else
        // uses the default fill styles.
        if (PathUtility.isDerivedFrom(baseClass, "mx.core.Application"))
        {
            ui = new GradientFills(
                    "backgroundGradientColors", "backgroundGradientAlphas", true, false);
        }
        else
        {
            boolean hasRollover = !PathUtility.isDerivedFrom(baseClass, "mx.containers.ApplicationControlBar");
            ui = new GradientFills(
                    "", "", true, hasRollover);
        } 
        
        ui.connect(getRow(composite, 1, false), fModel);
        fProperties.add(ui);
    }

        
    /**
     * The Spark background section appears when either backgroundColor or backgroundAlpha exists.
     * Each control is then disabled on its own if its attribute is missing.
     */
    protected void createSparkBackgroundStyles(Composite composite)
    {
        String attName = "backgroundColor"; //$NON-NLS-1$

        AttributeItem bgColorAttr = fModel.getAttributeByName(attName);

        // attName is reused for each lookup and reset before each control is built, so each
        // control gets the name it needs.
        attName = "backgroundAlpha";
        
        AttributeItem bgAlphaAttr = fModel.getAttributeByName(attName);
        
        // if this app supports backgroundColor styles (gumbo), then generate the background UI
        if (bgColorAttr != null || bgAlphaAttr != null)
        {
            Divider textDivider =
                new Divider(
                    composite, FormMessages.getString("StyleContent.BackgroundHeader")); //$NON-NLS-1$
            
            textDivider.setData("name", "GumboAppBackgroundDivider");  //$NON-NLS-1$  //$NON-NLS-2$
            
            textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));            

            // Color goes in the first column and alpha in the second, both right-aligned within
            // equal-width columns.
            Composite appGrid = getRow(composite, 2, true);

            // backgroundColor
            attName = "backgroundColor";
            
            ColorProperty backgroundColor =
                new ColorProperty(
						attName,
					    FormMessages.getString("StyleContent.BackgroundColor"), //$NON-NLS-1$
					    FormMessages.getString(
					        "StyleContent.BackgroundColorToolTip")); //$NON-NLS-1$

            backgroundColor.connect(appGrid, fModel);
            backgroundColor.setEnabled(bgColorAttr != null);
            backgroundColor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
            backgroundColor.setLayoutData(
                new GridData(
						SWT.RIGHT,
					    SWT.CENTER,
					    false,
					    false));
            backgroundColor.setData(
				"name", "gumboCell" + attName);  //$NON-NLS-1$  //$NON-NLS-2$
            fProperties.add(backgroundColor);
        
            // backgroundAlpha
            attName = "backgroundAlpha";
            // addAlphaProperty applies the model default, the enabled state and disposal
            // registration for the alpha control.
            addAlphaProperty(appGrid,
                             attName,
                             FormMessages.getString("StyleContent.BackgroundAlpha"), //$NON-NLS-1$
                             FormMessages.getString(
                                 "StyleContent.BackgroundAlphaToolTip"), //$NON-NLS-1$
                             SWT.RIGHT);
        }
    } 
    
    /**
     * Builds the Spark color section when any of the five color attributes exists. Two variants
     * are built side by side: the desktop grid holds five swatches, while the mobile grid holds
     * four and leaves out rollOverColor. The parent finally gets a StackLayout whose top control
     * updateSparkColorStyleComposite selects.
     */
    protected void createSparkColorStyles(Composite composite)
    {
        String attString = "chromeColor"; //$NON-NLS-1$
        AttributeItem attChromeColor = fModel.getAttributeByName(attString);
        
        attString = "focusColor"; //$NON-NLS-1$
        AttributeItem attFocusColor = fModel.getAttributeByName(attString);
        
        attString = "selectionColor"; //$NON-NLS-1$
        AttributeItem attSelectionColor = fModel.getAttributeByName(attString);
        
        attString = "symbolColor"; //$NON-NLS-1$
        AttributeItem attSymbolColor = fModel.getAttributeByName(attString);
        
        attString = "rollOverColor"; //$NON-NLS-1$
        AttributeItem attRolloverColor = fModel.getAttributeByName(attString);
        
        if (attChromeColor != null || attFocusColor != null || attSelectionColor != null ||
                attSymbolColor != null || attRolloverColor != null)
        {
            // Create two grids: one for normal, one for mobile
            // The parent composite gets a StackLayout so we can swizzle them
            
            fSparkColorComposite = new Composite(composite, SWT.NONE);
            GridLayout sparkColorLayout = new GridLayout(1, true);
            fSparkColorComposite.setLayout(sparkColorLayout);
            fSparkColorComposite.setLayoutData(new GridData(SWT.CENTER,     // hAlign
                    SWT.CENTER,     // vAlign
                    true,                // hGrab
                    false                // vGrab
                    ));
            fNonMobileComposite = new Composite(fSparkColorComposite, SWT.NONE);
            GridLayout nonMobileColorLayout = new GridLayout(1, true);
            fNonMobileComposite.setLayout(nonMobileColorLayout);
            fNonMobileComposite.setLayoutData(new GridData(SWT.CENTER,     // hAlign
                    SWT.CENTER,     // vAlign
                    true,                // hGrab
                    false                // vGrab
                    ));
            fMobileComposite = new Composite(fSparkColorComposite, SWT.NONE);
            GridLayout mobileColorLayout = new GridLayout(1, true);
            fMobileComposite.setLayout(mobileColorLayout);
            fMobileComposite.setLayoutData(new GridData(SWT.CENTER,     // hAlign
                    SWT.CENTER,     // vAlign
                    true,                // hGrab
                    false                // vGrab
                    ));

            // do the desktop version
            Divider textDivider =
                new Divider(fNonMobileComposite, CommonMessages.getString("StyleContent.ColorHeader")); //$NON-NLS-1$
            textDivider.setData("name", "GumboColorDivider");  //$NON-NLS-1$  //$NON-NLS-2$
            textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
           
            // A two-column row without the large gap. The five desktop swatches fill it left to
            // right, leaving one empty cell in the last row.
            Composite colorGrid = getRow(fNonMobileComposite, 2, false);
            
            // add rows of color swatches w/labels
            addGumboStyleColorCell(colorGrid, "chromeColor",
            		CommonMessages.getString("StyleContent.ChromeColorLabel"),
            		CommonMessages.getString("StyleContent.ChromeColorTooltip"),
            		false);
            
            addGumboStyleColorCell(colorGrid, "focusColor",
            		CommonMessages.getString("StyleContent.FocusColorLabel"),
            		CommonMessages.getString("StyleContent.FocusColorTooltip"),
            		false);
            
            addGumboStyleColorCell(colorGrid, "selectionColor",
            		CommonMessages.getString("StyleContent.SelectionColorLabel"),
            		CommonMessages.getString("StyleContent.SelectionColorTooltip"),
            		false);
            addGumboStyleColorCell(colorGrid, "symbolColor",
            		CommonMessages.getString("StyleContent.SymbolColorLabel"),
            		CommonMessages.getString("StyleContent.SymbolColorTooltip"),
            		false);
            addGumboStyleColorCell(colorGrid, "rollOverColor",
            		CommonMessages.getString("StyleContent.RolloverColorLabel"),
            		CommonMessages.getString("StyleContent.RolloverColorTooltip"),
            		false);

            // do the mobile version
            Divider mobileTextDivider =
                new Divider(fMobileComposite, CommonMessages.getString("StyleContent.ColorHeader")); //$NON-NLS-1$
            mobileTextDivider.setData("name", "GumboColorDivider");  //$NON-NLS-1$  //$NON-NLS-2$
            mobileTextDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
           
            // The mobile grid repeats the first four desktop cells. Every swatch is registered in
            // fProperties, so each color attribute connected in both grids ends up with two
            // controls in the list.
            Composite mobileColorGrid = getRow(fMobileComposite, 2, false);
            
            // add rows of color swatches w/labels
            addGumboStyleColorCell(mobileColorGrid, "chromeColor",
                    CommonMessages.getString("StyleContent.ChromeColorLabel"),
                    CommonMessages.getString("StyleContent.ChromeColorTooltip"),
                    false);
            
            addGumboStyleColorCell(mobileColorGrid, "focusColor",
                    CommonMessages.getString("StyleContent.FocusColorLabel"),
                    CommonMessages.getString("StyleContent.FocusColorTooltip"),
                    false);
            
            addGumboStyleColorCell(mobileColorGrid, "selectionColor",
                    CommonMessages.getString("StyleContent.SelectionColorLabel"),
                    CommonMessages.getString("StyleContent.SelectionColorTooltip"),
                    false);
            addGumboStyleColorCell(mobileColorGrid, "symbolColor",
                    CommonMessages.getString("StyleContent.SymbolColorLabel"),
                    CommonMessages.getString("StyleContent.SymbolColorTooltip"),
                    false);

            // Installed only after both children exist. Until a top control is set, the stack
            // shows neither variant, which is why createSparkThemeStyles calls
            // updateSparkColorStyleComposite right afterwards.
            fParentStackLayout = new StackLayout();
            fSparkColorComposite.setLayout(fParentStackLayout);
        }
    }

    /**
     * Puts the mobile or desktop color variant on top depending on isMobileProject, skipping
     * disposed or never-built composites. It then re-lays out the color holder and the outer
     * composite so the change becomes visible. With no color section built, only the outer
     * re-layout happens.
     */
    protected void updateSparkColorStyleComposite()
    {
        if (fParentStackLayout != null)
        {
            if (isMobileProject())
            {
                if (fMobileComposite != null && !fMobileComposite.isDisposed())
                {
                    fParentStackLayout.topControl = fMobileComposite;
                }
            }
            else
            {
                if (fNonMobileComposite != null && !fNonMobileComposite.isDisposed())
                    fParentStackLayout.topControl = fNonMobileComposite;
            }
        }
        
        if (fSparkColorComposite != null && !fSparkColorComposite.isDisposed())
            fSparkColorComposite.layout();
        if (fComposite != null && !fComposite.isDisposed())
            fComposite.layout();
    }

    
    /**
     * The content background section appears when either content background attribute exists. It
     * holds a color swatch in the left column and an alpha control in the right.
     */
    protected void createSparkContentBackgroundStyles(Composite composite)
    {
        String attName = "contentBackgroundAlpha";
        AttributeItem cbAlpha = fModel.getAttributeByName(attName);
        
        attName = "contentBackgroundColor";
        AttributeItem cbColor = fModel.getAttributeByName(attName);
        
        // if this app supports contentBackgroundColor styles (gumbo), then generate the background UI
        if (cbColor != null || cbAlpha != null)
        {
            Divider textDivider =
                new Divider(
                    composite, FormMessages.getString("StyleContent.ContentBackground")); //$NON-NLS-1$

            textDivider.setData(
                "name", "GumboContentBackgroundColorDivider");  //$NON-NLS-1$  //$NON-NLS-2$

            textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            
            Composite contentColorGrid = getRow(composite, 2, true);
            
            // add rows of color swatches w/labels
            addGumboStyleColorCell(contentColorGrid, attName,
            		FormMessages.getString("StyleContent.ContentBackgroundColor"),
            		CommonMessages.getString("StyleContent.ContentBackgroundColorTooltip"),
            		false);

            attName = "contentBackgroundAlpha";
			addAlphaProperty(
				contentColorGrid,
                attName,
                FormMessages.getString("StyleContent.ContentBackgroundAlpha"), //$NON-NLS-1$
			    FormMessages.getString("StyleContent.ContentBackgroundAlphaToolTip"),//$NON-NLS-1$
			    SWT.LEFT);
        }
    }

    /**
     * Shared helper for the Spark alpha controls. The label is applied with setName after
     * construction and shown through setShouldDisplayLabel. The default value is set before
     * connect, and the control is enabled only when the model has the attribute.
     */
    protected void addAlphaProperty(
        Composite composite,
        String property,
        String label,
        String toolTip,  
        int swtHorizontalAlignment)
    {
        AlphaProperty alpha = new AlphaProperty(property, toolTip, null);
        alpha.setName(label);
        alpha.setShouldDisplayLabel(true);
        alpha.setDefaultValue(getDefaultValue(fModel, property));
        alpha.setLayoutData(
            new GridData(
            	swtHorizontalAlignment, 
                SWT.CENTER, 
                false, 
                false)); 
        alpha.connect(composite, fModel);
        alpha.setEnabled(fModel.getAttributeByName(property) != null);
        // 45 is the same width as DEFAULT_FIELD_WIDTH.
        alpha.setTextSize(45);
        fProperties.add(alpha);
    }
    
    /**
     * The Spark border section appears when any of six border attributes exists. Its two-column
     * grid is filled row by row: the visible and drop-shadow checkboxes, then color and alpha,
     * then weight and corner radius. That places the border color and the weight in the first
     * column, and the end of this method aligns them.
     */
    protected void createSparkBorderSection(Composite composite)
    {
        String attString = "dropShadowVisible"; //$NON-NLS-1$
        AttributeItem dropShadowAttr = fModel.getAttributeByName(attString);

        attString = "borderColor"; //$NON-NLS-1$
        AttributeItem borderColorAttr = fModel.getAttributeByName(attString);

        attString = "cornerRadius"; //$NON-NLS-1$
        AttributeItem cornerRadiusAttr = fModel.getAttributeByName(attString);

        attString = "borderVisible"; //$NON-NLS-1$
        AttributeItem borderVisibleAttr = fModel.getAttributeByName(attString);

        attString = "borderAlpha"; //$NON-NLS-1$
        AttributeItem borderAlphaAttr = fModel.getAttributeByName(attString);

        attString = "borderWeight"; //$NON-NLS-1$
        AttributeItem borderWeightAttr = fModel.getAttributeByName(attString);

        if (borderColorAttr != null || dropShadowAttr != null || cornerRadiusAttr != null ||
                borderAlphaAttr != null || borderWeightAttr != null || borderVisibleAttr!=null)
        {
            Divider textDivider = new Divider(composite, FormMessages.getString("StyleContent.BorderHeader")); //$NON-NLS-1$
            textDivider.setData("name", "GumboBorderDivider");  //$NON-NLS-1$  //$NON-NLS-2$
            textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            Composite borderGrid = getRow(composite, 2, false);

            attString = "borderVisible";
            CheckBoxProperty borderVisible =
                new CheckBoxProperty(attString,
                    FormMessages.getString("StyleContent.BorderVisible"), //$NON-NLS-1$
                    FormMessages.getString(
                        "StyleContent.BorderVisibleToolTip"), //$NON-NLS-1$
                    null);
            GridData borderVisibleData =
                new GridData(SWT.CENTER, SWT.CENTER, false, false);
            borderVisible.setLayoutData(borderVisibleData);
            // The checkbox starts at the model's default value for borderVisible, set before
            // connect.
            borderVisible.setValue(getDefaultValue(fModel, attString));
            borderVisible.setShouldDisplayLabel(true);

            borderVisible.connect(borderGrid, fModel);
            borderVisible.setEnabled(borderVisibleAttr != null);
            fProperties.add(borderVisible);
            
            attString = "dropShadowVisible";
            CheckBoxProperty dropShadow =
                new CheckBoxProperty(attString,
                				FormMessages.getString("StyleContent.DropShadowVisible"), //$NON-NLS-1$
                				FormMessages.getString(
                					"StyleContent.DropShadowVisibleToolTip"), //$NON-NLS-1$
                				null);
            GridData dropShadowData =
                new GridData(SWT.CENTER, SWT.CENTER, false, false);
            dropShadow.setLayoutData(dropShadowData);
            dropShadow.setValue(getDefaultValue(fModel, attString));
            dropShadow.setShouldDisplayLabel(true);

            dropShadow.connect(borderGrid, fModel);
            dropShadow.setEnabled(dropShadowAttr != null);
            fProperties.add(dropShadow);

            attString = "borderColor";
            ColorProperty borderColor =
                new ColorProperty(attString, FormMessages.getString("StyleContent.BorderColorLabel"), //$NON-NLS-1$
                		FormMessages.getString("StyleContent.BorderColorToolTip"));  //$NON-NLS-1$
            borderColor.connect(borderGrid, fModel);
            // This re-queries the model, which gives the same result as testing borderColorAttr.
            borderColor.setEnabled(fModel.getAttributeByName(attString) != null);
            borderColor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
            // Kept in a local so the alignment step at the end can set its horizontal indent.
            GridData colorGridData = new GridData(SWT.LEFT, 
            								SWT.CENTER, false, false);
            borderColor.setLayoutData(colorGridData);
            borderColor.setData("name", "gumboCell" + attString);  //$NON-NLS-1$  //$NON-NLS-2$       
            fProperties.add(borderColor);

            // borderAlpha
			attString = "borderAlpha"; //$NON-NLS-1$
			addAlphaProperty(borderGrid, 
							attString,
							FormMessages.getString("StyleContent.BorderAlpha"), //$NON-NLS-1$
							FormMessages.getString("StyleContent.BorderAlphaToolTip"), //$NON-NLS-1$
							SWT.RIGHT);

            // borderWeight
			attString = "borderWeight"; //$NON-NLS-1$
			ScaleProperty borderWeight = new ScaleProperty(
					attString,
					FormMessages.getString("StyleContent.BorderWeight"), //$NON-NLS-1$
					FormMessages.getString("StyleContent.BorderWeightToolTip"), //$NON-NLS-1$
					null, 0, 20, 1);
			borderWeight.setPerformLiveUpdate(false);
			borderWeight.setShouldDisplayLabel(true);
			// Also kept in a local for the alignment step, which may indent the weight control
			// instead of the color control.
			GridData weightGridData = new GridData(
					SWT.LEFT, SWT.CENTER,
					false, false);
			borderWeight.setLayoutData(weightGridData);
			GridData borderWeightTextData = new GridData(
					SWT.LEFT, SWT.CENTER,
					false, false);
			borderWeightTextData.widthHint = DEFAULT_FIELD_WIDTH;
			borderWeight.setLayoutDataOnText(borderWeightTextData);
			borderWeight.setDefaultValue(getDefaultValue(fModel, attString));
			borderWeight.connect(borderGrid, fModel);
			borderWeight.setEnabled(borderWeightAttr != null);
			fProperties.add(borderWeight);

            attString = "cornerRadius"; //$NON-NLS-1$
            ScaleProperty cornerRadius =
                new ScaleProperty(
						attString,
						FormMessages.getString("StyleContent.CornerRadius"), //$NON-NLS-1$
					    FormMessages.getString(
					    		"StyleContent.CornerRadiusToolTip"), //$NON-NLS-1$
					    null,
					    0,
					    20,
					    1);
            // Right-aligned so the corner radius lines up with the alpha control above it in the
            // second column.
            cornerRadius.setPerformLiveUpdate(false);
            cornerRadius.setShouldDisplayLabel(true);
            cornerRadius.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
            GridData cornerRadiusTextData = 
            	new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            cornerRadiusTextData.widthHint = DEFAULT_FIELD_WIDTH;
            cornerRadius.setLayoutDataOnText(cornerRadiusTextData);
            cornerRadius.setDefaultValue(getDefaultValue(fModel, attString));
            cornerRadius.connect(borderGrid, fModel);
            cornerRadius.setEnabled(cornerRadiusAttr != null);
            fProperties.add(cornerRadius);        

			// Align the border color with the weight in the first column:
			// indent the one with the narrower label by the difference.
			int colorLabelWidth = borderColor.computeLabelSize(-1, -1).x;
			int weightLabelWidth = borderWeight.computeLabelSize(-1, -1).x;

			if (weightLabelWidth > colorLabelWidth) {
				colorGridData.horizontalIndent = weightLabelWidth
						- colorLabelWidth;
			} else if (colorLabelWidth > weightLabelWidth) {
				weightGridData.horizontalIndent = colorLabelWidth
						- weightLabelWidth;
			}
        }
    }

    /**
     * Padding is edited as four text fields in a two-by-two grid. HGroup, VGroup and TileGroup
     * descendants are excluded, and so is any component whose model lacks paddingLeft. These
     * controls are not added to fProperties.
     */
    protected void createSparkPaddingSection(Composite composite, String baseClass)
    {
        // Don't allow the user to edit the padding property on the following
        // components
        if (PathUtility.isDerivedFrom(baseClass, "spark.components.HGroup") ||
        	PathUtility.isDerivedFrom(baseClass, "spark.components.VGroup") ||
        	PathUtility.isDerivedFrom(baseClass, "spark.components.TileGroup"))
        	return;

        String attString = "paddingLeft"; //$NON-NLS-1$
        // Only paddingLeft decides whether the section appears. The other three fields are created
        // regardless and disabled on their own if their attribute is missing.
        if (fModel.getAttributeByName(attString) == null)
            return;
                
        Divider textDivider = new Divider(composite, FormMessages.getString("StyleContent.PaddingHeader")); //$NON-NLS-1$
        textDivider.setData("name", "GumboPaddingDivider");  //$NON-NLS-1$  //$NON-NLS-2$
        textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite paddingGrid = getRow(composite, 2, true);

        TextProperty left = new TextProperty("paddingLeft", FormMessages.getString("StyleContent.PaddingLeft")); //$NON-NLS-1$
        left.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        GridData paddingTextData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        paddingTextData.widthHint = DEFAULT_FIELD_WIDTH;
        left.setLayoutDataOnText(paddingTextData);
        left.connect(paddingGrid, fModel);
        // Always true at this point, because of the paddingLeft guard above.
        left.setEnabled(fModel.getAttributeByName(attString) != null);
        
        TextProperty right = new TextProperty("paddingRight", FormMessages.getString("StyleContent.PaddingRight")); //$NON-NLS-1$
        right.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        paddingTextData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        paddingTextData.widthHint = DEFAULT_FIELD_WIDTH;
        right.setLayoutDataOnText(paddingTextData);
        right.connect(paddingGrid, fModel);
        right.setEnabled(fModel.getAttributeByName("paddingRight") != null); //$NON-NLS-1$
        
        TextProperty top = new TextProperty("paddingTop", FormMessages.getString("StyleContent.PaddingTop")); //$NON-NLS-1$
        top.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        paddingTextData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        paddingTextData.widthHint = DEFAULT_FIELD_WIDTH;
        top.setLayoutDataOnText(paddingTextData);
        top.connect(paddingGrid, fModel);
        top.setEnabled(fModel.getAttributeByName("paddingTop") != null); //$NON-NLS-1$
        
        TextProperty bottom = new TextProperty("paddingBottom", FormMessages.getString("StyleContent.PaddingBottom")); //$NON-NLS-1$
        bottom.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        paddingTextData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        paddingTextData.widthHint = DEFAULT_FIELD_WIDTH;
        bottom.setLayoutDataOnText(paddingTextData);
        bottom.connect(paddingGrid, fModel);
        bottom.setEnabled(fModel.getAttributeByName("paddingBottom") != null); //$NON-NLS-1$
    }
    
    /**
     * Resolves the attribute item by name and asks the same model for its default value, the same
     * lookup fModel gets in every call above.
     */
    static String getDefaultValue(IPropertiesModel model, String attributeName)
    {
        return model.getDefaultValue(model.getAttributeByName(attributeName));
    }
    
    /**
     * Reports the height the section needs, measured on fMainContent rather than the outer stack.
     * A disposed or childless main content reports 0. Otherwise the preferred height plus 5 is
     * returned: a preferred height of 230 gives 235.
     */
    public int getHeight()
    { 
        if ((fMainContent == null) || fMainContent.isDisposed())
            return 0;
        // no content, no height
        if (fMainContent.getChildren().length == 0)
            return 0;
        return fMainContent.computeSize(-1, -1).y + 5;
    }
    
    /**
     * The section is visible for every model; an empty build is handled through getHeight
     * returning 0.
     */
    public boolean isVisible(IPropertiesModel inModel)
    {
    	return true;
    }
    
    /**
     * Disposes the registered controls and empties the list first, then the outer composite, which
     * also disposes fMainContent and every other child widget.
     */
    public void dispose()
    {
        for (IProperty property : fProperties)
        {
            property.dispose();
        }
        fProperties.clear();
        if (fComposite != null)
        	fComposite.dispose();
    }
    
    public Composite getComposite()
    {
        return fComposite;
    }

    /**
     * creates a link that opens the Gumbo Appearance Panel, followed by a spacer.
     * These are added directly to the parent and are not within a row.
     * 
     * @param parent
     */
    private void createGumboAppearanceLinkComposite(Composite parent)
    {
        // add a link to the appearance panel
        Composite linkComp = new Composite(parent, SWT.NONE);
        // Zero horizontal margin. The composite is placed as a centred, horizontally grabbing cell
        // of the parent grid.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        linkComp.setLayout(layout);
        linkComp.setLayoutData(new GridData(SWT.CENTER,     // hAlign
                SWT.CENTER,     // vAlign
                true,                // hGrab
                false                // vGrab
                ));

        // The link and the spacer below are children of parent, not of linkComp, so in the
        // parent's one-column grid they become separate cells after linkComp.
        Link message = new Link(parent, SWT.NONE);
        message.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        // Only the panel name sits between the anchor tags, so only the name is clickable inside
        // the formatted message.
        String viewName = "<A>" + FormMessages.getString("AppearancePanel.name") + "</A>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String viewMessage = FormMessages.format("AppearancePanel.message", viewName); //$NON-NLS-1$

        message.setText(viewMessage);

        // A click on the anchor opens the appearance panel through showAppearancePanel.
        message.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                showAppearancePanel();
            }
        });
        message.setText(viewMessage);

        // finally add a spacer as well before we start the other rows
        Composite spacer = new Composite(parent, SWT.NONE);
        // A 10-pixel-high spacer that fills horizontally separates the link from the sections that
        // follow.
        GridData spacerData = new GridData(SWT.FILL, SWT.TOP, true, false);
        spacerData.heightHint = 10;
        spacer.setLayoutData(spacerData);
    }

    /**
     * if the Gumbo Appearance Panel is present, show it
     * otherwise do nothing
     */
    private void showAppearancePanel()
    {
       // The view is looked up by id in the workbench view registry. If it is not registered,
       // nothing happens.
       IViewDescriptor descriptor = PlatformUI.getWorkbench().getViewRegistry().find("com.adobe.flexbuilder.mxml.editor.AppearanceView");  //$NON-NLS-1$
        if (descriptor != null)
        {
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // With no active page there is nowhere to open the view, so the request is dropped.
            if (activePage != null)
            {
                try
                {
                    activePage.showView(descriptor.getId());
                }
                catch (PartInitException ex)
                {
                    // If the view fails to open, the exception is logged with its message and the
                    // inspector carries on.
                    GlobalLog.log(ex.getMessage(), ex);
                }
            }
        }
    }
}
