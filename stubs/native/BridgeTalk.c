/*
 * Stand-in for the BridgeTalk native library (the messaging bridge to the other authoring
 * applications, not available on this machine). It stands for two plain applications, installed
 * and running; no other application is installed. Neither makes anything (no movie, no document,
 * no design).
 * The animation authoring tool ("flash-11.5") accepts every script and message sent to it. To the
 * IDE's scripts (fl.runScript of its script file, as FlashProProjectUtils.getFlashScript composes
 * them) it answers what the IDE's parser (FlashBridgePlugin.handleBridgeTalkMessage) reads:
 *   getFLABuildPaths(name, defaultURI, [flaURI...]) -> fb.setFLABuildPaths(name, defaultURI,
 *       then per FLA: flaURI, class path, library path), the paths empty (no paths of its own);
 *   testMovie / debugMovie(flaURI, 'name', ...) and publishMovie(..., 'name')
 *       -> fb.loadCompilerErrors('', 'name'): no errors file, so no errors and the export ends.
 * The design tool ("flashcatalyst-1.5") takes a project archive to edit and hands it back. To the
 * IDE's messages (FBFCMessage: KEY#=#value#@# entries) it answers as FlashCatalystSession reads
 * the answers, with the message's ROUNDRIP_ID and PROJECT_PATH, from SOURCE_APP flashcatalyst:
 *   OPEN -> OPEN_ACK when the archive at PROJECT_PATH can be read (it is open in the tool), else
 *       OPEN_ERR;
 *   RESUME -> RESUME_ACK when the archive can be read (the tool hands the project back where it
 *       took it: the archive at PROJECT_PATH, as it stands then), else RESUME_ERR;
 *   CANCEL_EDIT -> CANCEL_EDIT_ACK (the tool drops the project).
 * Answers are delivered on the thread waiting in WaitForMessages, through the private static
 * BridgeTalk.handleMessage(sender, message), the sender being the answering application.
 * GetDiagnostics returns the scripts and messages they received (target, tab, text; one a line;
 * the last 64 KB).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Result codes of BridgeTalkInterface. */
#define RESULT_SUCCESS 0
#define RESULT_ERROR_APP_NOT_INSTALLED 2

#define APP "flash"
#define APP_VERSION "11.5"
#define APP_ID APP "-" APP_VERSION
#define DESIGN_APP "flashcatalyst"
#define DESIGN_APP_VERSION "1.5"
#define DESIGN_APP_ID DESIGN_APP "-" DESIGN_APP_VERSION
#define LOG_MAX 65536

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t s_wake = PTHREAD_COND_INITIALIZER;
/* Bumped by each stop; a waiter returns when it changes. */
static unsigned long s_generation = 0;
static int s_waiters = 0;
/* A stop that came while nobody waited releases the next wait at once. */
static int s_stopPending = 0;

/* Answers of the tool not yet delivered, oldest first. */
struct answer
{
	struct answer *next;
	const char *sender;
	char text[1];
};
static struct answer *s_first = NULL;
static struct answer *s_last = NULL;

static char s_log[LOG_MAX];
static size_t s_logLength = 0;

static void releaseWaiters(void)
{
	pthread_mutex_lock(&s_lock);
	if (s_waiters > 0)
	{
		s_generation++;
		pthread_cond_broadcast(&s_wake);
	}
	else
	{
		s_stopPending = 1;
	}
	pthread_mutex_unlock(&s_lock);
}

/* Under s_lock: keeps the last LOG_MAX - 1 bytes of what was received. */
static void logReceived(const char *target, const char *text)
{
	size_t n = strlen(target) + strlen(text) + 2;
	char *line = malloc(n + 1);
	if (line == NULL)
		return;
	snprintf(line, n + 1, "%s\t%s\n", target, text);
	if (n >= LOG_MAX)
		n = LOG_MAX - 1;
	if (s_logLength + n >= LOG_MAX)
	{
		size_t drop = s_logLength + n - (LOG_MAX - 1);
		memmove(s_log, s_log + drop, s_logLength - drop);
		s_logLength -= drop;
	}
	memcpy(s_log + s_logLength, line, n);
	s_logLength += n;
	s_log[s_logLength] = '\0';
	free(line);
}

/* Under s_lock: queues the application's answer and wakes the waiting thread. */
static void answerFrom(const char *sender, const char *text)
{
	struct answer *a = malloc(sizeof(struct answer) + strlen(text));
	if (a == NULL)
		return;
	a->sender = sender;
	strcpy(a->text, text);
	a->next = NULL;
	if (s_last != NULL)
		s_last->next = a;
	else
		s_first = a;
	s_last = a;
	pthread_cond_broadcast(&s_wake);
}

static void answer(const char *text)
{
	answerFrom(APP_ID, text);
}

/*
 * The single-quoted strings of the arguments, in order, without their quotes (a backslash keeps
 * the next character). Returns how many were put in out (at most max); each must be freed.
 */
