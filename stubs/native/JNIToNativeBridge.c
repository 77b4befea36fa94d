/*
 * Stand-in for the JNIToNativeBridge native library (the operating system helpers of OSNative,
 * written for the Windows and Mac OS X system calls, not available on this machine): each helper
 * answers what a Linux machine can answer honestly, and otherwise the neutral "nothing found"
 * answer of the call.
 *  - File version resources and the registry do not exist here: GetFileVersionInfo,
 *    VerQueryValue_RootBlock, VerQueryValue and queryWindowsRegistry answer null.
 *  - getSpecialFolderPath knows the per-user folders Linux has (application settings and data as
 *    the XDG base directories, the home folder, the temporary folder) and answers null for the
 *    others.
 *  - The memory calls read /proc and sysinfo; the process snapshot lists the processes of /proc.
 *  - OpenProcess opens no process (handle 0), so TerminateProcess answers false; GetProcessId
 *    answers 0 as there are no process handles; setAsDefaultApp registers nothing (-1).
 *  - FindFirstFile/FindNextFile list the files matching the pattern (glob); Linux files have no
 *    short alternate name, so cAlternateFileName is empty.
 * Strings go between Java and the file system as UTF-16 <-> UTF-8.
 */
#include <jni.h>
#include <errno.h>
#include <glob.h>
#include <dirent.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/resource.h>
#include <sys/stat.h>
#include <sys/sysinfo.h>
#include <unistd.h>

#define OSNATIVE_PACKAGE "com/adobe/flexbuilder/utils/osnative/"

/* WindowsHandle.INVALID_HANDLE_VALUE */
#define INVALID_HANDLE_VALUE ((jlong)-1)

#define TH32CS_SNAPPROCESS 0x00000002

#define FILE_ATTRIBUTE_READONLY 0x00000001
#define FILE_ATTRIBUTE_HIDDEN 0x00000002
#define FILE_ATTRIBUTE_DIRECTORY 0x00000010
#define FILE_ATTRIBUTE_NORMAL 0x00000080

/* CSIDL folders (low byte) and flags */
#define CSIDL_FOLDER_MASK 0x00FF
#define CSIDL_FLAG_CREATE 0x8000
#define CSIDL_APPDATA 0x001a
#define CSIDL_LOCAL_APPDATA 0x001c
#define CSIDL_PROFILE 0x0028

/* Mac folder types (four characters) */
#define FOUR_CHARS(a, b, c, d) ((int)(((unsigned)(a) << 24) | ((b) << 16) | ((c) << 8) | (d)))
#define K_PREFERENCES_FOLDER_TYPE FOUR_CHARS('p', 'r', 'e', 'f')
#define K_TEMPORARY_FOLDER_TYPE FOUR_CHARS('t', 'e', 'm', 'p')
#define K_CURRENT_USER_FOLDER_TYPE FOUR_CHARS('c', 'u', 's', 'r')

/* Windows FILETIME: 100 ns steps since 1601-01-01. */
#define FILETIME_UNIX_EPOCH 116444736000000000LL

/* ------------------------------------------------------------------------------------------ */
/* Strings */

