/*
 * Stand-in for the native media framework behind the quicktime.* classes. The real framework is a
 * host program that cannot be had here and is not rebuilt; this library only lets the Java code run.
 *
 * - QTNative.linkNativeMethods hands each class's native methods (name and JNI descriptor) to
 *   registerNatives below, which binds every one of them to a trampoline of its own.
 * - Memory is real: a simulated 32-bit address space (one lazily committed arena) holds pointers
 *   and handles. Address 0 is never handed out; reads outside the arena give 0, writes are ignored.
 * - The memory-manager calls and the get/set/copy primitives do real work in native byte order.
 * - Every other call answers "no error" (0, null or 0.0) and leaves its outputs alone, except that a
 *   call that creates a new native object puts a fresh zero-filled handle into its first int[]
 *   out-parameter.
 * - A few calls whose answers the Java code relies on (a search that must find something, a record
 *   the host fills or keeps) have small entries of their own, under "calls with their own
 *   entries".
 * It never calls back into Java.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>

/* ------------------------------------------------------------------ simulated memory */

#define ARENA_SIZE (512u << 20)
#define HEADER 8 /* each block: uint32 size, uint32 capacity, then the data */
#define CREATED_SIZE 128

static unsigned char *arena;
static uint32_t arenaTop = 16;
static jshort memErr;

static int inArena(uint32_t addr, uint32_t len) {
    return arena && addr >= 16 && addr < arenaTop && len <= arenaTop - addr;
}

static void readMem(uint32_t addr, void *dst, uint32_t len) {
    if (inArena(addr, len)) memcpy(dst, arena + addr, len);
    else memset(dst, 0, len);
}

static void writeMem(uint32_t addr, const void *src, uint32_t len) {
    if (inArena(addr, len)) memcpy(arena + addr, src, len);
}

static uint32_t read32(uint32_t addr) { uint32_t v; readMem(addr, &v, 4); return v; }
static void write32(uint32_t addr, uint32_t v) { writeMem(addr, &v, 4); }

static uint32_t newBlock(int32_t size, int clear) {
    if (!arena) {
        void *m = mmap(NULL, ARENA_SIZE, PROT_READ | PROT_WRITE, MAP_PRIVATE | MAP_ANONYMOUS | MAP_NORESERVE, -1, 0);
        if (m == MAP_FAILED) { memErr = -108; return 0; }
        arena = m;
    }
    if (size < 0 || (uint32_t) size > ARENA_SIZE - arenaTop - 2 * HEADER) { memErr = -108; return 0; }
    uint32_t addr = ((arenaTop + HEADER + 7) & ~7u);
    uint32_t cap = ((uint32_t) size + 7) & ~7u;
    if (cap == 0) cap = 8;
    if (addr + cap > ARENA_SIZE) { memErr = -108; return 0; }
    arenaTop = addr + cap;
    write32(addr - 8, (uint32_t) size);
    write32(addr - 4, cap);
    if (clear) memset(arena + addr, 0, cap);
    memErr = 0;
    return addr;
}

static uint32_t blockSize(uint32_t p) { return p ? read32(p - 8) : 0; }

static uint32_t newHandle(int32_t size, int clear) {
    uint32_t master = newBlock(4, 1);
    if (!master) return 0;
    uint32_t block = newBlock(size, clear);
    if (!block) return 0;
    write32(master, block);
    return master;
}

static void setHandleSize(uint32_t h, int32_t size) {
    uint32_t old = read32(h);
    if (!inArena(h, 4) || size < 0) { memErr = -109; return; }
    if (old && (uint32_t) size <= read32(old - 4)) { write32(old - 8, (uint32_t) size); memErr = 0; return; }
    uint32_t moved = newBlock(size, 1);
    if (!moved) return;
    uint32_t keep = blockSize(old);
    if (old && keep) memmove(arena + moved, arena + old, keep);
    write32(h, moved);
}

/* ------------------------------------------------------------------ registered methods */

typedef union { jint i; jlong j; jfloat f; jdouble d; jobject o; } Value;

typedef struct Entry Entry;
typedef Value (*Impl)(JNIEnv *env, Entry *e, Value *a);

#define MAX_ARGS 32
struct Entry {
    const char *name;
    char ret;              /* descriptor letter of the result: V Z B C S I J F D L [ */
    int nargs;
    char kind[MAX_ARGS];   /* descriptor letter of each argument; '[' carries elem[] */
    char elem[MAX_ARGS];   /* element letter of an array argument */
    int where[MAX_ARGS];   /* >= 0: integer slot; < 0: -1 - floating register */
    Impl impl;
};

#if defined(__x86_64__)
#define INT_REGS 4 /* after env and class */
#elif defined(__aarch64__)
#define INT_REGS 6
#else
#error "the stand-in reads arguments the way x86-64 and AArch64 pass them"
#endif
#define FP_REGS 8

static uint32_t u(Value v) { return (uint32_t) v.i; }

static Value ret0(void) { Value v; memset(&v, 0, sizeof v); return v; }
static Value reti(jint i) { Value v = ret0(); v.i = i; return v; }

static int sizeOfName(const char *n) {
    if (strstr(n, "Byte")) return 1;
    if (strstr(n, "Short")) return 2;
    if (strstr(n, "Long")) return 8;
    return 4; /* Int, Float */
}

/* the value of a primitive read, as the declared result type wants it */
static Value fromBytes(Entry *e, const unsigned char *b) {
    Value v = ret0();
    int n = sizeOfName(e->name);
    if (strstr(e->name, "Float")) { jfloat f; memcpy(&f, b, 4); if (e->ret == 'D') v.d = f; else v.f = f; return v; }
    jlong x;
    if (n == 1) x = (jbyte) b[0];
    else if (n == 2) { jshort s; memcpy(&s, b, 2); x = s; }
    else if (n == 4) { jint i; memcpy(&i, b, 4); x = i; }
    else memcpy(&x, b, 8);
    if (e->ret == 'J') v.j = x; else v.i = (jint) x;
    return v;
}

/* the bytes a primitive write stores, from its value argument */
static void toBytes(Entry *e, Value val, int argIndex, unsigned char *b) {
    int n = sizeOfName(e->name);
    char k = e->kind[argIndex];
    if (strstr(e->name, "Float")) { jfloat f = k == 'D' ? (jfloat) val.d : val.f; memcpy(b, &f, 4); return; }
    jlong x = k == 'J' ? val.j : (jlong) val.i;
    if (n == 1) { jbyte c = (jbyte) x; memcpy(b, &c, 1); }
    else if (n == 2) { jshort s = (jshort) x; memcpy(b, &s, 2); }
    else if (n == 4) { jint i = (jint) x; memcpy(b, &i, 4); }
    else memcpy(b, &x, 8);
}

static Value getFromArray(JNIEnv *env, Entry *e, Value *a) {
    unsigned char b[8] = {0};
    int n = sizeOfName(e->name);
    if (!a[0].o) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), e->name);
    else (*env)->GetByteArrayRegion(env, a[0].o, a[1].i, n, (jbyte *) b); /* throws when out of bounds */
    return fromBytes(e, b);
}

static Value setInArray(JNIEnv *env, Entry *e, Value *a) {
    unsigned char b[8];
    toBytes(e, a[2], 2, b);
    if (!a[0].o) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), e->name);
    else (*env)->SetByteArrayRegion(env, a[0].o, a[1].i, sizeOfName(e->name), (jbyte *) b);
    return ret0();
}

