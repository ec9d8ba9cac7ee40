/*
 * Stand-in for the app's native library "native-lib". The real library hides the search
 * service's request parts; they are not decoded or guessed here. Each function returns a
 * placeholder of its own that only the stand-in search service (stubs/service) answers:
 * the scheme, host and path of that service, and otherwise its own name (a13 adds the ':'
 * that separates the similar-image hint from its token).
 */
#include <jni.h>

#define PART(cls, name, value) \
    JNIEXPORT jstring JNICALL Java_com_mirarix_imagesearch_download_##cls##_##name(JNIEnv *env, jclass c) \
    { return (*env)->NewStringUTF(env, value); }
#define SEARCH(name, value) PART(ImageSearch_ImageSearchClass, name, value)
#define NAMED(name) SEARCH(name, #name)

PART(Activity_MainActivity, abcQ, "http://search.stub/abcQ?abcQ=")
SEARCH(sm, "http")
SEARCH(g, "search.stub")
SEARCH(ss, "ss")
SEARCH(a13, "a13:")
SEARCH(aRela, "http://search.stub/aRela?aRela=")
SEARCH(aRela1, "&aRela1")
NAMED(qq) NAMED(a1) NAMED(a2) NAMED(a3) NAMED(a4) NAMED(a5) NAMED(a6) NAMED(a7) NAMED(a8)
NAMED(a9) NAMED(a10) NAMED(a11) NAMED(a12) NAMED(a14) NAMED(a15) NAMED(a16)