static int quotedStrings(const char *args, char **out, int max)
{
	int count = 0;
	const char *p = args;
	while (count < max && (p = strchr(p, '\'')) != NULL)
	{
		const char *start = ++p;
		char *s = malloc(strlen(start) + 1);
		size_t n = 0;
		if (s == NULL)
			break;
		while (*p != '\0' && *p != '\'')
		{
			if (*p == '\\' && p[1] != '\0')
				p++;
			s[n++] = *p++;
		}
		s[n] = '\0';
		out[count++] = s;
		if (*p == '\0')
			break;
		p++;
	}
	return count;
}

/* Under s_lock: what the tool answers to a script the IDE sent. */
static void answerScript(const char *script)
{
	/* try { fl.runScript('url', 'function', args); } catch(e) { ... } */
	const char *run = strstr(script, "fl.runScript('");
	const char *function, *end;
	char name[64];
	char *strings[256];
	char *args, *reply;
	int count, i;
	size_t length, size;
	if (run == NULL)
		return;
	function = strstr(run, "', '");
	end = strstr(run, "); }");
	if (function == NULL || end == NULL || function > end)
		return;
	function += 4;
	length = strcspn(function, "'");
	if (length >= sizeof(name))
		return;
	memcpy(name, function, length);
	name[length] = '\0';
	args = strndup(function + length + 1, end - (function + length + 1));
	if (args == NULL)
		return;
	count = quotedStrings(args, strings, 256);
	size = 64;
	for (i = 0; i < count; i++)
		size += strlen(strings[i]) + 8;
	reply = malloc(size);
	if (reply != NULL)
	{
		if (strcmp(name, "getFLABuildPaths") == 0 && count >= 2)
		{
			snprintf(reply, size, "fb.setFLABuildPaths(%s, %s", strings[0], strings[1]);
			for (i = 2; i < count; i++)
			{
				strcat(reply, ", ");
				strcat(reply, strings[i]);
				strcat(reply, ", , ");
			}
			strcat(reply, ")");
			answer(reply);
		}
		else if ((strcmp(name, "testMovie") == 0 || strcmp(name, "debugMovie") == 0) && count >= 2)
		{
			snprintf(reply, size, "fb.loadCompilerErrors('', '%s')", strings[1]);
			answer(reply);
		}
		else if (strcmp(name, "publishMovie") == 0 && count >= 1 && args[strlen(args) - 1] == '\'')
		{
			/* the project name is the last argument (null when the main FLA is left out) */
			snprintf(reply, size, "fb.loadCompilerErrors('', '%s')", strings[count - 1]);
			answer(reply);
		}
		free(reply);
	}
	for (i = 0; i < count; i++)
		free(strings[i]);
	free(args);
}

/* The tool is reached by its bare name ("flash") or its name and version ("flash-11.5"). */
static int isTheTool(const char *target)
{
	return target != NULL && (strcmp(target, APP) == 0 || strncmp(target, APP "-", strlen(APP) + 1) == 0);
}

/* The value of the key in an FBFCMessage ("KEY#=#value#@#..."), copied into value; 0 if absent. */
static int messageValue(const char *message, const char *key, char *value, size_t size)
{
	size_t keyLength = strlen(key);
	const char *p = message;
	while (p != NULL && *p != '\0')
	{
		const char *end = strstr(p, "#@#");
		size_t length = end == NULL ? strlen(p) : (size_t) (end - p);
		if (length > keyLength + 3 && strncmp(p, key, keyLength) == 0 && strncmp(p + keyLength, "#=#", 3) == 0)
		{
			length -= keyLength + 3;
			if (length >= size)
				return 0;
			memcpy(value, p + keyLength + 3, length);
			value[length] = '\0';
			return 1;
		}
		p = end == NULL ? NULL : end + 3;
	}
	return 0;
}

/* Under s_lock: what the design tool answers to a message the IDE sent. */
static void answerMessage(const char *message)
{
	char id[64], command[32], path[4096], *reply;
	const char *result;
	if (!messageValue(message, "ROUNDRIP_ID", id, sizeof(id)) || !messageValue(message, "COMMAND", command, sizeof(command)))
		return;
	if (!messageValue(message, "PROJECT_PATH", path, sizeof(path)))
		path[0] = '\0';
	if (strcmp(command, "OPEN") == 0)
		result = access(path, R_OK) == 0 ? "OPEN_ACK" : "OPEN_ERR";
	else if (strcmp(command, "RESUME") == 0)
		result = access(path, R_OK) == 0 ? "RESUME_ACK" : "RESUME_ERR";
	else if (strcmp(command, "CANCEL_EDIT") == 0)
		result = "CANCEL_EDIT_ACK";
	else
		return;
	reply = malloc(strlen(id) + strlen(path) + 160);
	if (reply == NULL)
		return;
	sprintf(reply, "ROUNDRIP_ID#=#%s#@#COMMAND#=#%s#@#SOURCE_APP#=#" DESIGN_APP "#@#DESTINATION_APP#=#flashbuilder#@#", id, result);
	if (path[0] != '\0')
		sprintf(reply + strlen(reply), "PROJECT_PATH#=#%s#@#", path);
	answerFrom(DESIGN_APP_ID, reply);
	free(reply);
}

