package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;

/**
 * A facade that provides access to the artboard selection.
 * <p>
 * When an instance of IArtboardSelectionProvider is installed, that
 * selection provider is used. When none is installed, the selection
 * provider of the model is used.
 */
public class DesignSelection {
    /**
     * This interface abstracts the artboard selection.
     */
    public interface IArtboardSelectionProvider {
        
        /**
         * Remove the specified selection changed listener. This
         * listener is associated with model 'model'.
         */
        public void removeSelectionChangedListener(IMXMLModel model, ISelectionChangedListener listener);

        /**
         * Add the specified selection changed listener. This listener 
         * is associated with model 'model'.
         */
        public void addSelectionChangedListener(IMXMLModel model, ISelectionChangedListener listener);
        
        /**
         * Returns the selection for the artboard associated with model 'model'.
         */
        public List<? extends IDesignItem> getSelectionForArtboard(IMXMLModel model);

        /**
         * Set the selection to 'items' for the artboard associated with model 'model'.
         */
        void setSelection(IMXMLModel model, List<? extends IMXMLItem> items);
    }

    /**
     * The instance of IArtboardSelectionProvider currently installed (null if none).
     */
    public static IArtboardSelectionProvider artboardSelectionProvider = null;

    /**
     * Remove the specified selection changed listener.
     */
    static void removeSelectionChangedListener(IMXMLModel model, ISelectionChangedListener listener) {
        // An installed artboard provider takes over fully; the model's own provider is used only
        // when none is installed.
        if (artboardSelectionProvider != null) {
            artboardSelectionProvider.removeSelectionChangedListener(model, listener);
        } else {
            model.getSelectionProvider().removeSelectionChangedListener(listener);
        }
    }

    /**
     * Add the specified selection changed listener.
     */
    static void addSelectionChangedListener(IMXMLModel model, ISelectionChangedListener listener) {
        if (artboardSelectionProvider != null) {
            artboardSelectionProvider.addSelectionChangedListener(model, listener);
        } else {
            model.getSelectionProvider().addSelectionChangedListener(listener);
        }
    }
    
    /**
     * Returns the selection for the specified artboard ('model' is the model
     * associated with the artboard).
     */
    static List<? extends IDesignItem> getSelectionForArtboard(IMXMLModel model) {
        if (artboardSelectionProvider != null) {
            return artboardSelectionProvider.getSelectionForArtboard(model);
        } else {
            // This branch lists the model's current selection; the provider branch returns
            // whatever the provider supplies.
            return model.getSelectionProvider().getSelection().toList();
        }
    }

    /**
     * Set the selection to 'items' for the specified artboard ('model' is the model
     * associated with the artboard).
     */
    public static void setSelection(IMXMLModel model, List<IMXMLItem> items) {
        if (artboardSelectionProvider != null) {
            artboardSelectionProvider.setSelection(model, items);
        } else {
            model.getSelectionProvider().setSelection(new DesignModelSelection(items));
        }
    }
}
