/*
 * A property-inspector combo for choosing a style name for the selection, with a drop-down
 * edit-style menu and a move-styles button. The constructor registers with the StyleNotifier
 * singleton, and refresh rebuilds the menu from the notifier's applying style rules. A menu pick
 * is passed back to the notifier by its position. initialize fills the combo by scanning the
 * document's Style elements for selectors whose subject and id match the selection, walking each
 * selector's ancestors. createControl must run before refresh has any effect, and disposing the
 * tool item deregisters this control and frees the menu.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.ui.actions.MoveStylesAction;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.StyleNotifier;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A combobox form control that keeps track of the styles being used by the
 * given selection. Also provides a dropdown menu to allow editing of styles
 * being used by the selection.
 */
public class StyleProperty extends ComboProperty implements DisposeListener, SelectionListener
{
   private static final String NO_STYLE = CommonMessages.getString("StyleProperty.NoStyle"); //$NON-NLS-1$
   /**
    * When true, the combo lists the no-style entry first and shows an empty value as that entry;
    * when false, an empty value leaves the shown value unchanged.
    */
   private boolean fDisplayNoStyle = true;

   private ToolItem fEditStyle;
   private Menu fStylesMenu;
   private Button fMoveStyles;
   private IPropertiesModel fModel;
   private Composite fComposite;

   public StyleProperty(String id, String name, IPropertiesModel model)
   {
	  super(id, name);
	  fModel = model;
	  // The notifier can call refresh from now on; registration is undone only in widgetDisposed,
	  // which runs when fEditStyle is disposed.
	  StyleNotifier.getInstance().register(this);
   }

   public void refresh()
   {
	  ArrayList<IStyleRule> applyingStyles = StyleNotifier.getInstance().getState().getApplyingStyleRules();

	  // refresh can run before createControl has built the controls or after they are disposed,
	  // and then does nothing; fMoveStyles and fStylesMenu are created together with fEditStyle,
	  // so only the one is checked.
	  if( fEditStyle != null && !fEditStyle.isDisposed() )
	  {
		 fEditStyle.setEnabled(!applyingStyles.isEmpty());

		 // Move styles is enabled only when the state has local styles, a shared style name is
		 // selected and no invalid styles were found.
		 fMoveStyles.setEnabled(StyleNotifier.getInstance().getState().hasLocalStyles() && 
			 StyleNotifier.getInstance().getState().selectedShareStyleName() &&
			 !StyleNotifier.getInstance().getState().foundInvalidStyles() );

		 // Old items are detached and disposed before new ones are added, so menu positions match
		 // the order of applyingStyles, which widgetSelected relies on.
		 MenuItem[] oldItems = fStylesMenu.getItems();
		 for( int i = 0 ; i < oldItems.length ; i++ )
		 {
			oldItems[i].removeSelectionListener(this);
			oldItems[i].dispose();
		 }

		 for( Iterator<IStyleRule> i = applyingStyles.iterator(); i.hasNext(); )
		 {
			final MenuItem item = new MenuItem(fStylesMenu, SWT.PUSH);
			item.setText(i.next().toDisplayString());
			item.addSelectionListener(this);
		 }
	  }
   }

   public void widgetSelected(SelectionEvent e)
   {
	  // Finds the chosen item's position; since items were added in the order of the applying
	  // rules, index i stands for the i-th rule passed to displayStyle.
	  MenuItem[] items = fStylesMenu.getItems();
	  for( int i = 0 ; i < items.length ; i++ )
	  {
		 if( items[i] == e.getSource() )
		 {
			StyleNotifier.getInstance().displayStyle(i);
		 }
	  }
   }

   public void widgetDefaultSelected(SelectionEvent e)
   {
	  // do nothing
   }

   @Override
   protected void createControl(Composite parent)
   {
	  fComposite = new Composite(parent, SWT.NONE);
	  GridLayout layout = new GridLayout(2, false);
	  layout.marginBottom = 0;
	  layout.marginHeight = 0;
	  fComposite.setLayout(layout);
	  fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	  // Makes the combo stretch horizontally in the first of fComposite's two columns, with the
	  // tool bar in the second.
	  super.setLayoutData (new GridData(SWT.FILL, SWT.CENTER, true, false));
	  super.createControl(fComposite);

	  final ToolBar bar = new ToolBar(fComposite, SWT.FLAT);
	  fEditStyle = new ToolItem(bar, SWT.DROP_DOWN);
	  fEditStyle.setImage(FlexImageDatabase.get("C_Edit_Style_md.png")); //$NON-NLS-1$
	  fEditStyle.setToolTipText(Messages.getString("StyleProperty.EditStyleTooltip")); //$NON-NLS-1$

	  // The pop-up belongs to the shell, not the tool bar, so disposing the tool bar does not
	  // dispose it; widgetDisposed does that.
	  fStylesMenu = new Menu(parent.getShell(), SWT.POP_UP);

	  // bring up the edit style menu when the tool item drawer is clicked on
	  fEditStyle.addListener(SWT.Selection, new Listener()
	  {
		 public void handleEvent(Event event)
		 {
			Rectangle rect = fEditStyle.getBounds();
			// Anchors the menu at the tool item's bottom-left corner, then converts it from tool
			// bar to display coordinates.
			Point pt = new Point(rect.x, rect.y + rect.height);
			pt = bar.toDisplay(pt);
			Rectangle bounds = fStylesMenu.getDisplay().getBounds();
			Point menuSize = fStylesMenu.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT);

			// Check to see if the menu would run off the edge of the screen.
			// If so, draw it at the right edge of the button.
			// An additional 17 pixels are subtracted from the screen width.
			if( pt.x + menuSize.x > bounds.width - 17 )
			{
			   // Example: on a 1920-pixel-wide display, an item at x=1800 and a size 150 wide give
			   // 1950 > 1903, so the point shifts right by the item's width.
			   pt.x += rect.width;
			}

			fStylesMenu.setLocation(pt.x, pt.y);
			fStylesMenu.setVisible(true);
		 }
	  });
	  // Disposing the tool item calls widgetDisposed, which deregisters from the notifier and
	  // disposes the pop-up menu.
	  fEditStyle.addDisposeListener(this);

