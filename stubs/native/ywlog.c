/*
 * Stand-in for the app's native log library "ywlog" (cn.velmeria.pengpeng.ywlog.YWLog and
 * MMapPrinter), which can't be had here. Lines at or below the console level go to stderr; once
 * the mmap printer is enabled, lines at or below its level are appended to ywlog.log in its
 * directory (a plain file, no memory map). build/native.sh builds it for the tests.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

enum { LOG_FATAL = 1, LOG_ERROR, LOG_WARN, LOG_INFO, LOG_DEBUG, LOG_VERBOSE };

static int console_level = LOG_VERBOSE;
static int file_level = -1;
static int suspended;
static char log_dir[1024];
static FILE *log_file;

static void print(JNIEnv *env, int level, jstring tag, jstring msg) {
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    static const char letters[] = "?FEWIDV";
    char c = level >= LOG_FATAL && level <= LOG_VERBOSE ? letters[level] : '?';
    if (level <= console_level) {
        fprintf(stderr, "%c/%s: %s\n", c, t ? t : "", m ? m : "");
    }
    if (log_file && !suspended && level <= file_level) {
        fprintf(log_file, "%ld %c/%s: %s\n", (long) time(NULL), c, t ? t : "", m ? m : "");
    }
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
}

#define YW(name) Java_cn_velmeria_pengpeng_ywlog_YWLog_##name
#define MP(name) Java_cn_velmeria_pengpeng_ywlog_MMapPrinter_##name

JNIEXPORT void JNICALL YW(println)(JNIEnv *env, jclass c, jint level, jstring tag, jstring msg) {
    print(env, level, tag, msg);
}
JNIEXPORT void JNICALL YW(v)(JNIEnv *env, jclass c, jstring tag, jstring msg) { print(env, LOG_VERBOSE, tag, msg); }
JNIEXPORT void JNICALL YW(d)(JNIEnv *env, jclass c, jstring tag, jstring msg) { print(env, LOG_DEBUG, tag, msg); }
JNIEXPORT void JNICALL YW(i)(JNIEnv *env, jclass c, jstring tag, jstring msg) { print(env, LOG_INFO, tag, msg); }
JNIEXPORT void JNICALL YW(w)(JNIEnv *env, jclass c, jstring tag, jstring msg) { print(env, LOG_WARN, tag, msg); }
JNIEXPORT void JNICALL YW(e)(JNIEnv *env, jclass c, jstring tag, jstring msg) { print(env, LOG_ERROR, tag, msg); }
JNIEXPORT void JNICALL YW(fatal)(JNIEnv *env, jclass c, jstring tag, jstring msg) { print(env, LOG_FATAL, tag, msg); }

JNIEXPORT void JNICALL YW(enableConsolePrinter)(JNIEnv *env, jclass c, jint level) {
    console_level = level;
}

JNIEXPORT void JNICALL YW(enableMMapPrinter)(JNIEnv *env, jclass c, jint level, jstring dir, jlong max) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    char path[1100];
    if (log_file) fclose(log_file);
    snprintf(log_dir, sizeof log_dir, "%s", d);
    snprintf(path, sizeof path, "%s/ywlog.log", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    log_file = fopen(path, "a");
    file_level = level;
}

JNIEXPORT void JNICALL YW(shutdownMMapPrinter)(JNIEnv *env, jclass c) {
    if (log_file) fclose(log_file);
    log_file = NULL;
    file_level = -1;
}

JNIEXPORT void JNICALL MP(flushInner)(JNIEnv *env, jclass c) { if (log_file) fflush(log_file); }
JNIEXPORT void JNICALL MP(suspendInner)(JNIEnv *env, jclass c) { suspended = 1; }
JNIEXPORT void JNICALL MP(resumeInner)(JNIEnv *env, jclass c) { suspended = 0; }

JNIEXPORT jstring JNICALL MP(getLogDirInner)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, log_dir);
}

/* The one log file, when it exists and count allows it. */
JNIEXPORT jobjectArray JNICALL MP(getLogFilesInner)(JNIEnv *env, jclass c, jlong t, jint flag, jint count) {
    char path[1100];
    int n = 0;
    FILE *f;
    jobjectArray files;
    snprintf(path, sizeof path, "%s/ywlog.log", log_dir);
    if (log_dir[0] && count > 0 && (f = fopen(path, "r")) != NULL) {
        fclose(f);
        n = 1;
    }
    files = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    if (n) (*env)->SetObjectArrayElement(env, files, 0, (*env)->NewStringUTF(env, path));
    return files;
}
