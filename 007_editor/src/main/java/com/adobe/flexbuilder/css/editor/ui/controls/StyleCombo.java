/*
 * Keeps a drop-down of the style sheet's top-level rule names in step with the CSS model and the
 * style sample. A model listener rebuilds the sorted name list, then reselects the rule that
 * matches the model's current selection. A sample listener reselects whatever rule the sample
 * reports. Picking an entry in the combo sets the matching rule as the model's selection. dispose
 * detaches both listeners and clears the references; after that, the refresh and select paths
 * return early because m_combo is null.
 */
package com.adobe.flexbuilder.css.editor.ui.controls;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.css.editor.ui.sample.ISampleListener;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.SelectorFullName;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class StyleCombo
{
    private ICSSModel m_model;
    private StyleSample m_sample;
    private Combo m_combo;

    private IDesignModelListener m_modelListener;
    private ISampleListener      m_sampleListener;

    public StyleCombo( ICSSModel model,
                       StyleSample sample,
                       Composite parent,
                       int style )
    {
        super();
        m_model = model;
        m_sample = sample;

        m_combo = new Combo( parent, style );
        // Only on Mac OS X outside the Carbon toolkit, and only when the style sheet has no rules,
        // the combo gets a 100-pixel width hint. In every other case the layout data is left to
        // setLayoutData.
        if( Platform.getOS().equals( "macosx" ) && !Platform.getWS().equals( "carbon" )) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if( m_model != null && ( m_model.getRoot().getChildren().size() == 0 ))
            {
                GridData styleComboData = new GridData();
                styleComboData.widthHint = 100;
                m_combo.setLayoutData( styleComboData );
            }
        }
        
        m_combo.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    doSelection();
                }
            } );
        
        m_combo.setVisibleItemCount( 10 );
        

        m_modelListener = new IDesignModelListener()
        {

            public void modelAboutToBeChanged( DesignModelEvent event )
            {
            }

            public void modelChanged( DesignModelEvent event )
            {
                // The refresh must come first: refreshStyleList calls removeAll, which drops the
                // combo's selection, so selectCurrentStyle has to run afterwards to restore it.
                refreshStyleList();
                selectCurrentStyle();
            }
        };
        m_model.addModelListener( m_modelListener );

        m_sampleListener = new ISampleListener()
        {
            @Override
            public void sampleChanged( IStyleRule inRule,
                                       String inComponentName,
                                       String inStyleName )
            {
                selectRule( inRule );
            }
        };
        m_sample.addListener( m_sampleListener );

        refreshStyleList();
    }


    /**
     * Each reference is checked before it is detached, so a second call only sets m_combo to null
     * again.
     */
    public void dispose()
    {
        if( m_sample != null )
        {
            m_sample.removeListener( m_sampleListener );
            m_sampleListener = null;
            m_sample = null;
        }
        if( m_model != null )
        {
            m_model.removeModelListener( m_modelListener );
            m_modelListener = null;
            m_model = null;
        }
        m_combo = null;
    }


    /**
     * Select in the combo the specified rule (if any, or remove selection
     * otherwise).
     */
    private void selectRule( IStyleRule inRule )
    {
        if( m_combo != null )
        {
            // The rule is matched by its name text. A null rule, or a name that is not in the
            // list, gives index -1, which is passed to select unchanged.
            int index = ( inRule != null ) ? m_combo.indexOf( inRule.getName().getName() ) : -1;
            m_combo.select( index );
        }
    }


    /**
     * Only direct children of the root that are ICSSItem contribute names; nested items are never
     * listed.
     */
    private void refreshStyleList()
    {
        if( m_combo == null )
            return;

        m_combo.removeAll();
        ICSSRoot root = m_model.getRoot();
        ArrayList<String> items = new ArrayList<String>();
        for( IDesignItem child : root.getChildren() )
        {
            if( child instanceof ICSSItem )
            {
                XMLName itemName = ((ICSSItem)child).getName();
                items.add( itemName.getName() );
            }
        }

        // Add a blank entry when the style sheet has no rules
        if( root.getChildren().size() == 0 )
        {
            // The blank padding entry appears only when the root has no children at all. A root
            // whose children are all non-ICSSItem ends up with an empty list.
            items.add( "                   " ); //$NON-NLS-1$
        }

        // Natural String order is case-sensitive. For example, ".header", "Label" and "Button"
        // sort to ".header", "Button", "Label", because '.' sorts before capital letters.
        Collections.sort( items );
        m_combo.setItems( items.toArray( new String[items.size()] ) );
    }


    private void doSelection()
    {
        // An index of -1 means no entry is chosen, for example right after removeAll.
        int index = m_combo.getSelectionIndex();
        if( index != -1 )
        {
            String styleName = m_combo.getItem( index );
            ICSSRoot root = m_model.getRoot();
            // The displayed name is turned back into a SelectorFullName to find the rule. If no
            // rule matches, the model selection is left unchanged.
            IStyleRule styleRule = root.findRule( new SelectorFullName( styleName ));
            if( styleRule != null )
            {
                m_model.getSelectionProvider().setSelection( new DesignModelSelection( styleRule ));
            }
        }
    }
    
    

    /**
     * Sets the Layout data of Style Combo
     *  
     * @param styleItemData
     */
    public void setLayoutData( GridData styleItemData )
    {
        m_combo.setLayoutData( styleItemData );
    }

    
    /**
     * Select the rule related to the current selection.
     */
    private void selectCurrentStyle()
    {
        // A last selected item, when present, wins over the first element.
        // StyleSample.determineTargetRule maps that item to the rule to show, and a null result is
        // passed to selectRule like any other.
        ISelection currentSelection = m_model.getSelectionProvider().getSelection();
        DesignModelSelection designSelection = null;
        if( currentSelection instanceof DesignModelSelection )
        {
            designSelection = (DesignModelSelection)currentSelection;
        }

        if( designSelection != null )
        {
            IDesignItem selectedItem = designSelection.getLastSelectedItem();
            if( selectedItem == null )
                selectedItem = designSelection.getFirstElement();

            IStyleRule selectedRule = StyleSample.determineTargetRule( selectedItem );
            selectRule( selectedRule );
        }
    }
}