static Value getFromPointer(JNIEnv *env, Entry *e, Value *a) {
    unsigned char b[8];
    readMem(u(a[0]) + u(a[1]), b, sizeOfName(e->name));
    return fromBytes(e, b);
}

static Value setInPointer(JNIEnv *env, Entry *e, Value *a) {
    unsigned char b[8];
    toBytes(e, a[2], 2, b);
    writeMem(u(a[0]) + u(a[1]), b, sizeOfName(e->name));
    return ret0();
}

static Value getFromHandle(JNIEnv *env, Entry *e, Value *a) {
    unsigned char b[8];
    readMem(read32(u(a[0])) + u(a[1]), b, sizeOfName(e->name));
    return fromBytes(e, b);
}

static Value setInHandle(JNIEnv *env, Entry *e, Value *a) {
    unsigned char b[8];
    toBytes(e, a[2], 2, b);
    writeMem(read32(u(a[0])) + u(a[1]), b, sizeOfName(e->name));
    return ret0();
}

static int elemSize(char c) { return c == 'B' || c == 'Z' ? 1 : c == 'S' || c == 'C' ? 2 : c == 'J' || c == 'D' ? 8 : 4; }

/* copyPointerToArray(ptr, ptrOffset, array, arrayIndex, sizeInBytes) */
static Value copyPointerToArray(JNIEnv *env, Entry *e, Value *a) {
    if (!a[2].o || a[4].i <= 0) return ret0();
    int es = elemSize(e->elem[2]);
    jsize len = (*env)->GetArrayLength(env, a[2].o);
    if (a[3].i < 0 || (jlong) a[3].i * es + a[4].i > (jlong) len * es) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"), e->name);
        return ret0();
    }
    void *p = (*env)->GetPrimitiveArrayCritical(env, a[2].o, NULL);
    readMem(u(a[0]) + u(a[1]), (char *) p + (size_t) a[3].i * es, (uint32_t) a[4].i);
    (*env)->ReleasePrimitiveArrayCritical(env, a[2].o, p, 0);
    return ret0();
}

/* copyArrayToPointer(array, arrayIndex, ptr, ptrOffset, sizeInBytes) */
static Value copyArrayToPointer(JNIEnv *env, Entry *e, Value *a) {
    if (!a[0].o || a[4].i <= 0) return ret0();
    int es = elemSize(e->elem[0]);
    jsize len = (*env)->GetArrayLength(env, a[0].o);
    if (a[1].i < 0 || (jlong) a[1].i * es + a[4].i > (jlong) len * es) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"), e->name);
        return ret0();
    }
    void *p = (*env)->GetPrimitiveArrayCritical(env, a[0].o, NULL);
    writeMem(u(a[2]) + u(a[3]), (char *) p + (size_t) a[1].i * es, (uint32_t) a[4].i);
    (*env)->ReleasePrimitiveArrayCritical(env, a[0].o, p, JNI_ABORT);
    return ret0();
}

static Value NewPtr(JNIEnv *env, Entry *e, Value *a) { return reti((jint) newBlock(a[0].i, 0)); }
static Value NewPtrClear(JNIEnv *env, Entry *e, Value *a) { return reti((jint) newBlock(a[0].i, 1)); }
static Value GetPtrSize(JNIEnv *env, Entry *e, Value *a) { return reti(inArena(u(a[0]), 0) ? (jint) blockSize(u(a[0])) : 0); }
static Value NewHandle(JNIEnv *env, Entry *e, Value *a) { return reti((jint) newHandle(a[0].i, 0)); }
static Value NewHandleClear(JNIEnv *env, Entry *e, Value *a) { return reti((jint) newHandle(a[0].i, 1)); }
static Value GetHandleSize(JNIEnv *env, Entry *e, Value *a) { return reti((jint) blockSize(read32(u(a[0])))); }
static Value SetHandleSize(JNIEnv *env, Entry *e, Value *a) { setHandleSize(u(a[0]), a[1].i); return ret0(); }
static Value MemError(JNIEnv *env, Entry *e, Value *a) { return reti(memErr); }
/* locking changes nothing that the simulation keeps */
static Value Nothing(JNIEnv *env, Entry *e, Value *a) { memErr = 0; return ret0(); }

/* Disposal frees the object's block (freed memory is not reused): its size and first word become
   0, so a disposed handle has size 0, and its capacity word becomes the high bit and the count of
   disposals so far, which tells the order objects were disposed in. Disposing what is not a live
   block fails with paramErr. The object is the first argument, the second for
   NADisposeNoteChannel and SGDisposeDeviceList, whose first names the allocator or grabber. */
static uint32_t disposals;
static Value Dispose(JNIEnv *env, Entry *e, Value *a) {
    uint32_t obj = u(a[strncmp(e->name, "NA", 2) == 0 || strncmp(e->name, "SG", 2) == 0 ? 1 : 0]);
    if (!inArena(obj, 4) || read32(obj - 4) == 0 || read32(obj - 4) >> 31) return reti(-50);
    write32(obj - 8, 0);
    write32(obj - 4, 0x80000000u | ++disposals);
    write32(obj, 0);
    return ret0();
}

static Value NewEmptyHandle(JNIEnv *env, Entry *e, Value *a) {
    return reti((jint) newBlock(4, 1));
}

static Value BlockMove(JNIEnv *env, Entry *e, Value *a) {
    uint32_t src = u(a[0]), dst = u(a[1]);
    int32_t n = a[2].i;
    if (n > 0 && inArena(src, (uint32_t) n) && inArena(dst, (uint32_t) n)) memmove(arena + dst, arena + src, (size_t) n);
    return ret0();
}

/* a new handle holding a copy of n bytes at p */
static uint32_t handleOf(uint32_t p, uint32_t n) {
    uint32_t h = newHandle((int32_t) n, 0);
    if (h && n && inArena(p, n)) memmove(arena + read32(h), arena + p, n);
    return h;
}

/* PtrToHand(ptr, int[] handleOut, size) */
static Value PtrToHand(JNIEnv *env, Entry *e, Value *a) {
    jint h = (jint) handleOf(u(a[0]), (uint32_t) a[2].i);
    if (!h) return reti(memErr);
    if (a[1].o) (*env)->SetIntArrayRegion(env, a[1].o, 0, 1, &h);
    return reti(0);
}

static const char *creators[] = { "New", "QTNew", "NANew", "SGNew", "Open", "CurveCreate", "QTSNew", "QTSPresNew", NULL };

/* no error, and a fresh zero-filled handle in the first int[] out-parameter, or as the int result
   of a call that has none */
static Value Create(JNIEnv *env, Entry *e, Value *a) {
    for (int i = 0; i < e->nargs; i++) {
        if (e->kind[i] == '[' && e->elem[i] == 'I' && a[i].o && (*env)->GetArrayLength(env, a[i].o) > 0) {
            jint h = (jint) newHandle(CREATED_SIZE, 1);
            (*env)->SetIntArrayRegion(env, a[i].o, 0, 1, &h);
            return ret0();
        }
    }
    return e->ret == 'I' ? reti((jint) newHandle(CREATED_SIZE, 1)) : ret0();
}

/* the plain answer: no error, and a new object for the calls that create one */
static Value Plain(JNIEnv *env, Entry *e, Value *a) {
    int creates = strstr(e->name, "SequenceBegin") != NULL;
    for (int i = 0; creators[i] && !creates; i++)
        creates = strncmp(e->name, creators[i], strlen(creators[i])) == 0;
    return creates ? Create(env, e, a) : ret0();
}