/* Returns the Java string as a malloc'ed UTF-8 text (surrogate pairs joined), or NULL. */
static char *utf8Of(JNIEnv *env, jstring str)
{
	jsize length, i;
	const jchar *chars;
	char *out, *p;

	if (str == NULL)
		return NULL;
	length = (*env)->GetStringLength(env, str);
	chars = (*env)->GetStringChars(env, str, NULL);
	if (chars == NULL)
		return NULL;
	out = malloc((size_t)length * 3 + 1);
	if (out != NULL)
	{
		p = out;
		for (i = 0; i < length; i++)
		{
			unsigned long c = chars[i];
			if (c >= 0xD800 && c <= 0xDBFF && i + 1 < length
				&& chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF)
			{
				c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
				i++;
			}
			if (c < 0x80)
				*p++ = (char)c;
			else if (c < 0x800)
			{
				*p++ = (char)(0xC0 | (c >> 6));
				*p++ = (char)(0x80 | (c & 0x3F));
			}
			else if (c < 0x10000)
			{
				*p++ = (char)(0xE0 | (c >> 12));
				*p++ = (char)(0x80 | ((c >> 6) & 0x3F));
				*p++ = (char)(0x80 | (c & 0x3F));
			}
			else
			{
				*p++ = (char)(0xF0 | (c >> 18));
				*p++ = (char)(0x80 | ((c >> 12) & 0x3F));
				*p++ = (char)(0x80 | ((c >> 6) & 0x3F));
				*p++ = (char)(0x80 | (c & 0x3F));
			}
		}
		*p = '\0';
	}
	(*env)->ReleaseStringChars(env, str, chars);
	return out;
}

/* Makes a Java string of a UTF-8 text; bytes that are no valid UTF-8 become U+FFFD. */
static jstring javaStringOf(JNIEnv *env, const char *text)
{
	size_t length = strlen(text), i = 0, n = 0;
	const unsigned char *s = (const unsigned char *)text;
	jchar *chars;
	jstring result;

	chars = malloc((length + 1) * sizeof(jchar));
	if (chars == NULL)
		return NULL;
	while (i < length)
	{
		unsigned long c = s[i];
		int extra = 0;
		unsigned long min = 0;
		int k;

		if (c < 0x80)
			extra = 0;
		else if ((c & 0xE0) == 0xC0)
		{
			extra = 1;
			c &= 0x1F;
			min = 0x80;
		}
		else if ((c & 0xF0) == 0xE0)
		{
			extra = 2;
			c &= 0x0F;
			min = 0x800;
		}
		else if ((c & 0xF8) == 0xF0)
		{
			extra = 3;
			c &= 0x07;
			min = 0x10000;
		}
		else
		{
			chars[n++] = 0xFFFD;
			i++;
			continue;
		}
		for (k = 1; k <= extra; k++)
		{
			if (i + k >= length || (s[i + k] & 0xC0) != 0x80)
				break;
			c = (c << 6) | (s[i + k] & 0x3F);
		}
		if (k <= extra || c < min || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF))
		{
			chars[n++] = 0xFFFD;
			i++;
			continue;
		}
		i += (size_t)extra + 1;
		if (c >= 0x10000)
		{
			c -= 0x10000;
			chars[n++] = (jchar)(0xD800 + (c >> 10));
			chars[n++] = (jchar)(0xDC00 + (c & 0x3FF));
		}
		else
			chars[n++] = (jchar)c;
	}
	result = (*env)->NewString(env, chars, (jsize)n);
	free(chars);
	return result;
}

/* ------------------------------------------------------------------------------------------ */
/* Objects of the osnative package */

static jobject newObject(JNIEnv *env, const char *className)
{
	char name[128];
	jclass cls;
	jmethodID constructor;

	snprintf(name, sizeof name, OSNATIVE_PACKAGE "%s", className);
	cls = (*env)->FindClass(env, name);
	if (cls == NULL)
		return NULL;
	constructor = (*env)->GetMethodID(env, cls, "<init>", "()V");
	if (constructor == NULL)
		return NULL;
	return (*env)->NewObject(env, cls, constructor);
}

static jobject newWindowsHandle(JNIEnv *env, jlong handle)
{
	jclass cls = (*env)->FindClass(env, OSNATIVE_PACKAGE "WindowsHandle");
	jmethodID constructor;

	if (cls == NULL)
		return NULL;
	constructor = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
	if (constructor == NULL)
		return NULL;
	return (*env)->NewObject(env, cls, constructor, handle);
}

static void setInt(JNIEnv *env, jobject obj, const char *field, jint value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, field, "I");
	if (id != NULL)
		(*env)->SetIntField(env, obj, id, value);
}

