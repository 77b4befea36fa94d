/*
 * Constants that pack four 8-bit character codes into one int, with the first character in the
 * highest byte, named after Mac folder types.
 */
package com.adobe.flexbuilder.utils.osnative;

public class MacFolderTypes {
	/**
	 * 'd', 'e', 's' and 'k' are 0x64, 0x65, 0x73 and 0x6B, so shifting by 24, 16, 8 and 0 and
	 * ORing the results gives 0x6465736B.
	 */
	public static final int kDesktopFolderType = ('d' << 24) | ('e' << 16) |('s' << 8) | ('k');
    public static final int kTrashFolderType = ('t' << 24) | ('r' << 16) | ('s' << 8) | ('h');
    public static final int kFontsFolderType = ('f' << 24) | ('o' << 16) | ('n' << 8) | ('t');
    public static final int kPreferencesFolderType = ('p' << 24) | ('r' << 16) | ('e' << 8) | ('f');
    public static final int kSystemPreferencesFolderType = ('s' << 24) | ('p' << 16) | ('r' << 8) | ('f');
    public static final int kTemporaryFolderType = ('t' << 24) | ('e' << 16) | ('m' << 8) | ('p');
    public static final int kApplicationsFolderType = ('a' << 24) | ('p' << 16) | ('p' << 8) | ('s');
    public static final int kVolumeRootFolderType = ('r' << 24) | ('o' << 16) | ('o' << 8) |  ('t');
    public static final int kUsersFolderType = ('u' << 24) | ('s' << 16) | ('r' << 8) |  ('s');
    public static final int kCurrentUserFolderType = ('c' << 24) | ('u' << 16) | ('s' << 8) |  ('r');
    public static final int kSharedUserDataFolderType = ('s' << 24) | ('d' << 16) | ('a' << 8) |  ('t');
    /**
     * The last byte is the raw value 0xC4 rather than a character literal; it packs into the
     * lowest byte the same way.
     */
    public static final int kUtilitiesFolderType = ('u' << 24) | ('t' << 16) | ('i' << 8) |  (0xC4);
    public static final int kDocumentsFolderType = ('d' << 24) | ('o' << 16) | ('c' << 8) |  ('s');
    public static final int kPictureDocumentsFolderType = ('p' << 24) | ('d' << 16) | ('o' << 8) |  ('c');
    public static final int kMovieDocumentsFolderType = ('m' << 24) | ('d' << 16) | ('o' << 8) |  ('c');
    /**
     * With 0xB5 in the highest byte the sign bit is set, so this constant is a negative int;
     * compare it with ==, not by size.
     */
    public static final int kMusicDocumentsFolderType = (0xB5 << 24) | ('d' << 16) | ('o' << 8) |  ('c');
    public static final int kInternetSitesFolderType = ('s' << 24) | ('i' << 16) | ('t' << 8) |  ('e');
    public static final int kPublicFolderType= ('p' << 24) | ('u' << 16) | ('b' << 8) |  ('b');
}
