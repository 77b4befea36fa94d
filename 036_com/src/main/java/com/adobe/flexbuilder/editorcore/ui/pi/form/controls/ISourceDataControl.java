package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

/**
 * A control that edits a source path together with an embed or link choice.
 */
public interface ISourceDataControl
{
    /**
     * Enables or disables the embed controls.
     * @param enable false to disable
     */
    void setEmbedControlsEnabled( boolean enable);

    /**
     * Selects embed or link in the embed/link control pair.
     * @param enable true to select embed
     */
    void setEmbedSelection( boolean enable);

    /**
     * @return state of the attached embed decision
     */
    boolean getCurrentEmbedDecision();

    /**
     * @return the embed selection
     */
    boolean getEmbedSelection();

    /**
     * Passes the source path chosen by browsing to the control.
     */
    void handleSourceBrowseResult( String path);
}
