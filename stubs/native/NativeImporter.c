/*
 * Stand-in for the NativeImporter native library (the artwork importers of the drawing and image
 * editing applications, not available on this machine): there is no importer, so every import,
 * document-info, can-import and options-dialog call reports resultErrorLibraryLoadError and
 * produces nothing. The library's plain file helpers (copy, move, rename, delete) do the real file
 * operation with the POSIX calls, taking the Java strings as UTF-16 so that names with characters
 * outside the Basic Multilingual Plane reach the file system as proper UTF-8.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* Result codes of NativeImporter. */
#define RESULT_SUCCESS 0
#define RESULT_ERR_GENERIC 2
#define RESULT_ERR_MEMORY 3
#define RESULT_ERROR_PARAM 4
#define RESULT_ERROR_LIBRARY_LOAD_ERROR 7
#define RESULT_FILE_OPEN_ERROR 9

/* Returns the string as a malloc'ed UTF-8 text (surrogate pairs joined), or NULL. */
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

/* folder + "/" + name, malloc'ed. */
static char *joinPath(const char *folder, const char *name)
{
	size_t folderLength = strlen(folder);
	char *out = malloc(folderLength + strlen(name) + 2);
	if (out == NULL)
		return NULL;
	strcpy(out, folder);
	if (folderLength == 0 || folder[folderLength - 1] != '/')
		strcat(out, "/");
	strcat(out, name);
	return out;
}

static int copyContents(const char *src, const char *dest, int overwrite)
{
	char buffer[65536];
	ssize_t n;
	int in, out, result = RESULT_SUCCESS;
	struct stat st, destSt;

	in = open(src, O_RDONLY);
	if (in < 0)
		return RESULT_FILE_OPEN_ERROR;
	if (fstat(in, &st) != 0 || S_ISDIR(st.st_mode))
	{
		close(in);
		return RESULT_FILE_OPEN_ERROR;
	}
	/* a file is not copied onto itself (truncating the destination would empty the source) */
	if (stat(dest, &destSt) == 0 && destSt.st_dev == st.st_dev && destSt.st_ino == st.st_ino)
	{
		close(in);
		return RESULT_FILE_OPEN_ERROR;
	}
	out = open(dest, O_WRONLY | O_CREAT | (overwrite ? O_TRUNC : O_EXCL), st.st_mode & 0777);
	if (out < 0)
	{
		close(in);
		return RESULT_FILE_OPEN_ERROR;
	}
	while ((n = read(in, buffer, sizeof buffer)) != 0)
	{
		ssize_t written = 0;
		if (n < 0)
		{
			if (errno == EINTR)
				continue;
			result = RESULT_ERR_GENERIC;
			break;
		}
		while (written < n)
		{
			ssize_t w = write(out, buffer + written, (size_t)(n - written));
			if (w < 0)
			{
				if (errno == EINTR)
					continue;
				result = RESULT_ERR_GENERIC;
				break;
			}
			written += w;
		}
		if (result != RESULT_SUCCESS)
			break;
	}
	close(in);
	if (close(out) != 0 && result == RESULT_SUCCESS)
		result = RESULT_ERR_GENERIC;
	return result;
}