/* The design tool is reached by its name and version ("flashcatalyst-1.5"). */
static int isTheDesignTool(const char *target)
{
	return target != NULL && strncmp(target, DESIGN_APP "-", strlen(DESIGN_APP) + 1) == 0;
}

static jint receive(JNIEnv *env, jstring target, jstring text, int isScript)
{
	const char *t = target == NULL ? NULL : (*env)->GetStringUTFChars(env, target, NULL);
	const char *s = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
	jint result = RESULT_ERROR_APP_NOT_INSTALLED;
	if (isTheTool(t))
	{
		pthread_mutex_lock(&s_lock);
		logReceived(t, s == NULL ? "" : s);
		if (isScript && s != NULL)
			answerScript(s);
		pthread_mutex_unlock(&s_lock);
		result = RESULT_SUCCESS;
	}
	else if (isTheDesignTool(t))
	{
		pthread_mutex_lock(&s_lock);
		logReceived(t, s == NULL ? "" : s);
		if (!isScript && s != NULL)
			answerMessage(s);
		pthread_mutex_unlock(&s_lock);
		result = RESULT_SUCCESS;
	}
	if (t != NULL)
		(*env)->ReleaseStringUTFChars(env, target, t);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, text, s);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_Initialize
	(JNIEnv *env, jclass cls, jstring sender, jstring libsFolderPath)
{
	pthread_mutex_lock(&s_lock);
	s_stopPending = 0;
	pthread_mutex_unlock(&s_lock);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_ShutdownInternal
	(JNIEnv *env, jclass cls)
{
	releaseWaiters();
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_SendScript
	(JNIEnv *env, jclass cls, jstring target, jstring script)
{
	return receive(env, target, script, 1);
}

JNIEXPORT jint JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_SendMessage
	(JNIEnv *env, jclass cls, jstring target, jstring body, jstring type)
{
	return receive(env, target, body, 0);
}

/* Delivers the tool's answers until StopWaitingForMessages or ShutdownInternal. */
JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_WaitForMessages
	(JNIEnv *env, jclass cls)
{
	jmethodID handle = (*env)->GetStaticMethodID(env, cls, "handleMessage", "(Ljava/lang/String;Ljava/lang/String;)V");
	pthread_mutex_lock(&s_lock);
	if (s_stopPending)
	{
		s_stopPending = 0;
	}
	else
	{
		unsigned long generation = s_generation;
		s_waiters++;
		while (generation == s_generation)
		{
			struct answer *a = s_first;
			if (a == NULL || handle == NULL)
			{
				pthread_cond_wait(&s_wake, &s_lock);
				continue;
			}
			s_first = a->next;
			if (s_first == NULL)
				s_last = NULL;
			pthread_mutex_unlock(&s_lock);
			{
				jstring sender = (*env)->NewStringUTF(env, a->sender);
				jstring message = (*env)->NewStringUTF(env, a->text);
				if (sender != NULL && message != NULL)
					(*env)->CallStaticVoidMethod(env, cls, handle, sender, message);
				if ((*env)->ExceptionCheck(env))
					(*env)->ExceptionDescribe(env);
				if (sender != NULL)
					(*env)->DeleteLocalRef(env, sender);
				if (message != NULL)
					(*env)->DeleteLocalRef(env, message);
			}
			free(a);
			pthread_mutex_lock(&s_lock);
		}
		s_waiters--;
	}
	pthread_mutex_unlock(&s_lock);
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_StopWaitingForMessages
	(JNIEnv *env, jclass cls)
{
	releaseWaiters();
}

/* Installed and running applications are ";"-separated "name-version" entries. */
JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetInstalledApps
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, APP_ID ";" DESIGN_APP_ID ";");
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetRunningApps
	(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, APP_ID ";" DESIGN_APP_ID ";");
}

/* The version of an application for its bare name; no other application is installed. */
JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetInstalledAppLatestVersion
	(JNIEnv *env, jclass cls, jstring bareSpecifier)
{
	const char *name = bareSpecifier == NULL ? NULL : (*env)->GetStringUTFChars(env, bareSpecifier, NULL);
	const char *version = "";
	if (name != NULL && strcmp(name, APP) == 0)
		version = APP_VERSION;
	else if (name != NULL && strcmp(name, DESIGN_APP) == 0)
		version = DESIGN_APP_VERSION;
	if (name != NULL)
		(*env)->ReleaseStringUTFChars(env, bareSpecifier, name);
	return (*env)->NewStringUTF(env, version);
}

JNIEXPORT void JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_BringToFront
	(JNIEnv *env, jclass cls, jstring appName)
{
}

JNIEXPORT jstring JNICALL Java_com_adobe_flexide_nativelibs_BridgeTalk_GetDiagnostics
	(JNIEnv *env, jclass cls)
{
	jstring log;
	pthread_mutex_lock(&s_lock);
	log = (*env)->NewStringUTF(env, s_log);
	pthread_mutex_unlock(&s_lock);
	return log;
}
