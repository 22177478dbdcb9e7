/*
 * Stands in for the native import/export engine libraries mtimportmain, mtimportcaesar,
 * mtimportcaesarconfig and mtimportcaesartransaction (the JNA interfaces MtImportMainApi,
 * MTImportCaesarApi, MTImportCaesarConfigApi, MTImportCaesarTransactionApi). Built once per
 * library with COMPONENT set to the interface name; each exported call is handed to a static
 * method of the Java stand-in (stubs.importengine.ImportEngine.importW, ExportEngine.exportW) in
 * the JVM that loaded the library. Wide strings are wchar_t (UTF-32 here).
 */
#include <jni.h>
#include <stdlib.h>
#include <wchar.h>

static jstring to_java(JNIEnv *env, const wchar_t *s) {
  size_t n = s ? wcslen(s) : 0, k = 0;
  jchar *buf = malloc((2 * n + 1) * sizeof(jchar));
  for (size_t i = 0; i < n; i++) {
    unsigned int c = (unsigned int) s[i];
    if (c >= 0x10000) {
      c -= 0x10000;
      buf[k++] = (jchar) (0xD800 + (c >> 10));
      buf[k++] = (jchar) (0xDC00 + (c & 0x3FF));
    } else {
      buf[k++] = (jchar) c;
    }
  }
  jstring r = (*env)->NewString(env, buf, (jsize) k);
  free(buf);
  return r;
}

static int call(const char *cls, const char *method, const wchar_t *cfg, const wchar_t *tpl) {
  JavaVM *vm;
  JNIEnv *env;
  jsize count = 0;
  int attached = 0, result = -1;
  if (JNI_GetCreatedJavaVMs(&vm, 1, &count) != JNI_OK || count < 1) {
    return -1;
  }
  if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) {
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
      return -1;
    }
    attached = 1;
  }
  jclass c = (*env)->FindClass(env, cls);
  jmethodID m = c ? (*env)->GetStaticMethodID(env, c, method,
      "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I") : NULL;
  if (m) {
    result = (*env)->CallStaticIntMethod(env, c, m, (*env)->NewStringUTF(env, COMPONENT),
        to_java(env, cfg), to_java(env, tpl));
  }
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionDescribe(env);
    result = -1;
  }
  if (attached) {
    (*vm)->DetachCurrentThread(vm);
  }
  return result;
}

int ImportW(const wchar_t *cfg, const wchar_t *tpl) {
  return call("stubs/importengine/ImportEngine", "importW", cfg, tpl);
}

int ExportW(const wchar_t *cfg, const wchar_t *tpl) {
  return call("stubs/importengine/ExportEngine", "exportW", cfg, tpl);
}
