/*
 * Stand-in for libLDWWIme, the native input engine that com.valrevia.vericard.engine.WWMMI loads.
 * A plain pinyin engine: the dictionary is R.raw.py as handed to imSetGlobals_initData_imeData, UTF-8 lines
 * "pinyin<TAB>candidate candidate ...". Pinyin on 26 keys (letters) and on 9 keys (digits 2-9 with a syllable
 * strip), char mode (every printable key goes up at once), and a handwriting recogniser that answers from the
 * number of strokes it is given. The user phrase DB is never copied out, so nothing is written to the host.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 1024
#define MAX_KEY 32
#define MAX_INPUT 64
#define MAX_CANDS 128
#define MAX_SYLS 32
#define MAX_OUT 256

typedef struct { char key[MAX_KEY]; int first, count; } Entry;      /* candidates pool[first..first+count) */
typedef struct { const jchar *s; int len; int consume; } Cand;

static jchar *textPool; static int textUsed;
static int candStart[MAX_ENTRIES * 8], candLen[MAX_ENTRIES * 8], candUsed;
static Entry dict[MAX_ENTRIES]; static int dictCount;
static unsigned char *imeData; static int imeDataLen;

static int inited, inputMode, keyBoard, assocMode, canUp;
static char input[MAX_INPUT + 1];
static jchar made[MAX_OUT]; static int madeLen;
static jchar upscreen[MAX_OUT]; static int upLen;
static Cand cands[MAX_CANDS]; static int candCount;
static char syls[MAX_SYLS][MAX_KEY]; static int sylCount;
static char selSyl[MAX_KEY];
static jchar rawBuf[MAX_INPUT];

static const char *DIGIT_LETTERS[10] = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

static char digitOf(char c) {
    for (int d = 2; d <= 9; d++)
        if (strchr(DIGIT_LETTERS[d], c)) return (char) ('0' + d);
    return 0;
}