/* ------------------------------------------------------------------ calls with their own entries */

static void setOut(JNIEnv *env, jobject intArray, jint v) { if (intArray) (*env)->SetIntArrayRegion(env, intArray, 0, 1, &v); }

/* Standard compression, of images and of sound. */
/* SCSetInfo(dialog, selector, {value} or the value's address) keeps a setting by dialog and
   selector, and SCGetInfo(dialog, selector, {value}) gives it back. The compression list ('ctyl')
   is a handle of type codes: SCSetInfo keeps a copy of the handle it is given, SCGetInfo fills the
   caller's. */
static Value SCInfo(JNIEnv *env, Entry *e, Value *a) {
    static jint dialogs[32], selectors[32], values[32];
    int i = 0, list = a[1].i == 0x6374796c;
    while (i < 31 && dialogs[i] && (dialogs[i] != a[0].i || selectors[i] != a[1].i)) i++;
    jint v = dialogs[i] == a[0].i && selectors[i] == a[1].i ? values[i] : 0;
    jshort s = (jshort) v;
    if (e->name[2] == 'S') {
        v = e->kind[2] == 'I' ? (jint) read32(u(a[2])) : 0;
        if (a[2].o && e->elem[2] == 'I') (*env)->GetIntArrayRegion(env, a[2].o, 0, 1, &v);
        if (a[2].o && e->elem[2] == 'S') { (*env)->GetShortArrayRegion(env, a[2].o, 0, 1, &s); v = s; }
        if (list && v) v = (jint) handleOf(read32((uint32_t) v), blockSize(read32((uint32_t) v)));
        dialogs[i] = a[0].i; selectors[i] = a[1].i; values[i] = v;
    } else if (list) {
        jint h = 0;
        uint32_t n = blockSize(read32((uint32_t) v));
        (*env)->GetIntArrayRegion(env, a[2].o, 0, 1, &h);
        setHandleSize((uint32_t) h, (int32_t) n);
        if (n) writeMem(read32((uint32_t) h), arena + read32((uint32_t) v), n);
    } else if (e->elem[2] == 'I') setOut(env, a[2].o, v);
    else if (e->elem[2] == 'S') (*env)->SetShortArrayRegion(env, a[2].o, 0, 1, &s);
    return ret0();
}
/* SCCompressSequenceFrame(dialog, pixMap, rect, data, size, notSync): the compressed data of a key
   frame is a copy of the pixel map's pixels */
static Value SCCompressSequenceFrame(JNIEnv *env, Entry *e, Value *a) {
    uint32_t pixels = read32(read32(u(a[1]))), n = blockSize(pixels), h = handleOf(pixels, n);
    if (!h) return reti(memErr);
    setOut(env, a[3].o, (jint) h);
    setOut(env, a[4].o, (jint) n);
    return ret0();
}

/* Time codes. Frame numbers, time codes (hours, minutes, seconds and frames, a byte each) and
   strings convert at the frames per second of the TimeCodeDef (its byte at 12), without dropping
   frames. The coders keep one set of flags and display options, and a time code description keeps
   its source reference in its last 4 bytes, at 34. */
static jint tcFps(JNIEnv *env, jobject def) {
    unsigned char n = 0;
    (*env)->GetByteArrayRegion(env, def, 12, 1, (jbyte *) &n);
    return n ? n : 1;
}
static void tcTime(jint frame, jint fps, unsigned char *t) {
    jint s = frame / fps;
    t[0] = s / 3600; t[1] = s / 60 % 60; t[2] = s % 60; t[3] = frame % fps;
}
/* TCFrameNumberToTimeCode(coder, frame, def, time) */
static Value TCFrameNumberToTimeCode(JNIEnv *env, Entry *e, Value *a) {
    unsigned char t[4];
    tcTime(a[1].i, tcFps(env, a[2].o), t);
    (*env)->SetByteArrayRegion(env, a[3].o, 0, 4, (jbyte *) t);
    return ret0();
}
/* TCTimeCodeToFrameNumber(coder, def, time, frame) */
static Value TCTimeCodeToFrameNumber(JNIEnv *env, Entry *e, Value *a) {
    unsigned char t[4];
    (*env)->GetByteArrayRegion(env, a[2].o, 0, 4, (jbyte *) t);
    setOut(env, a[3].o, ((t[0] * 60 + t[1]) * 60 + t[2]) * tcFps(env, a[1].o) + t[3]);
    return ret0();
}
/* TCTimeCodeToString(coder, def, time or {frame}, string): "hh:mm:ss:ff" as a Pascal string */
static Value TCTimeCodeToString(JNIEnv *env, Entry *e, Value *a) {
    unsigned char t[4];
    char p[12] = { 11 };
    jint frame = 0;
    if (e->elem[2] == 'I') { (*env)->GetIntArrayRegion(env, a[2].o, 0, 1, &frame); tcTime(frame, tcFps(env, a[1].o), t); }
    else (*env)->GetByteArrayRegion(env, a[2].o, 0, 4, (jbyte *) t);
    for (int i = 0; i < 4; i++) { p[1 + 3 * i] = '0' + t[i] / 10 % 10; p[2 + 3 * i] = '0' + t[i] % 10; if (i < 3) p[3 + 3 * i] = ':'; }
    (*env)->SetByteArrayRegion(env, a[3].o, 0, 12, (jbyte *) p);
    return ret0();
}
/* TCSetTimeCodeFlags(coder, flags, mask), TCGetTimeCodeFlags(coder, {flags}),
   TCSet/GetDisplayOptions(coder, options) and TCSet/GetSourceRef(coder, desc, ref or {ref}) */
static Value TCKept(JNIEnv *env, Entry *e, Value *a) {
    static jint flags;
    static jbyte options[20];
    int set = e->name[2] == 'S';
    if (strstr(e->name, "Flags")) { if (set) flags = (flags & ~a[2].i) | (a[1].i & a[2].i); else setOut(env, a[1].o, flags); }
    else if (strstr(e->name, "Options")) {
        if (set) (*env)->GetByteArrayRegion(env, a[1].o, 0, 20, options);
        else (*env)->SetByteArrayRegion(env, a[1].o, 0, 20, options);
    } else if (set) write32(read32(u(a[1])) + 34, u(a[2]));
    else setOut(env, a[2].o, (jint) read32(read32(u(a[1])) + 34));
    return ret0();
}

/* Components: every search finds one component, made for it, which keeps the 20-byte description
   it was found by and answers GetComponentInfo with it and a name. */
static uint32_t newComponent(JNIEnv *env, jbyteArray desc, jint type, jint subType) {
    uint32_t c = newBlock(20, 1);
    if (c && desc) (*env)->GetByteArrayRegion(env, desc, 0, 20, (jbyte *) arena + c);
    if (c && !desc) { write32(c, (uint32_t) type); write32(c + 4, (uint32_t) subType); }
    return c;
}
/* FindNextComponent(previous, desc) */
static Value FindNextComponent(JNIEnv *env, Entry *e, Value *a) { return reti(u(a[0]) ? 0 : (jint) newComponent(env, a[1].o, 0, 0)); }
/* FindCodec(cType, current, 0, out): a decompressor ('imdc') of that type */
static Value FindCodec(JNIEnv *env, Entry *e, Value *a) {
    if (!u(a[1])) setOut(env, a[3].o, (jint) newComponent(env, NULL, 0x696d6463, a[0].i));
    return ret0();
}
/* GetComponentInfo(component, desc, nameHandle, infoHandle, iconHandle) */
static Value GetComponentInfo(JNIEnv *env, Entry *e, Value *a) {
    static const char name[] = "\010Stand-in";
    if (blockSize(u(a[0])) >= 20) (*env)->SetByteArrayRegion(env, a[1].o, 0, 20, (jbyte *) arena + u(a[0]));
    if (u(a[2])) { setHandleSize(u(a[2]), sizeof name - 1); writeMem(read32(u(a[2])), name, sizeof name - 1); }
    return ret0();
}