static void setLong(JNIEnv *env, jobject obj, const char *field, jlong value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, field, "J");
	if (id != NULL)
		(*env)->SetLongField(env, obj, id, value);
}

static void setString(JNIEnv *env, jobject obj, const char *field, const char *value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
	jstring str;

	if (id == NULL)
		return;
	str = javaStringOf(env, value);
	if (str != NULL)
		(*env)->SetObjectField(env, obj, id, str);
}

/* ------------------------------------------------------------------------------------------ */
/* Handles: process snapshots and file searches, known by their address while open */

enum HandleKind { HANDLE_SNAPSHOT, HANDLE_FIND };

struct ProcessEntry
{
	int pid;
	int parentPid;
	int threads;
	char exeName[256];
};

struct Handle
{
	enum HandleKind kind;
	struct Handle *next;
	/* HANDLE_SNAPSHOT */
	struct ProcessEntry *processes;
	size_t processCount;
	/* HANDLE_FIND */
	glob_t matches;
	/* both: the entry the next First/Next call reads */
	size_t position;
};

static pthread_mutex_t s_handlesLock = PTHREAD_MUTEX_INITIALIZER;
static struct Handle *s_handles = NULL;

static void registerHandle(struct Handle *handle)
{
	pthread_mutex_lock(&s_handlesLock);
	handle->next = s_handles;
	s_handles = handle;
	pthread_mutex_unlock(&s_handlesLock);
}

/* The open handle of that value and kind, or NULL. Callers hold s_handlesLock. */
static struct Handle *findHandle(jlong value, enum HandleKind kind)
{
	struct Handle *h;
	for (h = s_handles; h != NULL; h = h->next)
		if ((jlong)(intptr_t)h == value && h->kind == kind)
			return h;
	return NULL;
}

static void freeHandle(struct Handle *handle)
{
	if (handle->kind == HANDLE_SNAPSHOT)
		free(handle->processes);
	else
		globfree(&handle->matches);
	free(handle);
}

/* ------------------------------------------------------------------------------------------ */

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_initIDs
	(JNIEnv *env, jclass cls)
{
}

/* Windows file version info APIs: Linux files carry no version resource. */

JNIEXPORT jbyteArray JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_GetFileVersionInfo
	(JNIEnv *env, jclass cls, jstring filename)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_VerQueryValue_1RootBlock
	(JNIEnv *env, jclass cls, jbyteArray data)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_VerQueryValue
	(JNIEnv *env, jclass cls, jbyteArray data, jstring query)
{
	return NULL;
}

/* Windows registry: there is none. */

JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_queryWindowsRegistry
	(JNIEnv *env, jclass cls, jstring regPath, jstring keyValue)
{
	return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* Special folders */

/* Makes the folder and its missing parents (mode 0700, as for the XDG base directories). */
static void makeFolders(const char *path)
{
	char buffer[PATH_MAX];
	char *p;

	if (strlen(path) >= sizeof buffer)
		return;
	strcpy(buffer, path);
	for (p = buffer + 1; *p != '\0'; p++)
	{
		if (*p == '/')
		{
			*p = '\0';
			mkdir(buffer, 0700);
			*p = '/';
		}
	}
	mkdir(buffer, 0700);
}

/* $variable when it is an absolute path, else $HOME/fallback; NULL without a home. */
static int xdgFolder(char *out, size_t size, const char *variable, const char *fallback)
{
	const char *value = getenv(variable);
	const char *home;

	if (value != NULL && value[0] == '/')
		return snprintf(out, size, "%s", value) < (int)size;
	home = getenv("HOME");
	if (home == NULL || home[0] == '\0')
		return 0;
	return snprintf(out, size, "%s/%s", home, fallback) < (int)size;
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_getSpecialFolderPath
	(JNIEnv *env, jclass cls, jint nFolder, jboolean fCreate)
{
	char path[PATH_MAX];
	int found = 0;
	int create = fCreate == JNI_TRUE;

	if (nFolder >= 0 && nFolder <= 0xFFFF)
	{
		/* a Windows CSIDL folder with its flags */
		if (nFolder & CSIDL_FLAG_CREATE)
			create = 1;
		switch (nFolder & CSIDL_FOLDER_MASK)
		{
		case CSIDL_APPDATA:
			found = xdgFolder(path, sizeof path, "XDG_CONFIG_HOME", ".config");
			break;
		case CSIDL_LOCAL_APPDATA:
			found = xdgFolder(path, sizeof path, "XDG_DATA_HOME", ".local/share");
			break;
		case CSIDL_PROFILE:
			found = xdgFolder(path, sizeof path, "HOME", "");
			create = 0;
			break;
		}
	}
	else if (nFolder == K_PREFERENCES_FOLDER_TYPE)
		found = xdgFolder(path, sizeof path, "XDG_CONFIG_HOME", ".config");
	else if (nFolder == K_CURRENT_USER_FOLDER_TYPE)
	{
		found = xdgFolder(path, sizeof path, "HOME", "");
		create = 0;
	}
	else if (nFolder == K_TEMPORARY_FOLDER_TYPE)
	{
		const char *tmp = getenv("TMPDIR");
		found = snprintf(path, sizeof path, "%s", (tmp != NULL && tmp[0] == '/') ? tmp : "/tmp")
			< (int)sizeof path;
		create = 0;
	}

	if (!found)
		return NULL;
	/* "$HOME/" of an empty fallback loses its trailing slash */
	if (strlen(path) > 1 && path[strlen(path) - 1] == '/')
		path[strlen(path) - 1] = '\0';
	if (create)
		makeFolders(path);
	return javaStringOf(env, path);
}

/* ------------------------------------------------------------------------------------------ */
/* Memory */

/* The value in kB of a "Name:   123 kB" line of a /proc file, in bytes; -1 when absent. */
static long long procValue(const char *file, const char *name)
{
	FILE *f = fopen(file, "r");
	char line[256];
	size_t nameLength = strlen(name);
	long long value = -1;

	if (f == NULL)
		return -1;
	while (fgets(line, sizeof line, f) != NULL)
	{
		if (strncmp(line, name, nameLength) == 0 && line[nameLength] == ':')
		{
			value = strtoll(line + nameLength + 1, NULL, 10) * 1024;
			break;
		}
	}
	fclose(f);
	return value;
}

/* Size of the address space this process may use. */
static unsigned long long addressSpaceSize(void)
{
	struct rlimit limit;
	if (getrlimit(RLIMIT_AS, &limit) == 0 && limit.rlim_cur != RLIM_INFINITY)
		return (unsigned long long)limit.rlim_cur;
	/* the user half of a 48-bit address space */
	return sizeof(void *) == 8 ? (1ULL << 47) : (3ULL << 30);
}

JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_GlobalMemoryStatusEx
	(JNIEnv *env, jclass cls)
{
	struct sysinfo info;
	long long totalPhys, availPhys, totalSwap, freeSwap, used;
	unsigned long long totalVirtual = addressSpaceSize();
	jobject status;

	if (sysinfo(&info) != 0)
		return NULL;
	totalPhys = (long long)info.totalram * info.mem_unit;
	availPhys = procValue("/proc/meminfo", "MemAvailable");
	if (availPhys < 0)
		availPhys = ((long long)info.freeram + info.bufferram) * info.mem_unit;
	totalSwap = (long long)info.totalswap * info.mem_unit;
	freeSwap = (long long)info.freeswap * info.mem_unit;
	used = procValue("/proc/self/status", "VmSize");
	if (used < 0)
		used = 0;

	status = newObject(env, "VS_MEMORYSTATUSEX");
	if (status == NULL)
		return NULL;
	setInt(env, status, "dwMemoryLoad",
		totalPhys > 0 ? (jint)((totalPhys - availPhys) * 100 / totalPhys) : 0);
	setLong(env, status, "ullTotalPhys", totalPhys);
	setLong(env, status, "ullAvailPhys", availPhys);
	/* the commit limit: memory and swap together */
	setLong(env, status, "ullTotalPageFile", totalPhys + totalSwap);
	setLong(env, status, "ullAvailPageFile", availPhys + freeSwap);
	setLong(env, status, "ullTotalVirtual", (jlong)totalVirtual);
	setLong(env, status, "ullAvailVirtual",
		(unsigned long long)used < totalVirtual ? (jlong)(totalVirtual - (unsigned long long)used) : 0);
	setLong(env, status, "ullAvailExtendedVirtual", 0);
	return status;
}

/* The three largest unmapped ranges of this process's address space, from /proc/self/maps. */
JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_GetLargestFreeMemoryBlocks
	(JNIEnv *env, jclass cls)
{
	FILE *f = fopen("/proc/self/maps", "r");
	char line[1024];
	unsigned long long largest[3] = { 0, 0, 0 };
	unsigned long long previousEnd = (unsigned long long)sysconf(_SC_PAGESIZE);
	unsigned long long limit = sizeof(void *) == 8 ? (1ULL << 47) : (3ULL << 30);
	jobject blocks;
	int i;

	if (f == NULL)
		return NULL;
	for (;;)
	{
		unsigned long long start, end, gap;
		int more = fgets(line, sizeof line, f) != NULL;

		if (more)
		{
			if (sscanf(line, "%llx-%llx", &start, &end) != 2)
				continue;
			if (start >= limit)
				start = limit;
		}
		else
		{
			start = limit;
			end = limit;
		}
		gap = start > previousEnd ? start - previousEnd : 0;
		for (i = 0; i < 3; i++)
		{
			if (gap > largest[i])
			{
				unsigned long long t = largest[i];
				largest[i] = gap;
				gap = t;
			}
		}
		if (end > previousEnd)
			previousEnd = end;
		if (!more || start >= limit)
			break;
		/* the rest of an over-long line */
		while (strchr(line, '\n') == NULL && fgets(line, sizeof line, f) != NULL)
			;
	}
	fclose(f);

	blocks = newObject(env, "VS_LARGESTFREEBLOCKS");
	if (blocks == NULL)
		return NULL;
	setLong(env, blocks, "ullBiggestFreeBlock0", (jlong)largest[0]);
	setLong(env, blocks, "ullBiggestFreeBlock1", (jlong)largest[1]);
	setLong(env, blocks, "ullBiggestFreeBlock2", (jlong)largest[2]);
	return blocks;
}

JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_GetProcessMemoryInfo
	(JNIEnv *env, jclass cls)
{
	struct rusage usage;
	long long value;
	jobject counters = newObject(env, "VS_PROCESS_MEMORY_COUNTERS");

	if (counters == NULL)
		return NULL;
	if (getrusage(RUSAGE_SELF, &usage) == 0)
		setInt(env, counters, "PageFaultCount", (jint)(usage.ru_minflt + usage.ru_majflt));
	/* resident set (working set) now and at its peak */
	if ((value = procValue("/proc/self/status", "VmHWM")) >= 0)
		setLong(env, counters, "PeakWorkingSetSize", value);
	if ((value = procValue("/proc/self/status", "VmRSS")) >= 0)
		setLong(env, counters, "WorkingSetSize", value);
	/* committed address space now and at its peak; Linux has no paged/non-paged pool quotas */
	if ((value = procValue("/proc/self/status", "VmSize")) >= 0)
		setLong(env, counters, "PagefileUsage", value);
	if ((value = procValue("/proc/self/status", "VmPeak")) >= 0)
		setLong(env, counters, "PeakPagefileUsage", value);
	return counters;
}

/* ------------------------------------------------------------------------------------------ */
/* Processes */

/* Reads one /proc/<pid> entry; 0 when the process is gone. */
static int readProcess(int pid, struct ProcessEntry *entry)
{
	char path[64], buffer[1024], link[PATH_MAX];
	FILE *f;
	char *open, *close;
	size_t n;
	ssize_t linkLength;
	int ppid = 0, threads = 0, field;
	char *p;

	snprintf(path, sizeof path, "/proc/%d/stat", pid);
	f = fopen(path, "r");
	if (f == NULL)
		return 0;
	n = fread(buffer, 1, sizeof buffer - 1, f);
	fclose(f);
	buffer[n] = '\0';

	/* "pid (comm) state ppid ... num_threads": comm may hold spaces and parentheses */
	open = strchr(buffer, '(');
	close = strrchr(buffer, ')');
	if (open == NULL || close == NULL || close < open)
		return 0;
	*close = '\0';
	entry->pid = pid;
	snprintf(entry->exeName, sizeof entry->exeName, "%s", open + 1);

	/* after ")": field 3 is the state, 4 the parent pid, 20 the thread count */
	p = close + 1;
	for (field = 3; field <= 20 && *p != '\0'; field++)
	{
		while (*p == ' ')
			p++;
		if (field == 4)
			ppid = atoi(p);
		else if (field == 20)
			threads = atoi(p);
		while (*p != ' ' && *p != '\0')
			p++;
	}
	entry->parentPid = ppid;
	entry->threads = threads;

	/* the executable's file name when it can be read (comm is cut at 15 characters) */
	snprintf(path, sizeof path, "/proc/%d/exe", pid);
	linkLength = readlink(path, link, sizeof link - 1);
	if (linkLength > 0)
	{
		char *name;
		link[linkLength] = '\0';
		if (linkLength > 10 && strcmp(link + linkLength - 10, " (deleted)") == 0)
			link[linkLength - 10] = '\0';
		name = strrchr(link, '/');
		snprintf(entry->exeName, sizeof entry->exeName, "%s", name != NULL ? name + 1 : link);
	}
	return 1;
}

JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_CreateToolhelp32Snapshot
	(JNIEnv *env, jclass cls, jint nFlags, jint nProcessID)
{
	struct Handle *snapshot = calloc(1, sizeof *snapshot);
	size_t capacity = 0;

	if (snapshot == NULL)
		return newWindowsHandle(env, INVALID_HANDLE_VALUE);
	snapshot->kind = HANDLE_SNAPSHOT;

	if (nFlags & TH32CS_SNAPPROCESS)
	{
		DIR *proc = opendir("/proc");
		struct dirent *d;

		while (proc != NULL && (d = readdir(proc)) != NULL)
		{
			char *end;
			long pid = strtol(d->d_name, &end, 10);

			if (*end != '\0' || pid <= 0)
				continue;
			if (snapshot->processCount == capacity)
			{
				size_t newCapacity = capacity == 0 ? 256 : capacity * 2;
				struct ProcessEntry *grown =
					realloc(snapshot->processes, newCapacity * sizeof *grown);
				if (grown == NULL)
					break;
				snapshot->processes = grown;
				capacity = newCapacity;
			}
			if (readProcess((int)pid, &snapshot->processes[snapshot->processCount]))
				snapshot->processCount++;
		}
		if (proc != NULL)
			closedir(proc);
	}

	registerHandle(snapshot);
	return newWindowsHandle(env, (jlong)(intptr_t)snapshot);
}

/* Fills the entry at the snapshot's position and moves on; false at the end. */
static jboolean nextProcess(JNIEnv *env, jlong hSnapshot, jobject lppe, int first)
{
	struct Handle *snapshot;
	struct ProcessEntry entry;

	pthread_mutex_lock(&s_handlesLock);
	snapshot = findHandle(hSnapshot, HANDLE_SNAPSHOT);
	if (snapshot == NULL || lppe == NULL)
	{
		pthread_mutex_unlock(&s_handlesLock);
		return JNI_FALSE;
	}
	if (first)
		snapshot->position = 0;
	if (snapshot->position >= snapshot->processCount)
	{
		pthread_mutex_unlock(&s_handlesLock);
		return JNI_FALSE;
	}
	entry = snapshot->processes[snapshot->position++];
	pthread_mutex_unlock(&s_handlesLock);

	setInt(env, lppe, "cntUsage", 0);
	setInt(env, lppe, "th32ProcessID", entry.pid);
	setLong(env, lppe, "th32DefaultHeapID", 0);
	setInt(env, lppe, "th32ModuleID", 0);
	setInt(env, lppe, "cntThreads", entry.threads);
	setInt(env, lppe, "th32ParentProcessID", entry.parentPid);
	setInt(env, lppe, "pcPriClassBase", 0);
	setInt(env, lppe, "dwFlags", 0);
	setString(env, lppe, "szExeFile", entry.exeName);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_Process32First
	(JNIEnv *env, jclass cls, jlong hSnapshot, jobject lppe)
{
	return nextProcess(env, hSnapshot, lppe, 1);
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_Process32Next
	(JNIEnv *env, jclass cls, jlong hSnapshot, jobject lppe)
{
	return nextProcess(env, hSnapshot, lppe, 0);
}

/* There are no process handles here, so none has a process id. */
JNIEXPORT jint JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_GetProcessId
	(JNIEnv *env, jclass cls, jlong handle)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_TerminateProcess
	(JNIEnv *env, jclass cls, jlong hProcess, jint nExitCode)
{
	return JNI_FALSE;
}

/* Opens no process: the handle is 0, as for a failed open. */
JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_OpenProcess
	(JNIEnv *env, jclass cls, jint nDesiredAccess, jboolean bInheritHandle, jint nProcessId)
{
	return newWindowsHandle(env, 0);
}

JNIEXPORT void JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_CloseHandle
	(JNIEnv *env, jclass cls, jlong hHandle)
{
	struct Handle **link, *h;

	pthread_mutex_lock(&s_handlesLock);
	for (link = &s_handles; (h = *link) != NULL; link = &h->next)
	{
		if ((jlong)(intptr_t)h == hHandle)
		{
			*link = h->next;
			freeHandle(h);
			break;
		}
	}
	pthread_mutex_unlock(&s_handlesLock);
}

/* No default application is registered (the callers' "not done" value). */
JNIEXPORT jint JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_setAsDefaultApp
	(JNIEnv *env, jclass cls, jstring appId)
{
	return -1;
}

/* ------------------------------------------------------------------------------------------ */
/* File search */

static jobject newFileTime(JNIEnv *env, struct timespec time)
{
	long long ticks = FILETIME_UNIX_EPOCH + (long long)time.tv_sec * 10000000LL + time.tv_nsec / 100;
	jobject fileTime = newObject(env, "FILETIME");

	if (fileTime == NULL)
		return NULL;
	setInt(env, fileTime, "dwLowDateTime", (jint)(ticks & 0xFFFFFFFFLL));
	setInt(env, fileTime, "dwHighDateTime", (jint)((ticks >> 32) & 0xFFFFFFFFLL));
	return fileTime;
}

static void setFileTime(JNIEnv *env, jobject findData, const char *field, struct timespec time)
{
	jclass cls = (*env)->GetObjectClass(env, findData);
	jfieldID id = (*env)->GetFieldID(env, cls, field,
		"L" OSNATIVE_PACKAGE "FILETIME;");
	jobject fileTime;

	if (id == NULL)
		return;
	fileTime = newFileTime(env, time);
	if (fileTime != NULL)
		(*env)->SetObjectField(env, findData, id, fileTime);
}

/* Fills findData for the match at the search's position and moves on; 0 at the end. */
static int fillNextMatch(JNIEnv *env, struct Handle *find, jobject findData)
{
	while (find->position < find->matches.gl_pathc)
	{
		const char *path = find->matches.gl_pathv[find->position++];
		const char *name;
		struct stat st;
		jint attributes = 0;
		size_t length = strlen(path);
		char *trimmed;

		if (stat(path, &st) != 0 && lstat(path, &st) != 0)
			continue;

		/* the file name without the folders (and without a trailing slash) */
		trimmed = strdup(path);
		if (trimmed == NULL)
			return 0;
		while (length > 1 && trimmed[length - 1] == '/')
			trimmed[--length] = '\0';
		name = strrchr(trimmed, '/');
		name = name != NULL ? name + 1 : trimmed;

		if (S_ISDIR(st.st_mode))
			attributes |= FILE_ATTRIBUTE_DIRECTORY;
		if (!(st.st_mode & S_IWUSR))
			attributes |= FILE_ATTRIBUTE_READONLY;
		if (name[0] == '.')
			attributes |= FILE_ATTRIBUTE_HIDDEN;
		if (attributes == 0)
			attributes = FILE_ATTRIBUTE_NORMAL;

		setInt(env, findData, "dwFileAttributes", attributes);
		/* Linux keeps no creation time in stat: the last status change stands for it */
		setFileTime(env, findData, "ftCreationTime", st.st_ctim);
		setFileTime(env, findData, "ftLastAccessTime", st.st_atim);
		setFileTime(env, findData, "ftLastWriteTime", st.st_mtim);
		setInt(env, findData, "nFileSizeHigh", (jint)(((unsigned long long)st.st_size >> 32) & 0xFFFFFFFFULL));
		setInt(env, findData, "nFileSizeLow", (jint)((unsigned long long)st.st_size & 0xFFFFFFFFULL));
		setString(env, findData, "cFileName", name);
		/* no short alternate names on Linux */
		setString(env, findData, "cAlternateFileName", "");
		free(trimmed);
		return !(*env)->ExceptionCheck(env);
	}
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_FindFirstFile
	(JNIEnv *env, jclass cls, jstring path, jobject findData)
{
	struct Handle *find;
	char *pattern;
	int globResult;

	if (path == NULL || findData == NULL)
		return newWindowsHandle(env, INVALID_HANDLE_VALUE);
	pattern = utf8Of(env, path);
	find = calloc(1, sizeof *find);
	if (pattern == NULL || find == NULL)
	{
		free(pattern);
		free(find);
		return newWindowsHandle(env, INVALID_HANDLE_VALUE);
	}
	find->kind = HANDLE_FIND;
	globResult = glob(pattern, GLOB_NOESCAPE, NULL, &find->matches);
	free(pattern);
	if (globResult != 0 || !fillNextMatch(env, find, findData))
	{
		if (globResult == 0)
			globfree(&find->matches);
		free(find);
		if ((*env)->ExceptionCheck(env))
			return NULL;
		return newWindowsHandle(env, INVALID_HANDLE_VALUE);
	}
	registerHandle(find);
	return newWindowsHandle(env, (jlong)(intptr_t)find);
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexbuilder_utils_osnative_OSNative_FindNextFile
	(JNIEnv *env, jclass cls, jlong hFindFile, jobject findData)
{
	struct Handle *find;
	int found;

	if (findData == NULL)
		return JNI_FALSE;
	/* the lock is held while filling: CloseHandle must not free the search meanwhile */
	pthread_mutex_lock(&s_handlesLock);
	find = findHandle(hFindFile, HANDLE_FIND);
	found = find != NULL && fillNextMatch(env, find, findData);
	pthread_mutex_unlock(&s_handlesLock);
	return found ? JNI_TRUE : JNI_FALSE;
}