/* Reads one UTF-8 character (BMP only) and moves *p past it. */
static jchar utf8Next(const unsigned char **p, const unsigned char *end) {
    const unsigned char *s = *p;
    jchar c;
    if (s[0] < 0x80) { c = s[0]; *p = s + 1; }
    else if ((s[0] & 0xE0) == 0xC0 && s + 1 < end) { c = (jchar) (((s[0] & 0x1F) << 6) | (s[1] & 0x3F)); *p = s + 2; }
    else if (s + 2 < end) { c = (jchar) (((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F)); *p = s + 3; }
    else { c = '?'; *p = end; }
    return c;
}

static void parseDictionary(void) {
    free(textPool);
    textPool = NULL; textUsed = 0; candUsed = 0; dictCount = 0;
    if (imeData == NULL) return;
    textPool = malloc(sizeof(jchar) * (imeDataLen + 1));
    const unsigned char *p = imeData, *end = imeData + imeDataLen;
    while (p < end && dictCount < MAX_ENTRIES) {
        const unsigned char *eol = memchr(p, '\n', end - p);
        if (eol == NULL) eol = end;
        const unsigned char *tab = memchr(p, '\t', eol - p);
        if (tab != NULL && *p != '#' && tab - p < MAX_KEY) {
            Entry *e = &dict[dictCount];
            memcpy(e->key, p, tab - p);
            e->key[tab - p] = 0;
            e->first = candUsed; e->count = 0;
            const unsigned char *q = tab + 1;
            while (q < eol && candUsed < MAX_ENTRIES * 8) {
                while (q < eol && (*q == ' ' || *q == '\r')) q++;
                if (q >= eol) break;
                candStart[candUsed] = textUsed;
                while (q < eol && *q != ' ' && *q != '\r') textPool[textUsed++] = utf8Next(&q, eol);
                candLen[candUsed] = textUsed - candStart[candUsed];
                candUsed++; e->count++;
            }
            if (e->count > 0) dictCount++;
        }
        p = eol + 1;
    }
}

static int nine(void) { return keyBoard == 1; }

/* The keys of the input without separators: letters on 26 keys, digits on 9 keys. */
static int inputKeys(char *out) {
    int n = 0;
    for (char *c = input; *c; c++)
        if (*c != '\'') out[n++] = *c;
    out[n] = 0;
    return n;
}

/* The key as typed: itself on 26 keys, its digits on 9 keys. */
static void typed(const char *key, char *out) {
    int i = 0;
    for (; key[i]; i++) out[i] = nine() ? digitOf(key[i]) : key[i];
    out[i] = 0;
}

static void addCand(const jchar *s, int len, int consume) {
    if (candCount < MAX_CANDS) { cands[candCount].s = s; cands[candCount].len = len; cands[candCount].consume = consume; candCount++; }
}

static void addEntry(const Entry *e, int consume) {
    for (int j = 0; j < e->count; j++) addCand(textPool + candStart[e->first + j], candLen[e->first + j], consume);
}

static int hasSyl(const char *s) {
    for (int i = 0; i < sylCount; i++) if (!strcmp(syls[i], s)) return 1;
    return 0;
}

static void addSyl(const char *s) {
    if (sylCount < MAX_SYLS && !hasSyl(s)) strcpy(syls[sylCount++], s);
}

/* The syllable strip of 9 keys: whole matches, then one-character syllables by length, then the first digit's letters. */
static void computeSyllables(const char *keys, int n) {
    char t[MAX_KEY];
    sylCount = 0;
    if (!nine() || n == 0) return;
    for (int i = 0; i < dictCount; i++) {
        typed(dict[i].key, t);
        if (!strcmp(t, keys)) addSyl(dict[i].key);
    }
    for (int len = n; len > 0; len--)
        for (int i = 0; i < dictCount; i++) {
            typed(dict[i].key, t);
            if ((int) strlen(t) == len && !strncmp(t, keys, len) && candLen[dict[i].first] == 1) addSyl(dict[i].key);
        }
    for (const char *c = DIGIT_LETTERS[keys[0] - '0']; *c; c++) { char s[2] = {*c, 0}; addSyl(s); }
}

static void computeCandidates(void) {
    char keys[MAX_INPUT + 1], t[MAX_KEY];
    int n = inputKeys(keys);
    candCount = 0;
    computeSyllables(keys, n);
    if (n == 0) return;
    for (int pass = 0; pass < 2; pass++)          /* whole matches, then words that go on from the input */
        for (int i = 0; i < dictCount; i++) {
            if (selSyl[0] && strncmp(dict[i].key, selSyl, strlen(selSyl))) continue;
            typed(dict[i].key, t);
            int len = strlen(t);
            if (pass == 0 ? !strcmp(t, keys) : (len > n && !strncmp(t, keys, n))) addEntry(&dict[i], n);
        }
    for (int len = n - 1; len > 0; len--)          /* the longest words at the start of the input */
        for (int i = 0; i < dictCount; i++) {
            if (selSyl[0] && strncmp(dict[i].key, selSyl, strlen(selSyl))) continue;
            typed(dict[i].key, t);
            if ((int) strlen(t) == len && !strncmp(t, keys, len)) addEntry(&dict[i], len);
        }
    const char *raw = nine() ? (selSyl[0] ? selSyl : (sylCount > 0 ? syls[0] : keys)) : keys;
    int rawLen = strlen(raw);
    for (int i = 0; i < rawLen; i++) rawBuf[i] = (jchar) raw[i];
    addCand(rawBuf, rawLen, nine() && rawLen < n ? rawLen : n);
}

static void clearInput(void) {
    input[0] = 0; madeLen = 0; selSyl[0] = 0; candCount = 0; sylCount = 0;
}

static void putUp(const jchar *s, int len) {
    upLen = 0;
    for (int i = 0; i < len && upLen < MAX_OUT; i++) upscreen[upLen++] = s[i];
    canUp = 1;
}

/* Takes the first `count` keys (and the separators among them) off the input. */
static void consumeKeys(int count) {
    int i = 0;
    for (; input[i] && count > 0; i++) if (input[i] != '\'') count--;
    while (input[i] == '\'') i++;
    memmove(input, input + i, strlen(input + i) + 1);
}

static int isPinyinKey(int key) {
    return nine() ? (key >= '2' && key <= '9') : (key >= 'a' && key <= 'z');
}

static int processKey(int key, int p3) {
    if (!inited) return 17;
    int len = strlen(input);
    canUp = 0;
    assocMode = 0;
    switch (key) {
    case 145:
    case 149: return 0;
    case 148:
        if (p3 < 0 || p3 >= sylCount) return 1;
        strcpy(selSyl, syls[p3]);
        computeCandidates();
        return 0;
    case 134:                                      /* Back */
        if (len == 0) return 1;
        input[len - 1] = 0;
        selSyl[0] = 0;
        if (len == 1) madeLen = 0;
        computeCandidates();
        return 0;
    case 133:                                      /* OK: the input goes up as typed */
        if (len == 0) return 1;
        for (int j = 0; j < cands[candCount - 1].len && madeLen < MAX_OUT; j++) made[madeLen++] = rawBuf[j];
        putUp(made, madeLen);
        clearInput();
        return 0;
    }
    if (inputMode == 6) {                          /* char mode: a printable key goes up at once */
        if (key < 32 || key > 126) return 1;
        jchar c = (jchar) key;
        putUp(&c, 1);
        return 0;
    }
    if (inputMode != 1) return 1;
    if (key == '\'') {
        if (len == 0 || len >= MAX_INPUT) return 1;
    } else if (!isPinyinKey(key) || len >= MAX_INPUT) {
        return 1;
    }
    input[len] = (char) key;
    input[len + 1] = 0;
    computeCandidates();
    return 0;
}

static void selectCandidate(int index) {
    canUp = 0;
    if (index < 0 || index >= candCount) return;
    Cand c = cands[index];
    for (int i = 0; i < c.len && madeLen < MAX_OUT; i++) made[madeLen++] = c.s[i];
    consumeKeys(c.consume);
    selSyl[0] = 0;
    if (input[0] == 0) {
        putUp(made, madeLen);
        clearInput();
    } else {
        computeCandidates();
    }
}

static jcharArray chars(JNIEnv *env, const jchar *s, int len) {
    jcharArray a = (*env)->NewCharArray(env, len);
    (*env)->SetCharArrayRegion(env, a, 0, len, s);
    return a;
}

static jcharArray asciiChars(JNIEnv *env, const char *s) {
    jchar buf[MAX_OUT];
    int n = 0;
    for (; s[n] && n < MAX_OUT; n++) buf[n] = (jchar) s[n];
    return chars(env, buf, n);
}

#define FN(name) Java_com_valrevia_vericard_engine_WWMMI_##name

JNIEXPORT jint JNICALL FN(StartIME)(JNIEnv *env, jclass cls, jobject ime) { return 0; }

JNIEXPORT void JNICALL FN(imSetGlobals_1language)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void JNICALL FN(imSetGlobals_1inputMode)(JNIEnv *env, jclass cls, jint v) { inputMode = v; }
JNIEXPORT void JNICALL FN(imSetGlobals_1keyBoard)(JNIEnv *env, jclass cls, jint v) { keyBoard = v; }
JNIEXPORT void JNICALL FN(imSetGlobals_1uiInfo_1candidateWidth)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void JNICALL FN(imSetGlobals_1uiInfo_1candMinSpacing)(JNIEnv *env, jclass cls, jint v) {}
JNIEXPORT void JNICALL FN(imSetGlobals_1initData_1asseData)(JNIEnv *env, jclass cls, jbyteArray d) {}
JNIEXPORT void JNICALL FN(imSetGlobals_1initData_1udbData)(JNIEnv *env, jclass cls, jbyteArray d) {}

JNIEXPORT void JNICALL FN(imSetGlobals_1initData_1imeData)(JNIEnv *env, jclass cls, jbyteArray d) {
    free(imeData);
    imeData = NULL; imeDataLen = 0;
    if (d != NULL) {
        imeDataLen = (*env)->GetArrayLength(env, d);
        imeData = malloc(imeDataLen + 1);
        (*env)->GetByteArrayRegion(env, d, 0, imeDataLen, (jbyte *) imeData);
    }
}

JNIEXPORT jint JNICALL FN(imSplImeInit)(JNIEnv *env, jclass cls) {
    parseDictionary();
    clearInput();
    canUp = 0; assocMode = 0;
    inited = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(imSplImeDeinit)(JNIEnv *env, jclass cls) {
    inited = 0;
    clearInput();
    return 0;
}

JNIEXPORT jint JNICALL FN(imSplImeProcessKey)(JNIEnv *env, jclass cls, jint key, jint ktType, jint p3) {
    return processKey(key, p3);
}

JNIEXPORT jint JNICALL FN(imSplImeProcessKeys)(JNIEnv *env, jclass cls, jcharArray keys, jint n, jint db) {
    jchar *k = (*env)->GetCharArrayElements(env, keys, NULL);
    int ret = 0;
    for (int i = 0; i < n && ret == 0; i++) ret = processKey(k[i], 0);
    (*env)->ReleaseCharArrayElements(env, keys, k, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL FN(imGetGlobals_1All_1candidatesNum)(JNIEnv *env, jclass cls) { return candCount; }
JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1candidatesNum)(JNIEnv *env, jclass cls) { return candCount; }

JNIEXPORT jcharArray JNICALL FN(imGetGlobals_1All_1candidates)(JNIEnv *env, jclass cls, jint i) {
    if (i < 0 || i >= candCount) return chars(env, NULL, 0);
    return chars(env, cands[i].s, cands[i].len);
}

JNIEXPORT jint JNICALL FN(imGetGlobals_1All_1select)(JNIEnv *env, jclass cls, jint i) {
    selectCandidate(i);
    return 0;
}

JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1candidateIndex)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1isAssociateMode)(JNIEnv *env, jclass cls) { return assocMode; }
JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1isSwypeing)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1isCanUpScreen)(JNIEnv *env, jclass cls) { return canUp; }
JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1upscreenLen)(JNIEnv *env, jclass cls) { return upLen; }
JNIEXPORT jcharArray JNICALL FN(imGetGlobals_1outputInfo_1upscreenStr)(JNIEnv *env, jclass cls) { return chars(env, upscreen, upLen); }
JNIEXPORT jint JNICALL FN(imGetGlobals_1outputInfo_1syllableNum)(JNIEnv *env, jclass cls) { return sylCount; }