/* GetCodecNameList(out, showAll): a count of one, then one CodecNameSpec (codec, type 'raw ',
   type name, name handle) */
static Value GetCodecNameList(JNIEnv *env, Entry *e, Value *a) {
    uint32_t list = newBlock(46, 1), name = newHandle(4, 0);
    if (!list || !name) return reti(memErr);
    jshort one = 1;
    writeMem(list, &one, 2);
    write32(list + 6, 0x72617720);
    writeMem(list + 10, "\003Raw", 4);
    writeMem(read32(name), "\003Raw", 4);
    write32(list + 42, name);
    setOut(env, a[0].o, (jint) list);
    return ret0();
}

/* Graphics worlds: a port block holds its pixel map handle at 0 and its bounds at 4; the pixel map
   holds the base address of cleared pixels at 0, rowBytes at 4 and the bounds at 6. */
/* QTNewGWorld(out, pixelFormat, boundsRect, cTable, gDevice, flags) */
static Value QTNewGWorld(JNIEnv *env, Entry *e, Value *a) {
    jshort r[4];
    (*env)->GetByteArrayRegion(env, a[2].o, 0, 8, (jbyte *) r);
    int bits = a[1].i > 0 && a[1].i <= 32 ? a[1].i : 32;
    jshort rowBytes = (jshort) (((r[3] - r[1]) * bits + 31) / 32 * 4);
    uint32_t port = newBlock(12, 1), pm = newHandle(50, 1), pixels = newBlock(rowBytes * (r[2] - r[0]), 1);
    if (!port || !pm || !pixels) return reti(memErr);
    write32(port, pm);
    writeMem(port + 4, r, 8);
    write32(read32(pm), pixels);
    jshort flagged = rowBytes | (jshort) 0x8000;
    writeMem(read32(pm) + 4, &flagged, 2);
    writeMem(read32(pm) + 6, r, 8);
    setOut(env, a[0].o, (jint) port);
    return ret0();
}
static Value GetGWorldPixMap(JNIEnv *env, Entry *e, Value *a) { return reti((jint) read32(u(a[0]))); }
/* GetPortBounds(port, rect) */
static Value GetPortBounds(JNIEnv *env, Entry *e, Value *a) {
    jbyte r[8];
    readMem(u(a[0]) + 4, r, 8);
    (*env)->SetByteArrayRegion(env, a[1].o, 0, 8, r);
    return ret0();
}

/* Get/SetSpriteProperty(sprite, property, value): a sprite keeps its int-valued properties in its
   own block, 4 bytes a property */
static Value SpriteProperty(JNIEnv *env, Entry *e, Value *a) {
    uint32_t at = read32(u(a[0])) + 4 * (u(a[1]) & 15);
    jint v = (jint) read32(at);
    if (e->name[0] == 'S' && e->kind[2] == 'I') write32(at, (uint32_t) a[2].i);
    else if (e->name[0] == 'G' && e->elem[2] == 'I') setOut(env, a[2].o, v);
    return ret0();
}

/* Time records: value (64-bit) at 0, scale at 8. */
static int64_t timeValue(uint32_t r) { int64_t v; readMem(r, &v, 8); return v; }
/* the value of record r in time scale to */
static int64_t timeIn(uint32_t r, int32_t to) {
    int32_t from = (int32_t) read32(r + 8);
    return from && from != to ? timeValue(r) * to / from : timeValue(r);
}
/* ConvertTimeScale(record, newScale) */
static Value ConvertTimeScale(JNIEnv *env, Entry *e, Value *a) {
    int64_t v = timeIn(u(a[0]), a[1].i);
    writeMem(u(a[0]), &v, 8);
    write32(u(a[0]) + 8, (uint32_t) a[1].i);
    return ret0();
}
/* AddTime(dst, src) and SubtractTime(dst, src), src taken to dst's scale */
static Value AddTime(JNIEnv *env, Entry *e, Value *a) {
    int64_t v = timeIn(u(a[1]), (int32_t) read32(u(a[0]) + 8));
    v = e->name[0] == 'A' ? timeValue(u(a[0])) + v : timeValue(u(a[0])) - v;
    writeMem(u(a[0]), &v, 8);
    return ret0();
}

/* Vector streams: atoms of (size, type, data) end to end in the stream's handle, ended by a zero
   size; the last atom of a type is the one found, so an empty one added later removes it. */
static uint32_t atomsEnd(uint32_t block, uint32_t *found, jint type) {
    uint32_t at = 0, s, size = blockSize(block);
    for (; at + 8 <= size && (s = read32(block + at)) >= 8 && s <= size - at; at += s)
        if (found && (jint) read32(block + at + 4) == type) *found = block + at;
    return at;
}
/* room for n more bytes after the atoms in handle h, still ended by a zero size; its address, or 0 */
static uint32_t atomRoom(uint32_t h, uint32_t n) {
    uint32_t end = atomsEnd(read32(h), NULL, 0);
    setHandleSize(h, (int32_t) (end + n + 4));
    uint32_t p = read32(h) + end;
    if (!inArena(p, n + 4)) return 0;
    write32(p + n, 0);
    return p;
}
/* CurveAddAtomToVectorStream(curve, type, size, data, stream) */
static Value CurveAddAtomToVectorStream(JNIEnv *env, Entry *e, Value *a) {
    uint32_t n = u(a[2]), p = atomRoom(u(a[4]), 8 + n);
    if (!p) return reti(-50);
    write32(p, 8 + n);
    write32(p + 4, (uint32_t) a[1].i);
    if (e->kind[3] == '[' && n) {
        void *src = (*env)->GetPrimitiveArrayCritical(env, a[3].o, NULL);
        writeMem(p + 8, src, n);
        (*env)->ReleasePrimitiveArrayCritical(env, a[3].o, src, JNI_ABORT);
    }
    return ret0();
}
/* CurveGetAtomDataFromVectorStream(curve, stream, type, sizeOut, dataOut) */
static Value CurveGetAtomDataFromVectorStream(JNIEnv *env, Entry *e, Value *a) {
    uint32_t found = 0;
    atomsEnd(read32(u(a[1])), &found, a[2].i);
    setOut(env, a[3].o, found ? (jint) read32(found) - 8 : 0);
    setOut(env, a[4].o, found ? (jint) found + 8 : 0);
    return ret0();
}

/* Get/SetQuickTimePreference(key, container): the host keeps one container per key */
static Value QuickTimePreference(JNIEnv *env, Entry *e, Value *a) {
    static jint keys[16], values[16];
    int i = 0;
    while (i < 15 && keys[i] && keys[i] != a[0].i) i++;
    if (e->name[0] == 'S') { keys[i] = a[0].i; values[i] = a[1].i; }
    else setOut(env, a[1].o, keys[i] == a[0].i ? values[i] : 0);
    return ret0();
}

/* Sound resources (SndHandle builds a sampled sound, parses it and plays it).
   SetupSndHeader writes a resource whose sound command (param2 at 16) points at a standard sound
   header at 20: sample pointer, length, rate and so on, 22 bytes in all.
   GetSoundHeaderOffset and ParseSndHeader find that header again; the data follows it. */
