package com.adobe.flexide.launching;

import com.adobe.flexbuilder.util.FlashPlayerVersion;

/**
 * Value object to contain information about a project's specified
 * version of the flash player and the version that was actually
 * used during a launch.
 */
public class PlayerIsTooOldForThisProjectInfo {
        
      /**
       * Installed version, which is lower than the required one when this object is built.
       */
      public FlashPlayerVersion installedPlayerVersion;
      /**
       * Project's target player version.
       */
      public FlashPlayerVersion playerVersionRequiredByProject;
}