	  fMoveStyles = new Button(fComposite, SWT.PUSH);
	  fMoveStyles.setText(Messages.getString("StyleProperty.MoveStyles"));
	  fMoveStyles.setToolTipText(Messages.getString("StyleProperty.MoveStylesTooltip"));
	  GridData data = new GridData();
	  data.horizontalAlignment = SWT.CENTER;
	  // Spans both columns so the button sits centred on its own row below the combo and tool bar.
	  data.horizontalSpan = 2;
	  fMoveStyles.setLayoutData(data);

	  final Shell shell = parent.getShell();
	  fMoveStyles.addListener(SWT.Selection, new Listener()
	  {
		 public void handleEvent(Event event)
		 {
			IActionScriptProject proj = EditorUtility.getActiveActionScriptOrFlexProject();
			// With no active ActionScript or Flex project, nothing is moved.
			if( proj == null )
				return;
			
			// Only Flex projects have a main application; for other projects appModel stays null.
			IFile defaultApp = (proj instanceof IFlexProject) ? ((IFlexProject)proj).getMainApplication() : null;

			IMXMLModel appModel = null;

			IMXMLModel model = DesignModelManager.getSharedMXMLModel(EditorUtility.getActiveDocument().getIFile());
	
			// The target defaults to the project's main application, but if the edited document's
			// root is itself an Application, that document becomes the target; this check is made
			// only when a main application file exists.
			if( defaultApp != null && defaultApp.exists() )
			{
				appModel = DesignModelManager.getSharedMXMLModel(defaultApp);
	
				IDesignItem root = model.getRootItem();
				if( root instanceof IComponentInstance )
				{
					// obtain a lock so that our call to compute the IClass underlying
					// the root object does not conflict with the CM's regular operation
					synchronized( CMFactory.getLockObject() )
					{
					  if( isApplication((IComponentInstance)root) )
					  {
						 appModel = model; // treat this document as the application to move styles to
					  }
					}
				}
			}

			// appModel may be null when there is no usable main application; the notifier's state
			// supplies the styles to move.
			new MoveStylesAction(model, appModel, StyleNotifier.getInstance().getState(), shell).run();
		 }

		 private boolean isApplication(IComponentInstance component)
		 {
			// A component whose class cannot be resolved is not treated as an application.
			IClassDefinition componentClass = component.getCodeModelClass();
			if( componentClass == null )
				return false;

			// Both the mx and spark Application classes count, checked against the component's
			// compiler project.
			if( componentClass.isInstanceOf("mx.core.Application", DesignModelManager.getCompilerProject(component)) || //$NON-NLS-1$
				componentClass.isInstanceOf("spark.components.Application", DesignModelManager.getCompilerProject(component)) ) //$NON-NLS-1$
			{
				return true;
			}
			return false;
		 }
	  });
	  // Fills the menu and sets the button states right after the controls exist, so they match
	  // the current style state.
	  refresh();
   }

   public void widgetDisposed(DisposeEvent e)
   {
	  StyleNotifier.getInstance().deregister(this);
	  if (fStylesMenu != null && !fStylesMenu.isDisposed())
	  {
		 fStylesMenu.dispose();
	  }
   }

   public Point computeSize(int wHint, int hHint)
   {
	  // Sizes the whole composite, meaning the combo, tool bar and button, not the combo alone.
	  return fComposite.computeSize(wHint, hHint);
   }

   protected void initialize(AttributeItem item)
   {
	  try
	  {
		 // Clears old entries so repeated calls do not pile them up; with a null item the combo
		 // stays empty.
		 removeAll();

		 if (item != null)
		 {
			// The model given to the constructor must be an IMXMLPropertiesModel here, or this
			// cast throws.
			IMXMLPropertiesModel mModel = (IMXMLPropertiesModel) fModel;
			IMXMLModel mxmlModel = mModel.getMXMLEditor().getModel();

			// Resolves the Style tag name for the document's core language, then collects every
			// element with that name.
			org.apache.flex.compiler.common.XMLName coreStyleName = mxmlModel.getNamespaceHelper().getCoreLanguage().resolveStyle();
			@SuppressWarnings("unchecked")
			Collection<? extends IMXMLItem> styleList = mxmlModel.findElementsByName(
					new com.adobe.flexbuilder.codemodel.common.XMLName(coreStyleName.getXMLNamespace(), coreStyleName.getName()));

			if( fDisplayNoStyle )
			{
			   add(NO_STYLE);
			}

			// The selection's class in both forms: Flex 3 selectors are compared by unqualified
			// name, the others by qualified name.
			String selectedItemQualifiedClass = fModel.getCommonBaseClass();
			String selectedItemUnqualifiedClass = unqualifiedFromQualified(selectedItemQualifiedClass);

			// Insertion-ordered set, so a style name reached through several selectors appears
			// once, in the order it was first found.
			LinkedHashSet<String> styles = new LinkedHashSet<String>();

			// Search for all the style items which contain styles targetting
			// this type of container.
			for ( Iterator<? extends IMXMLItem> it = styleList.iterator(); it.hasNext(); )
			{
			   IStyle style = (IStyle)it.next();
			   IStyleRule[] rules = style.getRules().toArray(new IStyleRule[0]);
			   for( IStyleRule rule : rules )
			   {
				  IStyleSelector[] selectors = rule.getSelectors();
				  for( IStyleSelector selectorOrAncestor : selectors )
				  {
					 IStyleSelector selector = selectorOrAncestor;

					 // Loop over the selector and its ancestors.
					 while( selector != null )
					 {
						String subject = selector.getSubject();
						boolean subjectMatches = false;
						boolean idMatches = false;

						if( subject.equals("*") ) //$NON-NLS-1$
						{
						   subjectMatches = true;     // matches, e.g. selector *.myStyle
						}
						else
						{
						   String selectedItemClass;
						   if( selector.followsFlex3Rules() )
						   {
							  // Example: the subject "mx.controls.Button" under Flex 3 rules
							  // becomes "Button" and is compared with the selection's unqualified
							  // class.
							  subject = unqualifiedFromQualified(subject);
							  selectedItemClass = selectedItemUnqualifiedClass;
						   }
						   else
						   {
							  selectedItemClass = selectedItemQualifiedClass;
						   }
						   subjectMatches = subject.equals(selectedItemClass);
						}

						// A selector without an id matches any item; with an id, it matches only
						// when the selection's id attribute equals it, and never when that
						// attribute is absent.
						String selectorID = selector.getID();
						if( selectorID == null )
						{
						   idMatches = true;
						}
						else
						{
						   AttributeItem selectedID = getAttributeItem("id"); //$NON-NLS-1$
						   if( selectedID != null )
						   {
							  idMatches = selectorID.equals(selectedID.getStringValue());
						   }
						}

						if( subjectMatches && idMatches )
						{
						   // The IStyleSelector only returns its immediate styles, not descendants.
						   for( String style1 : selector.getStyles() )
						   {
							  styles.add(style1);
						   }
						}
						// Ancestor selectors are tested the same way, so their own styles are
						// offered too.
						selector = selector.getAncestor();
					 }
				  }
			   }
			}

			for ( String style2 : styles )
			{
			   add(style2);
			}

			// The value is set after the entries are added; an empty value shows NO_STYLE when
			// that entry is enabled.
			setValue(item.getStringValue());
			fItem = item;
		 }
	  }
	  catch (ModelEditException e)
	  {
		 // ignore
	  }
   }

   private static String unqualifiedFromQualified(String classname)
   {
	  // Example: "spark.components.Button" gives "Button"; a name without a dot is returned as it
	  // is.
	  int lastDot = classname.lastIndexOf('.');
	  if( lastDot != -1 )
	  {
		 return classname.substring(lastDot+1);
	  }
	  return classname;
   }

   @Override
   protected void updateAttribute(String value)
   {
	  // Turns the no-style label back into an empty string, so choosing it clears the attribute
	  // instead of storing the label.
	  if( value.equals(NO_STYLE) )
		 value = ""; //$NON-NLS-1$
	  super.updateAttribute(value);
   }

   @Override
   public void setValue(String value)
   {
	  // Null and empty are treated alike; with fDisplayNoStyle false, the shown value is left
	  // unchanged.
	  if( value == null || value.equals("") )
	  {
		 if( fDisplayNoStyle )
			 super.setValue(NO_STYLE);
	  }
	  else
	  {
		 super.setValue(value);
	  }
   }
   
   /**
    * Affects only later calls to initialize and setValue; entries already in the combo stay as
    * they are.
    */
   public void setDisplayNoStyle( boolean display )
   {
	  fDisplayNoStyle = display;
   }
}