static Value SetupSndHeader(JNIEnv *env, Entry *e, Value *a) {
    uint32_t p = read32(u(a[0]));
    write32(p + 16, 20); write32(p + 20, 0); write32(p + 24, u(a[6])); write32(p + 28, u(a[2]));
    jshort len = 42;
    (*env)->SetShortArrayRegion(env, a[7].o, 0, 1, &len);
    return ret0();
}
static Value GetSoundHeaderOffset(JNIEnv *env, Entry *e, Value *a) {
    jint off = (jint) read32(read32(u(a[0])) + 16);
    (*env)->SetIntArrayRegion(env, a[1].o, 0, 1, &off);
    return ret0();
}
static Value ParseSndHeader(JNIEnv *env, Entry *e, Value *a) {
    uint32_t p = read32(u(a[0])), off = read32(p + 16);
    jint frames = (jint) read32(p + off + 4), data = (jint) off + 22, rate = (jint) read32(p + off + 8);
    (*env)->SetByteArrayRegion(env, a[1].o, 12, 4, (jbyte *) &rate); /* into the description */
    (*env)->SetIntArrayRegion(env, a[2].o, 0, 1, &frames);
    (*env)->SetIntArrayRegion(env, a[3].o, 0, 1, &data);
    return ret0();
}

/* AIFF headers (SndInfo writes a header to an open file and parses it again): the host keeps the
   last header written, for the file it was written to, as a sound description (format, channels,
   sample size, rate, frame count), the frame count and the data offset. */
static jint aiffRef = -1, aiffFrames, aiffOffset;
static jbyte aiffDesc[28];
/* SetupAIFFHeader(ref, channels, rate, sampleSize, format, numFrames, dataOffset) */
static Value SetupAIFFHeader(JNIEnv *env, Entry *e, Value *a) {
    jshort s[2] = { (jshort) a[1].i, (jshort) a[3].i };
    memset(aiffDesc, 0, sizeof aiffDesc);
    memcpy(aiffDesc + 4, &a[4].i, 4); memcpy(aiffDesc + 8, s, 4); memcpy(aiffDesc + 12, &a[2].i, 4); memcpy(aiffDesc + 16, &a[5].i, 4);
    aiffRef = a[0].i; aiffFrames = a[5].i; aiffOffset = a[6].i;
    return ret0();
}
/* ParseAIFFHeader(ref, desc, numFrames, dataOffset): eofErr for a file with no header written */
static Value ParseAIFFHeader(JNIEnv *env, Entry *e, Value *a) {
    if (a[0].i != aiffRef) return reti(-39);
    (*env)->SetByteArrayRegion(env, a[1].o, 0, sizeof aiffDesc, aiffDesc);
    setOut(env, a[2].o, aiffFrames);
    setOut(env, a[3].o, aiffOffset);
    return ret0();
}

/* Music components: a component keeps its knobs (4 bytes each, from 0), its master tune (at 64)
   and a part name (32 bytes at 96) in its own block, to be read again as they were set. Any
   other component is badComponentInstance.
   Music{Get,Set}Knob(mc, knob[, value]), Music{Get,Set}MasterTune(mc[, tune]),
   Music{Get,Set}PartName(mc, part, name) */
static Value MusicSetting(JNIEnv *env, Entry *e, Value *a) {
    uint32_t b = read32(u(a[0])), set = e->name[5] == 'S';
    if (!inArena(b, CREATED_SIZE) || blockSize(b) < CREATED_SIZE) return reti((jint) 0x80008001);
    if (strstr(e->name, "Name")) {
        jsize n = (*env)->GetArrayLength(env, a[2].o);
        if (set) (*env)->GetByteArrayRegion(env, a[2].o, 0, n < 32 ? n : 32, (jbyte *) arena + b + 96);
        else (*env)->SetByteArrayRegion(env, a[2].o, 0, n < 32 ? n : 32, (jbyte *) arena + b + 96);
        return ret0();
    }
    uint32_t at = strstr(e->name, "Knob") ? b + 4 * (u(a[1]) & 15) : b + 64;
    if (set) write32(at, u(a[e->nargs - 1]));
    return reti(set ? 0 : (jint) read32(at));
}

/* Music devices, registered with the note allocator and read back: the host keeps the registered
   devices, numbered from 1, each with its type, name, connections and a music component of its
   own. A sound bank comes with a blank name and an alias of its file at 24 of its connections; it
   is named after the file. */
typedef struct { jint type; jbyte name[32], conns[32]; uint32_t mc; } Device;
static Device devices[8];
static int deviceCount;
/* NARegisterMusicDevice(na, type, name, connections) */
static Value NARegisterMusicDevice(JNIEnv *env, Entry *e, Value *a) {
    if (deviceCount == 8) return reti(-108);
    Device *d = &devices[deviceCount];
    jsize n = (*env)->GetArrayLength(env, a[2].o);
    memset(d, 0, sizeof *d);
    (*env)->GetByteArrayRegion(env, a[2].o, 0, n < 32 ? n : 32, d->name);
    (*env)->GetByteArrayRegion(env, a[3].o, 0, 32, d->conns);
    if (!d->name[0]) {
        uint32_t alias, path;
        char file[256] = "";
        memcpy(&alias, d->conns + 24, 4);
        path = read32(read32(alias) + 2);
        readMem(path, file, blockSize(path) < 255 ? blockSize(path) : 255);
        const char *base = strrchr(file, '/') ? strrchr(file, '/') + 1 : file;
        d->name[0] = (jbyte) (strlen(base) < 31 ? strlen(base) : 31);
        memcpy(d->name + 1, base, d->name[0]);
        (*env)->SetByteArrayRegion(env, a[2].o, 0, n < 32 ? n : 32, d->name);
    }
    d->type = a[1].i;
    d->mc = newHandle(CREATED_SIZE, 1);
    deviceCount++;
    return ret0();
}
/* NAGetRegisteredMusicDevice(na, index, type, name, connections, mc): index 0 counts them */
static Value NAGetRegisteredMusicDevice(JNIEnv *env, Entry *e, Value *a) {
    if (a[1].i == 0) return reti(deviceCount);
    if (a[1].i < 0 || a[1].i > deviceCount) return reti(-50);
    Device *d = &devices[a[1].i - 1];
    setOut(env, a[2].o, d->type);
    (*env)->SetByteArrayRegion(env, a[3].o, 0, 32, d->name);
    (*env)->SetByteArrayRegion(env, a[4].o, 0, 32, d->conns);
    setOut(env, a[5].o, (jint) d->mc);
    return ret0();
}
/* NAUnregisterMusicDevice(na, index) */
static Value NAUnregisterMusicDevice(JNIEnv *env, Entry *e, Value *a) {
    if (a[1].i < 1 || a[1].i > deviceCount) return reti(-50);
    memmove(&devices[a[1].i - 1], &devices[a[1].i], (deviceCount - a[1].i) * sizeof(Device));
    deviceCount--;
    return ret0();
}

/* Data handlers (needed to make a URL data reference and a DataHandler): every data reference
   has one, a component made for it. GetDataHandler(dataRef, dataRefType, flags) */
static Value GetDataHandler(JNIEnv *env, Entry *e, Value *a) { return reti((jint) newComponent(env, NULL, 0x64686c72, a[1].i)); }

