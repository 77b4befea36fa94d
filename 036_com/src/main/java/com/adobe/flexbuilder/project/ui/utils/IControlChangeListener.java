package com.adobe.flexbuilder.project.ui.utils;

/**
 * Interface for a class that needs to update its data whenever the text in the
 * target or output folder changes
 */
public interface IControlChangeListener
{

    // Whenever this is called, "listeners" must indicate to their parent Wizard
    // or Composite
    // that an event has happened

    public void textChanged();

    /**
     * Called on each key press, in addition to textChanged for text edits.
     */
    public void keyPressed();
}
