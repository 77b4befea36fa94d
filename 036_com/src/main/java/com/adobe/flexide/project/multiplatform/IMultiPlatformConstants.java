/*
 * Folder names and path templates for the mobile theme. Both paths start from a
 * ${PROJECT_FRAMEWORKS} variable and repeat the themes, Mobile and mobiletheme names declared
 * beside them.
 */
package com.adobe.flexide.project.multiplatform;

/**
 * Constants used for multiplatform support.
 */
public interface IMultiPlatformConstants 
{
    static final String THEMES_FOLDER = "themes";
    static final String MOBILE_THEME_FOLDER = "Mobile";
    static final String MOBILE_THEME_SRC_FOLDER = "mobiletheme";
    static final String MOBILE_THEME_SWC_PATH = "${PROJECT_FRAMEWORKS}/themes/Mobile/mobile.swc";
    static final String MOBILE_THEME_SRC_PATH = "${PROJECT_FRAMEWORKS}/projects/mobiletheme/src";
}