/* Opening files (needed to open and close a file): OpenMovieFile and FSpOpenDF hand back a file
   reference number of their own in their short[] out-parameter. */
static jshort fileRefs;
static Value OpenFileRef(JNIEnv *env, Entry *e, Value *a) {
    for (int i = 0; i < e->nargs; i++) {
        if (e->kind[i] == '[' && e->elem[i] == 'S' && a[i].o) {
            jshort ref = ++fileRefs;
            (*env)->SetShortArrayRegion(env, a[i].o, 0, 1, &ref);
            break;
        }
    }
    return ret0();
}

/* Files and aliases (needed to resolve an alias to its file): a file spec (70 bytes) holds at 2 the
   address of a block with the file's full path, and an alias is a handle with a copy of the spec. */
/* NativePathNameToFSSpec(path, spec, flags) */
static Value NativePathNameToFSSpec(JNIEnv *env, Entry *e, Value *a) {
    jsize n = (*env)->GetArrayLength(env, a[0].o);
    jint path = (jint) newBlock(n, 1);
    if (!path) return reti(memErr);
    (*env)->GetByteArrayRegion(env, a[0].o, 0, n, (jbyte *) arena + path);
    (*env)->SetByteArrayRegion(env, a[1].o, 2, 4, (jbyte *) &path);
    return ret0();
}
/* FSSpecToNativePathName(spec, path, length, flags) */
static Value FSSpecToNativePathName(JNIEnv *env, Entry *e, Value *a) {
    uint32_t path;
    (*env)->GetByteArrayRegion(env, a[0].o, 2, 4, (jbyte *) &path);
    jsize n = blockSize(path) < (uint32_t) a[2].i ? (jsize) blockSize(path) : a[2].i;
    jbyte *b = calloc(n + 1, 1);
    readMem(path, b, (uint32_t) n);
    (*env)->SetByteArrayRegion(env, a[1].o, 0, n, b);
    free(b);
    return ret0();
}
/* QTNewAlias(spec, out, minimal) and NewAlias(fromSpec, spec, out) */
static Value NewAlias(JNIEnv *env, Entry *e, Value *a) {
    int i = e->name[0] == 'Q' ? 0 : 1;
    uint32_t h = newHandle(70, 1);
    if (!h) return reti(memErr);
    (*env)->GetByteArrayRegion(env, a[i].o, 0, 70, (jbyte *) arena + read32(h));
    setOut(env, a[i + 1].o, (jint) h);
    return ret0();
}
/* ResolveAlias(fromSpec, alias, target, wasChanged) */
static Value ResolveAlias(JNIEnv *env, Entry *e, Value *a) {
    jbyte spec[70];
    readMem(read32(u(a[1])), spec, 70);
    (*env)->SetByteArrayRegion(env, a[2].o, 0, 70, spec);
    return ret0();
}

/* User data of movies, tracks and media (needed to reach the user data each keeps):
   Get{Movie,Track,Media}UserData(owner) answers the user data that the object, made by a creating
   call, keeps in the first 4 bytes of its block, made on first use. */
static Value GetUserDataOf(JNIEnv *env, Entry *e, Value *a) {
    uint32_t block = read32(u(a[0]));
    if (!inArena(block, 4)) return ret0();
    if (!read32(block)) write32(block, newHandle(0, 1));
    return reti((jint) read32(block));
}

/* User data (needed to read back what was added or copied): items of (size, type, data) end to end
   in the user data's handle, as the atoms of a vector stream are. */
static uint32_t userItem(uint32_t ud, jint type, jint index) {
    uint32_t block = read32(ud), at = 0, s, size = blockSize(block);
    for (; at + 8 <= size && (s = read32(block + at)) >= 8 && s <= size - at; at += s)
        if ((jint) read32(block + at + 4) == type && --index == 0) return block + at;
    return 0;
}
/* AddUserData(ud, handle, type) and AddUserDataText(ud, handle, type, index, itemType) */
static Value AddUserData(JNIEnv *env, Entry *e, Value *a) {
    uint32_t data = read32(u(a[1])), n = blockSize(data), p = atomRoom(u(a[0]), 8 + n);
    if (!p || (n && !inArena(data, n))) return reti(-50);
    write32(p, 8 + n);
    write32(p + 4, u(a[2]));
    if (n) memmove(arena + p + 8, arena + data, n);
    return ret0();
}
/* GetUserData(ud, handle, type, index) and GetUserDataText(ud, handle, type, index, itemType) */
static Value GetUserData(JNIEnv *env, Entry *e, Value *a) {
    uint32_t item = userItem(u(a[0]), a[2].i, a[3].i);
    if (!item) return reti(-5526); /* userDataItemNotFound */
    setHandleSize(u(a[1]), (int32_t) read32(item) - 8);
    writeMem(read32(u(a[1])), arena + item + 8, read32(item) - 8);
    return ret0();
}
/* CountUserDataType(ud, type) */
static Value CountUserDataType(JNIEnv *env, Entry *e, Value *a) {
    jint n = 0;
    while (userItem(u(a[0]), a[1].i, n + 1)) n++;
    return reti(n);
}
/* CopyUserData(source, dest, rule): 'rplc' replaces dest's items with source's, 'merg' adds them */
static Value CopyUserData(JNIEnv *env, Entry *e, Value *a) {
    if (a[2].i != 0x72706c63 && a[2].i != 0x6d657267) return reti(-50);
    uint32_t src = read32(u(a[0])), n = atomsEnd(src, NULL, 0);
    if (a[2].i == 0x72706c63) setHandleSize(u(a[1]), 0);
    uint32_t p = atomRoom(u(a[1]), n);
    if (!p) return reti(-50);
    if (n) memmove(arena + p, arena + src, n);
    return ret0();
}

/* Sequence grabber channels (needed by the data callback, which picks a channel's class by the
   subtype GetComponentInfo gives, and to read back what a channel was set to): SGNewChannel(grabber,
   subType, out) makes a component of that subtype ('sgch'), whose block keeps after its 20-byte
   description the volume, usage and play flags (20, 24, 28), the data source's device type (32) and
   its name (36, a Pascal string). */
#define SG_CHANNEL_SIZE (36 + 256)
static Value SGNewChannel(JNIEnv *env, Entry *e, Value *a) {
    uint32_t c = newBlock(SG_CHANNEL_SIZE, 1);
    if (!c) return reti(memErr);
    write32(c, 0x73676368);
    write32(c + 4, u(a[1]));
    setOut(env, a[2].o, (jint) c);
    return ret0();
}
/* SG{Set,Get}Channel{Volume,Usage,PlayFlags}(channel, value) */
static Value SGChannelValue(JNIEnv *env, Entry *e, Value *a) {
    uint32_t c = u(a[0]), at = c + 20 + 4 * (uint32_t) (strchr("VUP", e->name[12]) - "VUP");
    if (blockSize(c) != SG_CHANNEL_SIZE) return ret0();
    if (e->name[2] == 'S') write32(at, u(a[1]));
    else if (e->elem[1] == 'S') { jshort v = (jshort) read32(at); (*env)->SetShortArrayRegion(env, a[1].o, 0, 1, &v); }
    else setOut(env, a[1].o, (jint) read32(at));
    return ret0();
}
/* SGChannel{Set,Get}DataSourceName(channel, name, deviceType) */
static Value SGChannelDataSourceName(JNIEnv *env, Entry *e, Value *a) {
    uint32_t c = u(a[0]);
    jsize n = (*env)->GetArrayLength(env, a[1].o);
    if (blockSize(c) != SG_CHANNEL_SIZE) return ret0();
    if (n > 256) n = 256;
    if (e->name[9] == 'S') {
        (*env)->GetByteArrayRegion(env, a[1].o, 0, n, (jbyte *) arena + c + 36);
        write32(c + 32, u(a[2]));
    } else {
        (*env)->SetByteArrayRegion(env, a[1].o, 0, n, (jbyte *) arena + c + 36);
        setOut(env, a[2].o, (jint) read32(c + 32));
    }
    return ret0();
}

