package com.adobe.flexbuilder.utils.osnative;

/**
 * Folder identifiers for the Windows shell call SHGetFolderPath. Every folder value here fits in
 * the low byte, which leaves the high bits free for the two flags, so one int can carry a folder
 * and its flags together.
 */
public class CSIDL
{

    /**
     * Not a folder on its own. OR it with a folder value to have the folder created if absent,
     * e.g. CSIDL_APPDATA | CSIDL_FLAG_CREATE = 0x001a | 0x8000 = 0x801a.
     */
    public static int CSIDL_FLAG_CREATE = 0x8000; // (force folder creation in SHGetFolderPath)
    public static int CSIDL_ADMINTOOLS = 0x0030; // %APPDATA%\Microsoft\Windows\Start Menu\Programs\Administrative Tools
    public static int CSIDL_ALTSTARTUP = 0x001d; // %USERPROFILE%\Start Menu\Programs\StartUp
    public static int CSIDL_APPDATA = 0x001a; // %USERPROFILE%\Application Data
    public static int CSIDL_BITBUCKET = 0x000a; // %SYSTEMDRIVE%\Recycled
    public static int CSIDL_CDBURN_AREA = 0x003b; // %USERPROFILE%\Local Settings\Application Data\Microsoft\CD Burning
    public static int CSIDL_COMMON_ADMINTOOLS = 0x002f; // All Users\Start Menu\Programs\Administrative Tools
    public static int CSIDL_COMMON_ALTSTARTUP = 0x001e; // All Users\Start Menu\Programs\StartUp
    public static int CSIDL_COMMON_APPDATA = 0x0023; // All Users\Application Data
    public static int CSIDL_COMMON_DESKTOPDIRECTORY = 0x0019; // All Users\Desktop
    public static int CSIDL_COMMON_DOCUMENTS = 0x002e; // %PUBLIC%\Documents
    public static int CSIDL_COMMON_FAVORITES = 0x001f; // All Users\Favorites
    public static int CSIDL_COMMON_MUSIC = 0x0035; // All Users\My Music
    public static int CSIDL_COMMON_PICTURES = 0x0036; // All Users\My Pictures
    public static int CSIDL_COMMON_PROGRAMS = 0x0017; // All Users\Start Menu\Programs
    public static int CSIDL_COMMON_STARTMENU = 0x0016; // All Users\Start Menu
    public static int CSIDL_COMMON_STARTUP = 0x0018; // All Users\Start Menu\Programs\Startup
    public static int CSIDL_COMMON_TEMPLATES = 0x002d; // All Users\Templates
    public static int CSIDL_COMMON_VIDEO = 0x0037; // All Users\My Video
    public static int CSIDL_COMPUTERSNEARME = 0x003d; // Computers Near Me (computed from Workgroup membership)
    public static int CSIDL_CONNECTIONS = 0x0031; // Network and Dial-up Connections
    public static int CSIDL_CONTROLS = 0x0003; // My Computer\Control Panel
    public static int CSIDL_COOKIES = 0x0021;
    /**
     * Zero is a real folder here, so 0 cannot stand for "no folder chosen".
     */
    public static int CSIDL_DESKTOP = 0x0000; // <desktop>
    public static int CSIDL_DESKTOPDIRECTORY = 0x0010; // %USERPROFILE%\Desktop
    public static int CSIDL_DRIVES = 0x0011; // My Computer
    public static int CSIDL_FAVORITES = 0x0006; // %USERPROFILE%\Favorites
    /**
     * Also a flag rather than a folder. Its bit does not overlap CSIDL_FLAG_CREATE, so both can be
     * combined: 0x4000 | 0x8000 = 0xC000.
     */
    public static int CSIDL_FLAG_DONT_VERIFY = 0x4000; // combine with CSIDL_ value to return the path without verifying that it exists
    public static int CSIDL_FONTS = 0x0014; // windows\fonts
    public static int CSIDL_HISTORY = 0x0022;
    public static int CSIDL_INTERNET = 0x0001; // Internet Explorer (icon on desktop)
    public static int CSIDL_INTERNET_CACHE = 0x0020;
    public static int CSIDL_LOCAL_APPDATA = 0x001c; // %USERPROFILE%\Local Settings\Applicaiton Data (non roaming)
    public static int CSIDL_MYDOCUMENTS = 0x000c; // logical "My Documents" desktop icon
    public static int CSIDL_MYMUSIC = 0x000d; // "My Music" folder
    public static int CSIDL_MYPICTURES = 0x0027; // My Pictures, <user name>\My Documents
    public static int CSIDL_MYVIDEO = 0x000e; // "My Videos" folder
    public static int CSIDL_NETHOOD = 0x0013; // %APPDATA%\Microsoft\Windows\Network Shortcuts
    public static int CSIDL_NETWORK = 0x0012; // Network Neighborhood (My Network Places)
    public static int CSIDL_PERSONAL = 0x0005; // My Documents
    public static int CSIDL_PHOTOALBUMS = 0x0045; // Photo Albums
    public static int CSIDL_PLAYLISTS = 0x003f; // Library folder for user playlists.  Contains links to the Play Lists virtual folder.
    public static int CSIDL_PRINTERS = 0x0004; // My Computer\Printers
    public static int CSIDL_PRINTHOOD = 0x001b; // %APPDATA%\Microsoft\Windows\Printer Shortcuts
    public static int CSIDL_PROFILE = 0x0028; // %USERPROFILE%
    public static int CSIDL_PROGRAM_FILES = 0x0026; // Program Files (x86) on x64 and "Program Files" on x86
    public static int CSIDL_PROGRAM_FILES_COMMON = 0x002b; // C:\Program Files\Common Files on x86, C:\Program Files (x86)\Common Files on x64
    public static int CSIDL_PROGRAMS = 0x0002; // %USERPROFILE%\Start Menu\Programs
    public static int CSIDL_RECENT = 0x0008; // %USERPROFILE%\Recent
    public static int CSIDL_RESOURCES = 0x0038; // The Localized Resource Direcotry (containing Themes resources)
    public static int CSIDL_SAMPLE_MUSIC = 0x0040; // Sample Music for each user.
    public static int CSIDL_SAMPLE_PLAYLISTS = 0x0041; // Sample Play Lists for each user.
    public static int CSIDL_SAMPLE_PICTURES = 0x0042; // Sample Pictures for each user.
    public static int CSIDL_SAMPLE_VIDEOS = 0x0043; // Sample Videos for each user.
    public static int CSIDL_SENDTO = 0x0009; // %USERPROFILE%\SendTo
    public static int CSIDL_STARTMENU = 0x000b; // %USERPROFILE%\Start Menu
    public static int CSIDL_STARTUP = 0x0007; // %USERPROFILE%\Start Menu\Programs\Startup
    public static int CSIDL_SYSTEM = 0x0025; // %windir%\SYSTEM
    public static int CSIDL_TEMPLATES = 0x0015; // %USERPROFILE%\Templates
    /**
     * These numbers are fixed by Windows, so changing one selects a different folder instead of
     * renaming this one.
     */
    public static int CSIDL_WINDOWS = 0x0024; // GetWindowsDirectory()
}