JNIEXPORT jcharArray JNICALL FN(imGetGlobals_1outputInfo_1syllables)(JNIEnv *env, jclass cls, jint i) {
    return asciiChars(env, i >= 0 && i < sylCount ? syls[i] : "");
}

JNIEXPORT jcharArray JNICALL FN(imSplImeCandPinyin9)(JNIEnv *env, jclass cls, jint i) {
    if (i < 0 || i >= sylCount) return NULL;
    return asciiChars(env, syls[i]);
}

JNIEXPORT jcharArray JNICALL FN(imGetGlobals_1outputInfo_1inputString)(JNIEnv *env, jclass cls) {
    return input[0] ? asciiChars(env, input) : NULL;
}

JNIEXPORT jcharArray JNICALL FN(imGetGlobals_1outputInfo_1compString)(JNIEnv *env, jclass cls) {
    return asciiChars(env, input);
}

/* The user phrase DB: a small empty block; copying it out always fails, so the Java side never writes it. */
JNIEXPORT jint JNICALL FN(imSplImePrepareUserDB)(JNIEnv *env, jclass cls, jint id) { return 16; }
JNIEXPORT jint JNICALL FN(imSplImeCreateUserDB)(JNIEnv *env, jclass cls, jint size, jbyteArray db) { return 0; }
JNIEXPORT jint JNICALL FN(imSplImeCopyUserDB)(JNIEnv *env, jclass cls, jbyteArray db) { return 1; }