typedef struct { const char *name; Impl impl; } Known;
static const Known known[] = {
    {"NewPtr", NewPtr}, {"NewPtrClear", NewPtrClear}, {"DisposePtr", Dispose}, {"GetPtrSize", GetPtrSize},
    {"NewHandle", NewHandle}, {"NewHandleClear", NewHandleClear}, {"NewEmptyHandle", NewEmptyHandle},
    {"DisposeHandle", Dispose}, {"GetHandleSize", GetHandleSize}, {"SetHandleSize", SetHandleSize},
    {"HLock", Nothing}, {"HUnlock", Nothing}, {"BlockMove", BlockMove}, {"PtrToHand", PtrToHand},
    {"MemError", MemError}, {"copyPointerToArray", copyPointerToArray}, {"copyArrayToPointer", copyArrayToPointer},
    /* the disposers of the objects a session holds */
    {"QTDisposeAtomContainer", Dispose}, {"DisposeCTable", Dispose}, {"DisposeRgn", Dispose},
    {"DisposeCodecNameList", Dispose}, {"DisposeMatte", Dispose}, {"DisposeMovieEditState", Dispose},
    {"DisposeTimeBase", Dispose}, {"DisposeTrackEditState", Dispose}, {"DisposeUserData", Dispose},
    {"DisposeMovieController", Dispose}, {"DisposeMovie", Dispose}, {"CloseComponent", Dispose},
    {"CDSequenceEnd", Dispose}, {"DisposeSpriteWorld", Dispose}, {"KillPicture", Dispose}, {"KillPoly", Dispose},
    {"DisposeGWorld", Dispose}, {"SPBCloseDevice", Dispose}, {"SndDisposeChannel", Dispose},
    {"NADisposeNoteChannel", Dispose}, {"SGDisposeDeviceList", Dispose}, {"QTSDisposePresentation", Dispose},
    {"QTSDisposeStream", Dispose},
    {"FindNextComponent", FindNextComponent}, {"FindCodec", FindCodec}, {"GetComponentInfo", GetComponentInfo},
    {"GetCodecNameList", GetCodecNameList}, {"QTNewGWorld", QTNewGWorld}, {"GetGWorldPixMap", GetGWorldPixMap},
    {"GetPortBounds", GetPortBounds}, {"GetSpriteProperty", SpriteProperty}, {"SetSpriteProperty", SpriteProperty},
    {"ConvertTimeScale", ConvertTimeScale}, {"AddTime", AddTime}, {"SubtractTime", AddTime},
    {"CurveAddAtomToVectorStream", CurveAddAtomToVectorStream},
    {"CurveGetAtomDataFromVectorStream", CurveGetAtomDataFromVectorStream},
    {"GetQuickTimePreference", QuickTimePreference}, {"SetQuickTimePreference", QuickTimePreference},
    {"SCGetInfo", SCInfo}, {"SCSetInfo", SCInfo}, {"SCCompressSequenceFrame", SCCompressSequenceFrame},
    {"TCFrameNumberToTimeCode", TCFrameNumberToTimeCode}, {"TCTimeCodeToFrameNumber", TCTimeCodeToFrameNumber},
    {"TCTimeCodeToString", TCTimeCodeToString}, {"TCSetTimeCodeFlags", TCKept}, {"TCGetTimeCodeFlags", TCKept},
    {"TCSetDisplayOptions", TCKept}, {"TCGetDisplayOptions", TCKept}, {"TCSetSourceRef", TCKept}, {"TCGetSourceRef", TCKept},
    {"SetupSndHeader", SetupSndHeader}, {"GetSoundHeaderOffset", GetSoundHeaderOffset}, {"ParseSndHeader", ParseSndHeader},
    {"SetupAIFFHeader", SetupAIFFHeader}, {"ParseAIFFHeader", ParseAIFFHeader},
    {"MusicGetKnob", MusicSetting}, {"MusicSetKnob", MusicSetting}, {"MusicGetMasterTune", MusicSetting},
    {"MusicSetMasterTune", MusicSetting}, {"MusicGetPartName", MusicSetting}, {"MusicSetPartName", MusicSetting},
    {"NARegisterMusicDevice", NARegisterMusicDevice}, {"NAGetRegisteredMusicDevice", NAGetRegisteredMusicDevice},
    {"NAUnregisterMusicDevice", NAUnregisterMusicDevice},
    /* calls that hand back a new object without a creator's name: a part's atomic instrument, a
       MIDI port list, a channel's device list, a sound channel and a sound input device (which the
       session disposes) */
    {"MusicGetPartAtomicInstrument", Create}, {"NAGetMIDIPorts", Create}, {"SGGetChannelDeviceList", Create},
    {"SndNewChannel", Create}, {"SPBOpenDevice", Create},
    {"GetDataHandler", GetDataHandler}, {"OpenMovieFile", OpenFileRef}, {"FSpOpenDF", OpenFileRef}, {"NativePathNameToFSSpec", NativePathNameToFSSpec},
    {"FSSpecToNativePathName", FSSpecToNativePathName}, {"QTNewAlias", NewAlias}, {"NewAlias", NewAlias},
    {"ResolveAlias", ResolveAlias},
    {"GetMovieUserData", GetUserDataOf}, {"GetTrackUserData", GetUserDataOf}, {"GetMediaUserData", GetUserDataOf},
    {"AddUserData", AddUserData}, {"AddUserDataText", AddUserData}, {"GetUserData", GetUserData},
    {"GetUserDataText", GetUserData}, {"CountUserDataType", CountUserDataType}, {"CopyUserData", CopyUserData},
    {"SGNewChannel", SGNewChannel}, {"SGSetChannelVolume", SGChannelValue}, {"SGGetChannelVolume", SGChannelValue},
    {"SGSetChannelUsage", SGChannelValue}, {"SGGetChannelUsage", SGChannelValue}, {"SGSetChannelPlayFlags", SGChannelValue},
    {"SGGetChannelPlayFlags", SGChannelValue}, {"SGChannelSetDataSourceName", SGChannelDataSourceName},
    {"SGChannelGetDataSourceName", SGChannelDataSourceName},
    {NULL, NULL}
};

static int endsWith(const char *n, const char *suffix) {
    size_t a = strlen(n), b = strlen(suffix);
    return a > b && strcmp(n + a - b, suffix) == 0;
}

/* the primitives: get<Type>From<Place> and set<Type>In<Place>, Type one of Byte Short Int Long Float */
typedef struct { const char *prefix, *suffix; Impl impl; } Form;
static const Form forms[] = {
    {"get", "FromArray", getFromArray}, {"set", "InArray", setInArray},
    {"get", "FromPointer", getFromPointer}, {"set", "InPointer", setInPointer},
    {"get", "FromHandle", getFromHandle}, {"set", "InHandle", setInHandle},
    {NULL, NULL, NULL}
};

