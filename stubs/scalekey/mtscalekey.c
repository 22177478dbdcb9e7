/*
 * Stands in for libmtscalekey.so, the native API of ScaleKey, the scale middleware
 * (com.mt.mtstar.task.group.scaletrans.MtScaleKeyApi). Every exported function hands its call to
 * the Java stand-in stubs.scalekey.ScaleKeyStandIn.call(function, args) in the JVM that loaded
 * this library. The class is looked up on the caller's class path, else in
 * ../scalekey-standin.jar beside this library's folder. Strings are wchar_t (UTF-32); returned
 * strings are malloc'ed and released by Free.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

#define STAND_IN "stubs/scalekey/ScaleKeyStandIn"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass standIn;
static jmethodID callMethod;

static jstring toJava(JNIEnv *env, const wchar_t *w) {
  if (w == NULL) return NULL;
  size_t n = wcslen(w), k = 0;
  jchar *u = malloc((2 * n + 1) * sizeof(jchar));
  for (size_t i = 0; i < n; i++) {
    unsigned int c = (unsigned int) w[i];
    if (c >= 0x10000) {
      c -= 0x10000;
      u[k++] = (jchar) (0xD800 + (c >> 10));
      u[k++] = (jchar) (0xDC00 + (c & 0x3FF));
    } else {
      u[k++] = (jchar) c;
    }
  }
  jstring s = (*env)->NewString(env, u, (jsize) k);
  free(u);
  return s;
}

static wchar_t *fromJava(JNIEnv *env, jstring s) {
  if (s == NULL) return NULL;
  jsize n = (*env)->GetStringLength(env, s), k = 0;
  const jchar *u = (*env)->GetStringChars(env, s, NULL);
  wchar_t *w = malloc((n + 1) * sizeof(wchar_t));
  for (jsize i = 0; i < n; i++) {
    unsigned int c = u[i];
    if (c >= 0xD800 && c < 0xDC00 && i + 1 < n) c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
    w[k++] = (wchar_t) c;
  }
  w[k] = 0;
  (*env)->ReleaseStringChars(env, s, u);
  return w;
}

/* The stand-in class from <dir of this library>/../scalekey-standin.jar. */
static jclass loadFromJar(JNIEnv *env) {
  Dl_info info;
  char path[4096];
  if (!dladdr((void *) loadFromJar, &info) || strlen(info.dli_fname) > sizeof path - 64) return NULL;
  strcpy(path, info.dli_fname);
  for (int i = 0; i < 2; i++) {
    char *slash = strrchr(path, '/');
    if (slash == NULL) return NULL;
    *slash = 0;
  }
  strcat(path, "/scalekey-standin.jar");
  jclass fileClass = (*env)->FindClass(env, "java/io/File");
  jobject file = (*env)->NewObject(env, fileClass,
      (*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, path));
  jobject uri = (*env)->CallObjectMethod(env, file, (*env)->GetMethodID(env, fileClass, "toURI", "()Ljava/net/URI;"));
  jobject url = (*env)->CallObjectMethod(env, uri,
      (*env)->GetMethodID(env, (*env)->FindClass(env, "java/net/URI"), "toURL", "()Ljava/net/URL;"));
  jobjectArray urls = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/net/URL"), url);
  jclass loaderClass = (*env)->FindClass(env, "java/net/URLClassLoader");
  jobject loader = (*env)->NewObject(env, loaderClass,
      (*env)->GetMethodID(env, loaderClass, "<init>", "([Ljava/net/URL;)V"), urls);
  return (jclass) (*env)->CallObjectMethod(env, loader,
      (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
      (*env)->NewStringUTF(env, "stubs.scalekey.ScaleKeyStandIn"));
}

static JNIEnv *attach(void) {
  JavaVM *vm;
  jsize count = 0;
  JNIEnv *env = NULL;
  if (JNI_GetCreatedJavaVMs(&vm, 1, &count) != JNI_OK || count < 1) return NULL;
  if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) == JNI_EDETACHED
      && (*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;
  pthread_mutex_lock(&lock);
  if (standIn == NULL) {
    jclass c = (*env)->FindClass(env, STAND_IN);
    if (c == NULL) {
      (*env)->ExceptionClear(env);
      c = loadFromJar(env);
    }
    if (c != NULL && !(*env)->ExceptionCheck(env)) {
      standIn = (*env)->NewGlobalRef(env, c);
      callMethod = (*env)->GetStaticMethodID(env, standIn, "call",
          "(Ljava/lang/String;[Ljava/lang/String;)Ljava/lang/String;");
    }
  }
  pthread_mutex_unlock(&lock);
  if (callMethod == NULL) {
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return NULL;
  }
  return env;
}

/* Calls the stand-in; the reply (malloc'ed) or NULL. */
static wchar_t *call(const char *function, int argc, const wchar_t **argv) {
  JNIEnv *env = attach();
  if (env == NULL) return NULL;
  (*env)->PushLocalFrame(env, argc + 8);
  jobjectArray args = (*env)->NewObjectArray(env, argc, (*env)->FindClass(env, "java/lang/String"), NULL);
  for (int i = 0; i < argc; i++) (*env)->SetObjectArrayElement(env, args, i, toJava(env, argv[i]));
  jstring reply = (*env)->CallStaticObjectMethod(env, standIn, callMethod, (*env)->NewStringUTF(env, function), args);
  wchar_t *result = NULL;
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
  } else {
    result = fromJava(env, reply);
  }
  (*env)->PopLocalFrame(env, NULL);
  return result;
}

static signed char byteOf(wchar_t *reply) {
  signed char b = reply == NULL ? 0 : (signed char) wcstol(reply, NULL, 10);
  free(reply);
  return b;
}

signed char ExecuteTaskInFileW(const wchar_t *taskId, const wchar_t *inputFile, const wchar_t *outputFile,
    signed char flag) {
  wchar_t f[8];
  swprintf(f, 8, L"%d", flag);
  const wchar_t *argv[] = {taskId, inputFile, outputFile, f};
  return byteOf(call("ExecuteTaskInFileW", 4, argv));
}

wchar_t *ExecuteTaskInStringW(const wchar_t *taskId, const wchar_t *taskXml, signed char flag) {
  wchar_t f[8];
  swprintf(f, 8, L"%d", flag);
  const wchar_t *argv[] = {taskId, taskXml, f};
  return call("ExecuteTaskInStringW", 3, argv);
}

wchar_t *QueryTaskW(const wchar_t *queryTaskXml) {
  return call("QueryTaskW", 1, &queryTaskXml);
}

wchar_t *QueryStatusW(const wchar_t *statusTaskXml) {
  return call("QueryStatusW", 1, &statusTaskXml);
}

wchar_t *SetParamsInStringW(const wchar_t *paramTaskXml) {
  return call("SetParamsInStringW", 1, &paramTaskXml);
}

signed char CloseProcess(void) {
  return byteOf(call("CloseProcess", 0, NULL));
}

void Free(void *p) {
  free(p);
}