/* Handwriting: the candidates come from a short fixed list chosen by the number of strokes written. */
static const char *STROKE_CN[] = {
    "", "一乙", "十二人八入了力", "大三口山工上下土小千", "中王天木不水日月心手", "田白出目电本生四半正",
    "我好年在有百字米",
};
static const char *STROKE_EN[] = {"", "l1", "t7", "k4", "m5", "w8", "g6"};
#define STROKE_MAX 6

JNIEXPORT jint JNICALL FN(hwInit)(JNIEnv *env, jclass cls, jbyteArray data, jint size) { return 0; }

JNIEXPORT jint JNICALL FN(hwRecognize)(JNIEnv *env, jclass cls, jshortArray points, jcharArray out, jint limit, jint range) {
    int n = (*env)->GetArrayLength(env, points), outLen = (*env)->GetArrayLength(env, out);
    jshort *p = (*env)->GetShortArrayElements(env, points, NULL);
    int strokes = 0;
    for (int i = 0; i + 1 < n; i += 2) {
        if (p[i] == -1 && p[i + 1] == -1) break;
        if (p[i] == -1 && p[i + 1] == 0) strokes++;
    }
    (*env)->ReleaseShortArrayElements(env, points, p, JNI_ABORT);
    if (strokes == 0) return 0;
    if (strokes > STROKE_MAX) strokes = STROKE_MAX;
    jchar res[MAX_OUT];
    int count = 0;
    if (range & 0x8400) {
        const unsigned char *s = (const unsigned char *) STROKE_CN[strokes], *end = s + strlen(STROKE_CN[strokes]);
        while (s < end && count < MAX_OUT) res[count++] = utf8Next(&s, end);
    }
    for (const char *c = STROKE_EN[strokes]; *c && count < MAX_OUT; c++) {
        int digit = *c >= '0' && *c <= '9';
        if ((digit && (range & 0x0001)) || (!digit && (range & 0x0006))) res[count++] = (jchar) *c;
    }
    if (count > outLen) count = outLen;
    if (count > limit) count = limit;
    (*env)->SetCharArrayRegion(env, out, 0, count, res);
    return count;
}

/* Association after a handwritten character: the dictionary's words that begin with it. */
JNIEXPORT jint JNICALL FN(imSplImeHwAssociate)(JNIEnv *env, jclass cls, jcharArray text) {
    candCount = 0;
    if ((*env)->GetArrayLength(env, text) > 0) {
        jchar first;
        (*env)->GetCharArrayRegion(env, text, 0, 1, &first);
        for (int i = 0; i < candUsed; i++)
            if (candLen[i] >= 2 && textPool[candStart[i]] == first) addCand(textPool + candStart[i], candLen[i], 0);
    }
    assocMode = candCount > 0;
    return candCount;
}
