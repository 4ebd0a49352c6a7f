/*
 * Stands in for the native library "bspatch" (libbspatch.so) that util/BspatchUtil loads: its
 * native patch(libPath, oldPath, newPath, patchPath) applies a bsdiff patch. Here the work is
 * handed to Debian's bspatch command (package bsdiff); true when it exits with 0.
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jboolean JNICALL Java_com_telmemex_assistant_mobile_market_util_BspatchUtil_patch(
        JNIEnv *env, jclass cls, jstring libPath, jstring oldPath, jstring newPath, jstring patchPath) {
    const char *o = (*env)->GetStringUTFChars(env, oldPath, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newPath, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patchPath, NULL);
    char *argv[] = { "bspatch", (char *) o, (char *) n, (char *) p, NULL };
    int status = -1;
    pid_t pid;
    int ok = posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ) == 0
            && waitpid(pid, &status, 0) == pid;
    (*env)->ReleaseStringUTFChars(env, oldPath, o);
    (*env)->ReleaseStringUTFChars(env, newPath, n);
    (*env)->ReleaseStringUTFChars(env, patchPath, p);
    return ok && WIFEXITED(status) && WEXITSTATUS(status) == 0 ? JNI_TRUE : JNI_FALSE;
}