static int exists(const char *path)
{
	struct stat st;
	return lstat(path, &st) == 0;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_InitializeImpl
	(JNIEnv *env, jclass cls, jstring importersPath, jstring locale)
{
	/* No importer library, so there is no address procedure to hand out. */
	return 0;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_ShutdownImpl
	(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_CanImportImpl
	(JNIEnv *env, jclass cls, jstring inputFilePath, jstring importerFilename)
{
	return RESULT_ERROR_LIBRARY_LOAD_ERROR;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_GetDocumentInfoImpl
	(JNIEnv *env, jclass cls, jstring inputFilePath, jstring importerFilename, jintArray outInfo)
{
	return RESULT_ERROR_LIBRARY_LOAD_ERROR;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_DisplayDialogImpl
	(JNIEnv *env, jclass cls, jstring inputFilePath, jstring importerFilename, jint parentHandle,
	 jintArray options)
{
	return RESULT_ERROR_LIBRARY_LOAD_ERROR;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_ImportArtworkFileImpl
	(JNIEnv *env, jclass cls, jstring inputFileFullName, jstring outputFolderPath,
	 jstring webFileName, jobject artworkDataTracker, jint parentHandle, jintArray importSettings)
{
	return RESULT_ERROR_LIBRARY_LOAD_ERROR;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_ImportArtworkFileImplWide
	(JNIEnv *env, jclass cls, jstring inputFileFullName, jstring outputFolderPath,
	 jstring webFileName, jobject artworkDataTracker, jint parentHandle, jintArray importSettings)
{
	return RESULT_ERROR_LIBRARY_LOAD_ERROR;
}

/* A result holding resultErrorLibraryLoadError and no warnings. */
JNIEXPORT jobject JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_ImportAIFileImpl
	(JNIEnv *env, jclass cls, jstring inputFileFullName, jstring outputFolderPath,
	 jintArray importSettings)
{
	jclass resultClass;
	jmethodID constructor;
	jfieldID resultField;
	jobject result;

	resultClass = (*env)->FindClass(env, "com/adobe/flexide/nativelibs/NativeImportResult");
	if (resultClass == NULL)
		return NULL;
	constructor = (*env)->GetMethodID(env, resultClass, "<init>", "()V");
	resultField = (*env)->GetFieldID(env, resultClass, "result", "I");
	if (constructor == NULL || resultField == NULL)
		return NULL;
	result = (*env)->NewObject(env, resultClass, constructor);
	if (result != NULL)
		(*env)->SetIntField(env, result, resultField, RESULT_ERROR_LIBRARY_LOAD_ERROR);
	return result;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_copyFile
	(JNIEnv *env, jclass cls, jstring srcFolderPath, jstring destFolderPath, jstring fileName,
	 jboolean overwrite)
{
	char *src, *destFolder, *name, *dest;
	int result;

	if (srcFolderPath == NULL || destFolderPath == NULL || fileName == NULL)
		return RESULT_ERROR_PARAM;
	src = utf8Of(env, srcFolderPath);
	destFolder = utf8Of(env, destFolderPath);
	name = utf8Of(env, fileName);
	dest = (destFolder != NULL && name != NULL) ? joinPath(destFolder, name) : NULL;
	if (src == NULL || dest == NULL)
		result = RESULT_ERR_MEMORY;
	else
		result = copyContents(src, dest, overwrite == JNI_TRUE);
	free(src);
	free(destFolder);
	free(name);
	free(dest);
	return result;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_moveFile
	(JNIEnv *env, jclass cls, jstring srcFolderPath, jstring destFolderPath, jstring fileName,
	 jboolean overwrite)
{
	char *src, *destFolder, *name, *dest;
	int result = RESULT_SUCCESS;

	if (srcFolderPath == NULL || destFolderPath == NULL || fileName == NULL)
		return RESULT_ERROR_PARAM;
	src = utf8Of(env, srcFolderPath);
	destFolder = utf8Of(env, destFolderPath);
	name = utf8Of(env, fileName);
	dest = (destFolder != NULL && name != NULL) ? joinPath(destFolder, name) : NULL;
	if (src == NULL || dest == NULL)
		result = RESULT_ERR_MEMORY;
	else if (!exists(src))
		result = RESULT_FILE_OPEN_ERROR;
	else if (overwrite != JNI_TRUE && exists(dest))
		result = RESULT_FILE_OPEN_ERROR;
	else if (rename(src, dest) != 0)
	{
		/* Across file systems the file is copied, then the source removed. */
		if (errno == EXDEV)
		{
			result = copyContents(src, dest, 1);
			if (result == RESULT_SUCCESS && unlink(src) != 0)
				result = RESULT_ERR_GENERIC;
		}
		else
			result = RESULT_ERR_GENERIC;
	}
	free(src);
	free(destFolder);
	free(name);
	free(dest);
	return result;
}

/* Renames the file in its own folder; an existing file of the new name is kept. */
JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_renameFile
	(JNIEnv *env, jclass cls, jstring filePath, jstring newFileName)
{
	char *path, *newName, *dest = NULL, *slash;
	int result = RESULT_SUCCESS;

	if (filePath == NULL || newFileName == NULL)
		return RESULT_ERROR_PARAM;
	path = utf8Of(env, filePath);
	newName = utf8Of(env, newFileName);
	if (path != NULL && newName != NULL)
	{
		slash = strrchr(path, '/');
		if (slash == NULL)
			dest = strdup(newName);
		else
		{
			*slash = '\0';
			dest = joinPath(slash == path ? "/" : path, newName);
			*slash = '/';
		}
	}
	if (path == NULL || dest == NULL)
		result = RESULT_ERR_MEMORY;
	else if (!exists(path))
		result = RESULT_FILE_OPEN_ERROR;
	else if (exists(dest))
		result = RESULT_FILE_OPEN_ERROR;
	else if (rename(path, dest) != 0)
		result = RESULT_ERR_GENERIC;
	free(path);
	free(newName);
	free(dest);
	return result;
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_NativeImporter_deleteFile
	(JNIEnv *env, jclass cls, jstring filePath)
{
	char *path;
	int result = RESULT_SUCCESS;

	if (filePath == NULL)
		return RESULT_ERROR_PARAM;
	path = utf8Of(env, filePath);
	if (path == NULL)
		result = RESULT_ERR_MEMORY;
	else if (!exists(path))
		result = RESULT_FILE_OPEN_ERROR;
	else if (remove(path) != 0)
		result = RESULT_ERR_GENERIC;
	free(path);
	return result;
}
