/*
 * Stand-in for libSM3jni, which com.valrevia.vericard.sm3.jarSM3Interface loads. The app never calls its
 * natives (SecuritySM3.encrypt returns "" without them), so this library only has to load.
 */
#include <jni.h>
