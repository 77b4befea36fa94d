/*
 * Wraps several preference stores as a ChainedPreferenceStore: lookups go through the chained
 * stores, while every write, default, reset and the needsSaving query are sent to fDefaultStore
 * alone.
 */
package com.adobe.flexide.editorcore.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

/**
 * A chained preference store that reads from all given stores but sends
 * every write to a single default store.
 */
public class CorePreferencesBridge extends ChainedPreferenceStore {

    /**
     * Receives every write; values written here are visible to reads through the chain only if the
     * caller also includes this store in the chained array.
     */
    private IPreferenceStore fDefaultStore;

    public CorePreferencesBridge(IPreferenceStore defaultStore, IPreferenceStore[] iPreferenceStores) {
        // The chain covers only the given array; the default store is kept separately and is not
        // added to it.
        super(iPreferenceStores);
        fDefaultStore = defaultStore;
    }

    @Override
    public boolean needsSaving() {
        // Reports only the default store's state, since it is the only store this class writes to.
        return fDefaultStore.needsSaving();
    }

    @Override
    public void putValue(String name, String value) {
        // Goes straight to the default store; by the IPreferenceStore contract, putValue fires no
        // property change event.
        fDefaultStore.putValue(name, value);
    }

    @Override
    public void setDefault(String name, double value) {
        // Every setDefault overload writes to the default store only, so defaults held in the
        // other chained stores are left as they were.
        fDefaultStore.setDefault(name, value);
    }

    @Override
    public void setDefault(String name, float value) {
        fDefaultStore.setDefault(name, value);
    }

    @Override
    public void setDefault(String name, int value) {
        fDefaultStore.setDefault(name, value);
    }

    @Override
    public void setDefault(String name, long value) {
        fDefaultStore.setDefault(name, value);
    }

    @Override
    public void setDefault(String name, String defaultObject) {
        fDefaultStore.setDefault(name, defaultObject);
    }

    @Override
    public void setDefault(String name, boolean value) {
        fDefaultStore.setDefault(name, value);
    }

    @Override
    public void setToDefault(String name) {
        // Resets the value in the default store only.
        fDefaultStore.setToDefault(name);
    }

    @Override
    public void setValue(String name, double value) {
        fDefaultStore.setValue(name, value);
    }

    @Override
    public void setValue(String name, float value) {
        fDefaultStore.setValue(name, value);
    }

    @Override
    public void setValue(String name, int value) {
        fDefaultStore.setValue(name, value);
    }

    @Override
    public void setValue(String name, long value) {
        fDefaultStore.setValue(name, value);
    }

    @Override
    public void setValue(String name, String value) {
        fDefaultStore.setValue(name, value);
    }

    @Override
    public void setValue(String name, boolean value) {
        fDefaultStore.setValue(name, value);
    }
}
