package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.OptionalContainerTag;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import org.eclipse.core.runtime.Path;

/**
 * Models a linked theme.
 * 
 * "<theme location="aFile.zip" path="ABC"/>" 
 * 
 * When the tag is not present, both location and path are reset to empty paths.
 */
public class LinkedThemeSetting {
    public static final String TAG_THEME = "theme";
    
    /**
     * Both attributes are built with true as the second argument, while the repeating settings
     * pass false.
     */
    public PathSetting location = new PathSetting("location", true);
    public PathSetting path = new PathSetting("path", true);
    
    public OptionalContainerTag getContainerTag() {
        // A new tag object is returned on each call, but all of them write into this instance's
        // location and path.
        return new OptionalContainerTag(TAG_THEME,
                new AttrSetting[] { location, path }, new TagSetting[0]) {
            
            // When the theme tag is missing, both fields are reset to empty paths so stale values
            // are not kept.
            public void tagNotPresentCallback() {
                LinkedThemeSetting.this.location.value = new Path("");
                LinkedThemeSetting.this.path.value = new Path("");
            }
        };
    }
}