static Impl implFor(const char *n) {
    for (int i = 0; known[i].name; i++) if (strcmp(n, known[i].name) == 0) return known[i].impl;
    static const char *types[] = {"Byte", "Short", "Int", "Long", "Float", NULL};
    for (int f = 0; forms[f].prefix; f++) {
        if (strncmp(n, forms[f].prefix, 3) != 0 || !endsWith(n, forms[f].suffix)) continue;
        for (int t = 0; types[t]; t++)
            if (strlen(n) == 3 + strlen(types[t]) + strlen(forms[f].suffix) && strncmp(n + 3, types[t], strlen(types[t])) == 0)
                return forms[f].impl;
    }
    return Plain;
}

/* ------------------------------------------------------------------ trampolines */

#define INT_SLOTS 24
#define MAX_INT_ENTRIES 4000
#define MAX_FP_ENTRIES 200

static Entry intEntries[MAX_INT_ENTRIES], fpEntries[MAX_FP_ENTRIES];
static int intUsed, fpUsed;

static Value dispatch(JNIEnv *env, Entry *e, intptr_t *iv, double *dv) {
    Value a[MAX_ARGS];
    for (int i = 0; i < e->nargs; i++) {
        int w = e->where[i];
        char k = e->kind[i];
        memset(&a[i], 0, sizeof a[i]);
        if (w >= 0) {
            intptr_t raw = iv[w];
            if (k == 'F') memcpy(&a[i].f, &raw, 4);
            else if (k == 'D') memcpy(&a[i].d, &raw, 8);
            else if (k == 'J') a[i].j = (jlong) raw;
            else if (k == 'L' || k == '[') a[i].o = (jobject) raw;
            else if (k == 'Z') a[i].i = (jboolean) raw;
            else if (k == 'B') a[i].i = (jbyte) raw;
            else if (k == 'C') a[i].i = (jchar) raw;
            else if (k == 'S') a[i].i = (jshort) raw;
            else a[i].i = (jint) raw;
        } else {
            double d = dv[-1 - w];
            if (k == 'F') memcpy(&a[i].f, &d, 4); else a[i].d = d;
        }
    }
    return e->impl(env, e, a);
}

static intptr_t intResult(Entry *e, Value v) {
    switch (e->ret) {
    case 'V': return 0;
    case 'Z': return (jboolean) v.i;
    case 'B': return (jbyte) v.i;
    case 'C': return (jchar) v.i;
    case 'S': return (jshort) v.i;
    case 'I': return (jint) v.i;
    case 'J': return (intptr_t) v.j;
    default: return (intptr_t) v.o;
    }
}

static double fpResult(Entry *e, Value v) {
    if (e->ret == 'D') return v.d;
    union { double d; float f; } r;
    r.d = 0;
    r.f = v.f;
    return r.d;
}

#define W intptr_t
#define PARAMS JNIEnv *env, jobject self, \
    W a0, W a1, W a2, W a3, W a4, W a5, W a6, W a7, W a8, W a9, W a10, W a11, \
    W a12, W a13, W a14, W a15, W a16, W a17, W a18, W a19, W a20, W a21, W a22, W a23, \
    double d0, double d1, double d2, double d3, double d4, double d5, double d6, double d7
#define COLLECT \
    W iv[INT_SLOTS] = {a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20, a21, a22, a23}; \
    double dv[FP_REGS] = {d0, d1, d2, d3, d4, d5, d6, d7}

#define TI(n) static W ti##n(PARAMS) { COLLECT; Entry *e = &intEntries[1##n - 10000]; return intResult(e, dispatch(env, e, iv, dv)); }
#define TD(n) static double td##n(PARAMS) { COLLECT; Entry *e = &fpEntries[1##n - 1000]; return fpResult(e, dispatch(env, e, iv, dv)); }
#define NI(n) (void *) ti##n,
#define ND(n) (void *) td##n,

#define X10(M, n) M(n##0) M(n##1) M(n##2) M(n##3) M(n##4) M(n##5) M(n##6) M(n##7) M(n##8) M(n##9)
#define X100(M, n) X10(M, n##0) X10(M, n##1) X10(M, n##2) X10(M, n##3) X10(M, n##4) \
    X10(M, n##5) X10(M, n##6) X10(M, n##7) X10(M, n##8) X10(M, n##9)
#define X1000(M, n) X100(M, n##0) X100(M, n##1) X100(M, n##2) X100(M, n##3) X100(M, n##4) \
    X100(M, n##5) X100(M, n##6) X100(M, n##7) X100(M, n##8) X100(M, n##9)
#define INT_SET(M) X1000(M, 0) X1000(M, 1) X1000(M, 2) X1000(M, 3)
#define FP_SET(M) X100(M, 0) X100(M, 1)

INT_SET(TI)
FP_SET(TD)
static void *intTrampolines[] = { INT_SET(NI) };
static void *fpTrampolines[] = { FP_SET(ND) };

/* ------------------------------------------------------------------ registration */

static int parse(Entry *e, const char *desc) {
    const char *p = desc + 1;
    int gi = 0, fi = 0, stack = 0;
    e->nargs = 0;
    while (*p && *p != ')') {
        if (e->nargs == MAX_ARGS) return 0;
        int i = e->nargs++;
        char k = *p;
        e->kind[i] = k;
        e->elem[i] = 0;
        if (k == '[') {
            while (*p == '[') p++;
            e->elem[i] = p[-2] == '[' ? 'L' : *p;
            if (*p == 'L') p = strchr(p, ';');
        } else if (k == 'L') {
            p = strchr(p, ';');
        }
        p++;
        if (k == 'F' || k == 'D') e->where[i] = fi < FP_REGS ? -1 - fi++ : INT_REGS + stack++;
        else e->where[i] = gi < INT_REGS ? gi++ : INT_REGS + stack++;
        if (e->where[i] >= INT_SLOTS) return 0;
    }
    e->ret = p[1];
    return *p == ')';
}

JNIEXPORT void JNICALL Java_quicktime_jdirect_QTNative_registerNatives(JNIEnv *env, jclass qtNative, jclass target,
                                                                     jobjectArray names, jobjectArray descs) {
    jsize n = (*env)->GetArrayLength(env, names);
    JNINativeMethod *methods = calloc(n > 0 ? n : 1, sizeof *methods);
    for (jsize i = 0; i < n; i++) {
        jstring jn = (*env)->GetObjectArrayElement(env, names, i);
        jstring jd = (*env)->GetObjectArrayElement(env, descs, i);
        const char *cn = (*env)->GetStringUTFChars(env, jn, NULL);
        const char *cd = (*env)->GetStringUTFChars(env, jd, NULL);
        int fp = strchr(cd, ')')[1] == 'F' || strchr(cd, ')')[1] == 'D';
        Entry *e = NULL;
        void *fn = NULL;
        if (fp && fpUsed < MAX_FP_ENTRIES) { e = &fpEntries[fpUsed]; fn = fpTrampolines[fpUsed++]; }
        else if (!fp && intUsed < MAX_INT_ENTRIES) { e = &intEntries[intUsed]; fn = intTrampolines[intUsed++]; }
        if (!e || !parse(e, cd)) {
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError"), cn);
            free(methods);
            return;
        }
        e->name = strdup(cn);
        e->impl = implFor(cn);
        methods[i].name = (char *) e->name;
        methods[i].signature = strdup(cd);
        methods[i].fnPtr = fn;
        (*env)->ReleaseStringUTFChars(env, jn, cn);
        (*env)->ReleaseStringUTFChars(env, jd, cd);
    }
    if (n > 0) (*env)->RegisterNatives(env, target, methods, n);
    free(methods);
}
