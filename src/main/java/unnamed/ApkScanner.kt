/*
 * Bundles many unrelated jobs behind one class, and the constructor decides which job an instance
 * does. The jobs include walking a Storage Access Framework tree and APK archives for native .so
 * libraries, reading and caching those libraries, rewriting and signing an APK's ZIP layout, a
 * hash-chain key scheme over digests, printing a class as text with .class, .super and .implements
 * directives, collecting annotation arguments, moving queued calls onto a thread pool, and
 * per-dimension animation and fling helpers. The five fields are the only shared state, and each
 * method casts the slots its role's constructor filled, so methods from another role must not be
 * called on that instance. Scanning runs from scanWorkDirectory or readWorkFile into the recursive
 * walkDirectory, then to readDocument or readLibrary for the bytes; sign runs into signApk, which
 * calls outputDeflatedEntry and fulfillInspectRequest.
 */
package unnamed

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Typeface
import android.net.Uri
import android.provider.DocumentsContract
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.Socket
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipInputStream

/**
 * Object that plays one of several unrelated roles; [kind] tells which one an instance has,
 * and the four untyped slots hold that role's state.
 */
class ApkScanner : d43, ds, b43, c43, zc5, xi0, t86 {
    /**
     * Every constructor sets this. b() branches on 1 and 5 and toString on 8 and 19; every other
     * method assumes the slots were filled by the constructor for its own role and fails at its
     * first cast otherwise.
     */
    @JvmField var kind: Int = 0
    /**
     * In the document-tree scanner built from a Context and a tree Uri, resolver holds the
     * ContentResolver, cache the scan-cache SQLite helper, state the tree Uri as a string and
     * source the tree Uri itself. Other roles put unrelated objects in these slots, as each
     * constructor shows.
     */
    @JvmField var resolver: Any? = null
    @JvmField var cache: Any? = null
    @JvmField var state: Any? = null
    @JvmField var source: Any? = null

    /**
     * Builds a lookup over metadata entries read from the table in list. resolver receives each
     * entry's field-4 int as chars, and cache becomes a wl3 root into which every entry is
     * inserted over its codepoint vector.
     */
    constructor(typeface: Typeface, list: vl3) {
        kind = 14
        state = typeface
        source = list
        cache = wl3(1024)
        // A vector field is read in three steps. A zero offset means the field is absent and gives
        // length 0. Otherwise the int at offset plus list.u is a relative jump from that position
        // to the vector, and the vector's first int is its element count.
        val offset = list.a(6)
        val length: Int
        if (offset != 0) {
            val position = offset + list.u
            val vectorStart = (list.x as ByteBuffer).getInt(position) + position
            length = (list.x as ByteBuffer).getInt(vectorStart)
        } else {
            length = 0
        }
        // Each entry gets two chars because Character.toChars writes a surrogate pair for a
        // codepoint above U+FFFF. Entry 3, for example, owns slots 6 and 7, and a codepoint that
        // needs only one char leaves the second slot as char zero.
        resolver = CharArray(length * 2)
        val offset1 = list.a(6)
        val count: Int
        if (offset1 != 0) {
            val position = offset1 + list.u
            val vectorStart = (list.x as ByteBuffer).getInt(position) + position
            count = (list.x as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = k16(this, index)
            val item = metadata.b()
            val idOffset = item.a(4)
            // An absent field 4 writes codepoint 0 into the entry's pair.
            Character.toChars(if (idOffset != 0) (item.x as ByteBuffer).getInt(idOffset + item.u) else 0, resolver as CharArray, index * 2)
            val item1 = metadata.b()
            val codepointsOffset = item1.a(16)
            val codepointsLength: Int
            if (codepointsOffset != 0) {
                val position = codepointsOffset + item1.u
                val vectorStart = (item1.x as ByteBuffer).getInt(position) + position
                codepointsLength = (item1.x as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // Each entry must carry at least one codepoint in its field-16 vector. An empty or
            // absent vector is rejected before insertion, so wl3.a never receives an end index of
            // -1.
            if (!(codepointsLength > 0)) {
                Failures.illegalArgument("invalid metadata codepoint length")
                throw NullPointerException()
            }
            val root = cache as wl3
            val item2 = metadata.b()
            val codepointsOffset2 = item2.a(16)
            val codepointsLength2: Int
            if (codepointsOffset2 != 0) {
                val position = codepointsOffset2 + item2.u
                val vectorStart = (item2.x as ByteBuffer).getInt(position) + position
                codepointsLength2 = (item2.x as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength2 = 0
            }
            // Inserts the entry over codepoint indices 0 to length minus 1; a vector of three
            // codepoints gives a(metadata, 0, 2).
            root.a(metadata, 0, codepointsLength2 - 1)
        }
    }

    /**
     * Asks source's I0() parent first and asks the zt3 in resolver only when there is no parent.
     * The one found handles the post-fling through J0, and its result's a is wrapped in v86; when
     * neither exists the result is 0.
     */
    suspend fun dispatchPostFling(consumed: Long, available: Long): v86 {
        var velocity = 0L
        val parent = (source as zt3?)?.I0()
        if (parent == null) {
            val connection = resolver as zt3?
            if (connection != null) {
                velocity = connection.J0(consumed, available).a
            }
        } else {
            val current = (source as zt3?)?.I0()
            if (current != null) {
                velocity = current.J0(consumed, available).a
            }
        }
        return v86(velocity)
    }

    /**
     * Unlike dispatchPostFling, only the I0() parent of source is consulted; without a parent the
     * pre-fling consumes 0.
     */
    suspend fun dispatchPreFling(available: Long): v86 {
        val parent = (source as zt3?)?.I0()
        val velocity: Long
        if (parent == null) {
            velocity = 0L
        } else {
            velocity = parent.L0(available).a
        }
        return v86(velocity)
    }

    /**
     * Turns the tree Uri in source into the Uri of the tree's root document. writeToWorkDirectory
     * uses that document as the parent for new files.
     */
    fun workDirectoryDocument(): Uri {
        val tree = source as Uri
        val treeDocumentId = runCatching { DocumentsContract.getTreeDocumentId(tree) }
        val error = treeDocumentId.exceptionOrNull()
        // Any failure from getTreeDocumentId becomes an IllegalStateException carrying the tree
        // Uri and the original message, so getOrThrow below runs only on success.
        if (error != null) {
            val message = error.message
            throw IllegalStateException("Invalid work directory tree URI: $tree ($message)")
        }
        return DocumentsContract.buildDocumentUriUsingTree(tree, treeDocumentId.getOrThrow())
    }

    /**
     * Creates the pool lazily on the first call and keeps it in source. The method is synchronized
     * on this instance, so concurrent first calls cannot build two pools.
     */
    @Synchronized
    fun executorService(): ExecutorService {
        if ((source as ThreadPoolExecutor?) == null) {
            val unit = TimeUnit.SECONDS
            val queue = SynchronousQueue<Runnable>()
            val name = sg6.b + " Dispatcher"
            val threadFactory = rg6(name, false)
            // The pool has no core threads, no thread ceiling, a 60-second idle timeout and a
            // SynchronousQueue that holds no tasks. Each submission is therefore handed to an idle
            // thread or starts a new one, and idle threads end after a minute.
            source = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, unit, queue, threadFactory)
        }
        return source as ThreadPoolExecutor
    }

    /**
     * Looks at the running deque in cache before the ready deque in resolver, and returns null
     * when both are empty.
     */
    fun findCall(host: String): bi4? {
        val running = (cache as ArrayDeque<*>).iterator()
        if (running.hasNext()) {
            running.next() as bi4
            throw NullPointerException()
        }
        val ready = (resolver as ArrayDeque<*>).iterator()
        if (ready.hasNext()) {
            ready.next() as bi4
            throw NullPointerException()
        }
        return null
    }

    /**
     * Looks the class up through the lf3 in state, using an lv3 key that pairs classId with
     * typeArguments.
     */
    fun findClass(classId: nj0, typeArguments: List<*>): ho3 {
        return (state as lf3).v(lv3(classId, typeArguments)) as ho3
    }

    /**
     * Wraps the mf2 behind writer.u in cp0 and returns a new hv over it. writeTo sends a duplicate
     * field or method through this writer, right after a duplicate marker line, instead of through
     * the plain output.
     */
    fun commentingWriter(writer: hv): hv {
        val commenting = cp0(writer.u as mf2)
        return hv(commenting)
    }

    /**
     * Returns the scope that the d12 in cache currently holds. When no scope is attached, the
     * failure helper reports the message, and null is returned if the helper does not throw.
     */
    fun nestedScope(): gx0? {
        val scope = (cache as d12).c() as gx0?
        if (scope != null) {
            return scope
        }
        Failures.illegalState("in order to access nested coroutine scope you need to attach dispatcher to the `Modifier.nestedScroll` first.")
        return null
    }

    /**
     * Derives one chain end per chain index. For index i, the secret seed in cache is hashed with
     * the value from d66.j(32, i), and that start value is run through chain for params.c minus 1
     * steps at an address whose f field is i. All params.d results go into an e15 together with
     * params.
     */
    fun computePublicKey(address: mw3): e15? {
        var current = address
        val params = source as g32
        val chains = arrayOfNulls<ByteArray>(params.d)
        var i = 0
        while (true) {
            val length = params.d
            if (i >= length) {
                return e15(params, chains)
            }
            val builder = f63(1)
            // Each iteration copies fields a, b, e, g and d from the previous address and sets
            // only f to the new index. Index 2's address therefore differs from index 1's only in
            // f.
            builder.c = current.a
            builder.b = current.b
            builder.e = current.e
            builder.f = i
            builder.g = current.g
            builder.d = current.d
            current = mw3(builder)
            if (i < 0 || i >= length) {
                break
            }
            chains[i] = chain((resolver as pf1).e(cache as ByteArray, d66.j(32, i)), params.c - 1, current)
            i++
        }
        Failures.illegalArgument("index out of bounds")
        return null
    }

    /**
     * Reads the packed int behind the hr3 in source for thisRef and lets the vw1 in resolver turn
     * it into an mn2. That mn2's a() is the index into the entries list. setValue writes the same
     * packed int.
     */
    fun getValue(property: v03, thisRef: Any?): Enum<*> {
        val entries = cache as cp1
        val index = ((resolver as vw1).e(((source as hr3).get(thisRef) as Number).toInt()) as mn2).a()
        return (entries as dp1).get(index) as Enum<*>
    }

    /**
     * Computes each dimension's fling velocity after playTimeNanos. spec.v.a(velocity) gives a
     * motion whose c is its duration, in the same millisecond units as playTimeMillis, and ac.a
     * maps the elapsed fraction. The velocity is sign(motion.a) times that mapped value times
     * motion.b, divided by the duration and scaled by 1000.
     */
    fun decayVelocity(playTimeNanos: Long, initialValue: dh, initialVelocity: dh): dh {
        // The result vector is allocated once from initialValue and then reused, so every call
        // returns the same dh object. j shares this cache slot, and callers that keep a result
        // must copy it before the next call.
        if ((cache as dh?) == null) {
            cache = initialValue.c()
        }
        val size = (cache as dh).b()
        var i = 0
        while (i < size) {
            val spec = source as e15
            val velocity = initialVelocity.a(i)
            // Example: 250,000,000 ns becomes 250 ms. With a 500 ms duration, the fraction passed
            // to ac.a is 0.5; a duration of zero passes 1.0 instead.
            val playTimeMillis = playTimeNanos / 1000000L
            val motion = (spec.v as en).a(velocity)
            val duration = motion.c
            val fraction = ac.a(if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f).b
            (cache as dh).e(Math.signum(motion.a) * fraction * motion.b / duration * 1000.0f, i)
            i++
        }
        return cache as dh
    }

    /**
     * Returns the model stored under key when modelClass.K accepts it. Otherwise it creates a
     * model with the factory in resolver, stores it and returns it. The whole lookup runs under
     * the fz4 lock in state, so two callers asking for one key get the same model.
     */
    fun get(modelClass: zy2, key: String): ea6 {
        synchronized(state as fz4) {
            val existing = (source as th3).a.get(key) as ea6?
            if (modelClass.K(existing)) {
                // For an existing model whose factory is a uw4 with a lifecycle, m63.j runs with
                // the factory's y_2 and that lifecycle before the model is returned.
                val factory = resolver as ha6
                if (factory is uw4) {
                    val lifecycle = factory.x
                    if (lifecycle != null) {
                        m63.j(existing as ea6, factory.y_2, lifecycle)
                    }
                }
                return existing as ea6
            }
            // Creation extras start from the xx0 in cache and gain the key under j61.J, so the
            // factory can see which key it is creating for.
            val extras = kq3(cache as xx0)
            extras.a.put(j61.J, key)
            val factory = resolver as ha6
            // A factory that does not implement the two-argument e throws AbstractMethodError at
            // run time. The code then tries d with the class from bl4.z and the extras, and
            // finally the single-argument b. A factory that implements any one of the three
            // overloads therefore works.
            val model = try {
                factory.e(modelClass, extras)
            } catch (e: AbstractMethodError) {
                try {
                    factory.d(bl4.z(modelClass), extras)
                } catch (e1: AbstractMethodError) {
                    factory.b(bl4.z(modelClass))
                }
            }
            // A model already stored under the key, one that K rejected, is replaced, and its a()
            // is called only after the new model is in place.
            val previous = (source as th3).a.put(key, model) as ea6?
            previous?.a()
            return model
        }
    }

    /**
     * Hashes seed with the pf1 in resolver, using an address that keeps only fields a, b and e of
     * the given one and leaves the other builder fields at their defaults.
     */
    fun keyedHash(seed: ByteArray, address: mw3): ByteArray {
        val builder = f63(1)
        builder.c = address.a
        builder.b = address.b
        builder.e = address.e
        val keyAddress = mw3(builder)
        return (resolver as pf1).e(seed, keyAddress.a())
    }

    /**
     * Both seeds must be exactly the digest size given by params. On success the secret seed goes
     * to cache for computePublicKey and the public seed to state for chain. On a size mismatch or
     * a null public seed the failure helper is called and neither slot changes.
     */
    fun importKeys(secretKeySeed: ByteArray, publicSeed: ByteArray?) {
        val length = secretKeySeed.size
        val digestSize = (source as g32).b
        if (length == digestSize) {
            if (publicSeed != null) {
                if (publicSeed.size == digestSize) {
                    cache = secretKeySeed
                    state = publicSeed
                    return
                }
                Failures.illegalArgument("size of publicSeed needs to be equal to size of digest")
                return
            }
            NullFailures.nullPointer("publicSeed == null")
            return
        }
        Failures.illegalArgument("size of secretKeySeed needs to be equal to size of digest")
    }

    /**
     * Walks a linked list through source. It returns true when this node's l4 in resolver equals
     * other or when any later node matches, and false only after the last node fails. Example:
     * with nodes holding x then y, matches(y) fails on x and succeeds on the next node.
     */
    fun matches(other: l4): Boolean {
        if ((resolver as l4) != other) {
            val next = source as ApkScanner?
            if (if (next != null) !next.matches(other) else true) {
                return false
            }
        }
        return true
    }

    /**
     * Lists every native library stored in the APK without extracting it. The archive is streamed
     * entry by entry, and each path of the form lib/<abi>/<name>.so becomes a ScannedLibrary tied
     * to apkUri, apkName and the given modified time. A null stream from the resolver becomes
     * IllegalArgumentException.
     */
    @Throws(IOException::class)
    fun scanApk(apkName: String, apkUri: Uri, modified: Long): ArrayList<ScannedLibrary> {
        val libraries = ArrayList<ScannedLibrary>()
        (resolver as ContentResolver).openInputStream(apkUri).use { stream ->
            if (stream == null) {
                throw IllegalArgumentException("Cannot open $apkUri")
            }
            ZipInputStream(stream).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (!entry.isDirectory) {
                        val name = entry.name
                        // The pattern allows exactly one directory below lib and no deeper
                        // nesting. lib/arm64-v8a/libx.so matches, while lib/a/b/libx.so and
                        // lib/libx.so do not.
                        val pattern = Pattern.compile("^lib/[^/]+/[^/]+\\.so$")
                        if (pattern.matcher(name).matches()) {
                            // Element 1 of ti5.e1's result on '/' is taken as the ABI. For
                            // lib/arm64-v8a/libx.so in app.apk the id is
                            // apk:app.apk!lib/arm64-v8a/libx.so.
                            val abi = ti5.e1(entry.name, charArrayOf('/')).get(1) as String
                            val id = "apk:" + apkName + "!" + entry.name
                            val entryName = entry.name
                            val fileName = ti5.m1('/', entryName, entryName)
                            // ZipEntry.size is -1 when unknown, and that case is recorded as 0.
                            val size = entry.size.takeIf { it >= 0L } ?: 0L
                            libraries.add(ScannedLibrary(id, "apk", fileName, size, modified, apkUri, apkName, entry.name, abi))
                        }
                    }
                    // closeEntry skips any unread data so that nextEntry starts at the following
                    // header.
                    zip.closeEntry()
                }
            }
        }
        return libraries
    }

    /**
     * Walks the whole tree from source with a LibraryCollector that appends to found.
     * walkDirectory already absorbs failures in subdirectories, so this catch sees failures at the
     * root. Such a failure is logged as a warning, and whatever was collected is still returned,
     * ordered through an0.L0 with LibraryComparator(21).
     */
    fun scanWorkDirectory(options: ScanOptions): List<*> {
        val found = ArrayList<Any?>()
        val outcome = runCatching {
            walkDirectory(source as Uri, "", 0, options, LibraryCollector(found, options, this))
        }
        val error = outcome.exceptionOrNull()
        if (error != null) {
            AppLog.log("W", "Failed to scan work directory: " + error.message)
        }
        return an0.L0(found, LibraryComparator(21))
    }

    /**
     * Stores one library's ELF summary in source_summaries, together with the tree string from
     * state and the library's path, size and modified time. Booleans are written as 1 or 0 because
     * SQLite has no boolean column type.
     */
    fun cacheSummary(library: ScannedLibrary, summary: ElfSummary) {
        val helper: SQLiteOpenHelper = cache as ScanCacheDatabase
        val treeUri = state as String
        val path = library.path
        val size = library.size
        val modified = library.modified
        val database: SQLiteDatabase = helper.writableDatabase
        val values = ContentValues()
        values.put("tree_uri", treeUri)
        values.put("path", path)
        values.put("size", size)
        values.put("modified", modified)
        values.put("architecture", summary.architecture)
        values.put("bits", summary.bits)
        values.put("endian", summary.endian)
        values.put("has_debug", if (summary.hasDebug) 1 else 0)
        values.put("stripped", if (summary.stripped) 1 else 0)
        database.insertWithOnConflict("source_summaries", null, values, 5)
    }

    /**
     * Reads the document fully into memory in 64 KiB chunks. The running total is checked before
     * each chunk is kept, so a document of exactly maxBytes is accepted and a larger one fails
     * with InputTooLargeException after buffering at most maxBytes. A null stream from the
     * resolver becomes IllegalArgumentException.
     */
    @Throws(IOException::class)
    fun readDocument(uri: Uri, maxBytes: Long): ByteArray {
        return (resolver as ContentResolver).openInputStream(uri).use { stream ->
            if (stream == null) {
                throw IllegalArgumentException("Cannot open $uri")
            }
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(65536)
            var total = 0L
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) {
                    break
                }
                total += read.toLong()
                if (total > maxBytes) {
                    throw InputTooLargeException("Input exceeds $maxBytes byte limit")
                }
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        }
    }

    /**
     * Finds a file by name anywhere in the tree. FileNameLookup records its hit in match.u during
     * a full walk, and the hit is then read with a limit of 536,870,912 bytes (512 MiB). No hit
     * throws IllegalStateException.
     */
    @Throws(IOException::class)
    fun readWorkFile(name: String): ByteArray {
        val match = kj4()
        walkDirectory(source as Uri, "", 0, ScanOptions(true, true, 32, 536870912L), FileNameLookup(name, match, 0))
        val uri = match.u as Uri? ?: throw IllegalStateException("File not found in work directory: $name")
        return readDocument(uri, 536870912L)
    }

    /**
     * APK libraries are re-read from their archive by entryName. Other origins are read whole from
     * their own uri with no size limit. A missing uri or entry name goes to the failure helper.
     */
    @Throws(IOException::class)
    fun readLibrary(library: ScannedLibrary): ByteArray? {
        val uri = library.uri
        if (library.origin == "apk") {
            // Heap budget: an eighth of the maximum heap, kept between 8 MiB and 64 MiB.
            val budget = w10.l(Runtime.getRuntime().maxMemory() / 8L, 8388608L, 67108864L)
            var readTotal = 0L
            // A known size allows that size plus one byte, and an unknown or zero size falls back
            // to the heap budget. Example: a 256 MiB heap gives a 32 MiB budget, and a
            // 10,000,000-byte library then gets a limit of 10,000,001.
            val expected = library.size.takeIf { it > 0L }?.let { it + 1L } ?: budget
            if (uri != null) {
                val entryName = library.entryName
                if (entryName != null) {
                    val limit = Math.min(expected, budget)
                    (resolver as ContentResolver).openInputStream(uri).use { stream ->
                        if (stream == null) {
                            throw IllegalArgumentException("Cannot open $uri")
                        }
                        ZipInputStream(stream).use { zip ->
                            while (true) {
                                val entry = zip.nextEntry ?: break
                                if (!entry.isDirectory && entry.name == entryName) {
                                    // The declared entry size is checked first, so an oversized
                                    // entry fails before any bytes are copied. A size of -1
                                    // (unknown) passes this check and is caught by the running
                                    // total below.
                                    if (entry.size > limit) {
                                        throw InputTooLargeException("APK entry exceeds $limit byte heap budget")
                                    }
                                    val output = ByteArrayOutputStream(32768)
                                    val buffer = ByteArray(65536)
                                    while (true) {
                                        val read = zip.read(buffer)
                                        if (read < 0) {
                                            break
                                        }
                                        readTotal += read.toLong()
                                        if (readTotal > limit) {
                                            throw InputTooLargeException("APK entry exceeds $limit byte limit")
                                        }
                                        output.write(buffer, 0, read)
                                    }
                                    // Returning from inside both use blocks closes the ZIP and the
                                    // underlying stream. Reaching the end of the archive without a
                                    // matching name throws IllegalStateException.
                                    return output.toByteArray()
                                }
                                zip.closeEntry()
                            }
                        }
                    }
                    throw IllegalStateException("Entry not found: $entryName")
                }
                Failures.illegalState("Missing APK entry")
                return null
            }
            Failures.illegalState("Missing APK document uri")
            return null
        }
        if (uri != null) {
            return readDocument(uri, Long.MAX_VALUE)
        }
        Failures.illegalState("Missing document uri")
        return null
    }

    /**
     * Writes value into one bit field of the packed int. The sw1 at value.ordinal gives width b,
     * shift a and code c; the old bits are cleared and c is shifted in. Example: width 2, shift 3,
     * code 1 and current 31 give mask 0b11000, cleared value 7 and result 15.
     */
    fun setValue(thisRef: u23, property: v03, value: Enum<*>) {
        val flags = source as hr3
        val field = (state as ArrayList<*>).get(value.ordinal) as sw1
        val current = (flags.get(thisRef) as Number).toInt()
        val mask = (1 shl field.b) - 1
        val shift = field.a
        // Addition acts as a bitwise or here because the target bits were just cleared, provided c
        // fits in b bits.
        flags.E(thisRef, (current and (mask shl shift).inv()) + (field.c shl shift))
    }

    /**
     * Signs the APK file held in cache into the file held in state, reading the input through a
     * channel view and writing through t41.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class, gk::class)
    fun sign() {
        val outputFile = state as File
        val inputFile = cache as File
        RandomAccessFile(inputFile, "r").use { input ->
            val channel: FileChannel = input.channel
            val inputSource = gu1(channel)
            // The output is truncated to zero length first, so bytes from a longer earlier file
            // cannot remain after the new archive ends.
            RandomAccessFile(outputFile, "rw").use { output ->
                output.setLength(0L)
                val sink = t41(output)
                val outputChannel: FileChannel = output.channel
                // A second gu1 over the output channel is handed to signApk, which passes it to
                // the engine along with the rebuilt central directory and end record.
                signApk(inputSource, sink, gu1(outputChannel))
            }
        }
    }

    /**
     * Ends a visit according to the role. Kind 1 files the collected arguments of a method or
     * parameter, kind 5 closes a nested annotation and hands it to its parent, and any other kind
     * ends an array argument.
     */
    override fun b() {
        when (kind) {
            1 -> {
                // An empty list is not stored, so the map holds only keys that actually received
                // annotations.
                val arguments = resolver as ArrayList<*>
                if (!arguments.isEmpty()) {
                    ((cache as lh2).w as HashMap<Any?, Any?>).put(source as nl3, arguments)
                }
                return
            }
            // The nested visitor in resolver is finished first. Then an0.H0 of the argument list,
            // cast to xh and wrapped in ri, is appended to the source list of the parent scanner,
            // where the enclosing array collects its elements.
            5 -> {
                (resolver as az).b()
                ((cache as ApkScanner).source as ArrayList<Any?>).add(ri(an0.H0(state as ArrayList<*>) as xh))
                return
            }
            else -> {
                // When the annotation class declares a parameter with this name, the collected
                // elements are stored under the name as a c16 of that parameter's type.
                val visitor = state as az
                val name = cache as qs3
                val elements = source as ArrayList<*>
                val parameter = x.X(name, visitor.y as ho3)
                if (parameter != null) {
                    val arguments = visitor.x as HashMap<Any?, Any?>
                    val list = p94.x(elements)
                    val type = parameter.type
                    arguments.put(name, c16(list, type))
                } else if ((visitor.w as oq).f(visitor.z as nj0) && name.c() == "value") {
                    // Otherwise, for a class accepted by oq.f, an array named value is unpacked.
                    // Only its ri elements are kept, and each one's xh is added to visitor.A.
                    val annotations = ArrayList<ri>()
                    for (element in elements) {
                        if (element is ri) {
                            annotations.add(element)
                        }
                    }
                    val collection = visitor.A as MutableList<Any?>
                    for (annotation in annotations) {
                        collection.add(annotation.a as xh)
                    }
                }
                return
            }
        }
    }

    /**
     * Copies the input APK to output entry by entry, realigning entry data and dropping entries
     * that the engine's policy excludes. It then adds pinlist.meta and v1 signature files, writes
     * a fresh central directory, an optional APK Signing Block and an updated end record. Signer
     * configs come from source and the minimum SDK from resolver.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class, gk::class)
    fun signApk(input: gu1, output: t41, outputSource: gu1) {
        var signingBlock: d01? = null
        // An input whose end-of-central-directory record cannot be found is rejected as not being
        // a ZIP archive.
        val eocd: rl = try {
            m63.Q(input)
        } catch (fg: fg6) {
            throw gk("Malformed APK: not a ZIP archive", fg)
        }
        var blockOffset: Long
        // A bl from tj3.A means the input has no signing block, and blockOffset -1 marks that
        // case.
        try {
            val block = tj3.A(input, eocd)
            blockOffset = block.a
            signingBlock = block.b as d01
        } catch (e: bl) {
            blockOffset = -1L
        }
        // The entries region ends where an existing signing block starts, or else at the central
        // directory offset, so an old signing block is never copied into the output.
        val entriesSource = input.a(0L, if (blockOffset == -1L) eocd.a else blockOffset)
        val cdSize = eocd.b
        // The whole central directory is read into one ByteBuffer, so a size above Int.MAX_VALUE
        // is refused.
        if (cdSize > 2147483647L) {
            throw gk(NumberMessages.withLong(cdSize, "ZIP Central Directory too large: "))
        }
        val cd = input.c(cdSize.toInt(), eocd.a)
        cd.order(ByteOrder.LITTLE_ENDIAN)
        val cdOffset = eocd.a
        val count = eocd.c
        val records = ArrayList<pf0>(count)
        val names = HashSet<String>(count)
        // Parses exactly eocd.c records in sequence. A parse failure names the 1-based record
        // number and its absolute file offset, which is cdOffset plus the buffer position.
        for (i in 0 until count) {
            val position = cd.position()
            val record: pf0 = try {
                pf0.b(cd)
            } catch (fg: fg6) {
                throw gk("Malformed ZIP Central Directory record #" + (i + 1) + " at file offset " + (cdOffset + position), fg)
            }
            val name = record.j
            // Entry names must be unique because later steps key output records by name.
            if (!names.add(name)) {
                throw gk(TextMessages.concat("Multiple ZIP entries with the same name: ", name))
            }
            records.add(record)
        }
        // Bytes left after the declared record count are treated as malformed rather than ignored.
        if (cd.hasRemaining()) {
            throw gk("Unused space at the end of ZIP Central Directory: " + cd.remaining()
                    + " bytes starting at file offset " + (cdOffset + cd.position()))
        }
        var pinsRecord: pf0? = null
        for (record in records) {
            // The first record with this exact path supplies the pin patterns. Without it, no pin
            // list is generated at all.
            if ("assets/com.android.hints.pins.txt" == record.j) {
                pinsRecord = record
                break
            }
        }
        val pinPatterns: List<u72>?
        if (pinsRecord != null) {
            ArrayList<Any?>()
            val pinsData: ByteArray = try {
                se3.b(entriesSource, pinsRecord, (entriesSource as gu1).size())
            } catch (fg: fg6) {
                throw gk("Bad $pinsRecord")
            }
            val patterns = ArrayList<u72>()
            try {
                val text = String(pinsData, Charsets.UTF_8)
                // Each line is one rule once everything from # onward is removed. A single token
                // builds u72 from the pattern alone; three tokens are pattern, start and end; any
                // other count raises AssertionError. Example: lib/.*\.so 0 4096 gives start 0 and
                // length 4096. An empty line yields one empty token.
                for (line in Pattern.compile("\n").split(text)) {
                    val content = line.replaceFirst(Regex("#.*"), "")
                    val parts = Pattern.compile(" ").split(content)
                    if (parts.size == 1) {
                        patterns.add(u72(parts[0]))
                    } else {
                        if (parts.size != 3) {
                            throw AssertionError("bad pin pattern line $content")
                        }
                        // The end value is absolute, so the stored length is end minus start.
                        val start = java.lang.Long.parseLong(parts[1])
                        val end = java.lang.Long.parseLong(parts[2])
                        patterns.add(u72(start, parts[0], end - start))
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                RuntimeFailures.wrapped("UTF-8 must be supported", e)
                return
            }
            pinPatterns = patterns
        } else {
            pinPatterns = null
        }
        // Pinned byte ranges are collected only when the pins file exists.
        val pinRanges: ArrayList<t72>? = if (pinPatterns == null) null else ArrayList()
        val minSdkVersion = resolver as Int
        val signers = source as ArrayList<*>
        // Each xk signer in source becomes an s21 config, built through wk from the signer's name
        // and certificates.
        val signerConfigs = ArrayList<s21>(signers.size)
        for (item in signers) {
            val signer = item as xk
            val signerName = signer.a
            val certificates = signer.b
            val config = wk(signerName, certificates)
            signerConfigs.add(s21(config))
        }
        if (!signerConfigs.isEmpty()) {
            signerConfigs.size
            // Configs are sorted with ConfigComparator(6) and split at the first one whose c is
            // above zero. Configs before it become base configs and the rest targeted configs.
            // When no config has c above zero, all of them stay base and the targeted list is
            // empty.
            val sorted = ArrayList(signerConfigs)
            var baseConfigs: List<s21> = sorted
            sorted.sortWith(ConfigComparator(6))
            var targetedConfigs: List<s21> = ArrayList()
            for (i in 0 until sorted.size) {
                if (sorted[i].c > 0) {
                    targetedConfigs = sorted.subList(i, sorted.size)
                    baseConfigs = sorted.subList(0, i)
                    break
                }
            }
            val targetedIterator = targetedConfigs.iterator()
            var previousSdk = 0
            var lineage: u75? = null
            while (true) {
                val hasNext = targetedIterator.hasNext()
                // targetSdk resets to 28 for each config and becomes minSdk only when minSdk is 33
                // or higher. Configs with c from 28 to 32 therefore all share target 28.
                var targetSdk = 28
                if (!hasNext) {
                    break
                }
                val config = targetedIterator.next()
                val minSdk = config.c
                val certificates = config.b
                // A targeted config below 28 stops signing through the failure helper.
                if (minSdk >= 28) {
                    var configLineage = config.d
                    // A config without its own lineage gets a one-node lineage at SDK 28, built
                    // from its first certificate. Before that, p25.c checks that the certificate's
                    // public key algorithm is accepted, and an InvalidKeyException becomes
                    // IllegalArgumentException.
                    if (configLineage == null) {
                        try {
                            val certificate = certificates[0] as X509Certificate
                            if (!ArrayList<Any?>().isEmpty()) {
                                throw IllegalStateException("SigningCertificateLineage already has its first node")
                            }
                            try {
                                p25.c(certificate.publicKey, false).get(0) as z65
                            } catch (e: InvalidKeyException) {
                                throw IllegalArgumentException("Algorithm associated with first signing certificate invalid on desired platform versions", e)
                            }
                            val extra = ByteArray(0)
                            val nodes = Collections.singletonList(c76(certificate, null, null, extra, 23))
                            configLineage = u75(28, nodes)
                        } catch (e: CertificateEncodingException) {
                            Failures.illegalStateOf("Unable to create a SignerConfig for signer from certificate ",
                                    (certificates[0] as X509Certificate).subjectDN)
                            return
                        } catch (e: NoSuchAlgorithmException) {
                            Failures.illegalStateOf("Unable to create a SignerConfig for signer from certificate ",
                                    (certificates[0] as X509Certificate).subjectDN)
                            return
                        } catch (e: SignatureException) {
                            Failures.illegalStateOf("Unable to create a SignerConfig for signer from certificate ",
                                    (certificates[0] as X509Certificate).subjectDN)
                            return
                        }
                    }
                    if (minSdk >= 33) {
                        targetSdk = minSdk
                    }
                    // Two consecutive targeted configs with the same target are refused. Example:
                    // c values 30 and 31 both map to 28 and the second fails, while 28 and 33
                    // pass. Otherwise lineages are merged with b, and a lineage outside the
                    // others' signing history becomes IllegalStateException.
                    if (targetSdk != previousSdk) {
                        if (lineage == null) {
                            lineage = configLineage
                        } else {
                            try {
                                lineage = lineage.b(configLineage)
                            } catch (e: IllegalArgumentException) {
                                val message = FramedMessages.aroundInt(targetSdk, "The provided lineage targeting SDK ",
                                        " is not in the signing history of the other targeted signing configs")
                                throw IllegalStateException(message, e)
                            }
                        }
                        previousSdk = targetSdk
                        continue
                    }
                    Failures.illegalState(NumberMessages.withInt(targetSdk, "Multiple SignerConfigs were found targeting SDK version "))
                    return
                }
                Failures.illegalState(NumberMessages.withInt(minSdk, "Targeted signing config is not supported prior to SDK version 28; received value "))
                return
            }
            // Without any lineage, at most one base config may remain. Several base certificates
            // with no lineage end at the failure helper below.
            if (lineage != null || baseConfigs.size <= 1) {
                val engine = t21(baseConfigs, targetedConfigs, minSdkVersion, true, lineage)
                if (signingBlock != null) {
                    engine.c()
                    signingBlock.size()
                }
                // Entries are handled in pf0.l order rather than central directory order.
                // inputOffset tracks how much of the input has been consumed, and outputOffset how
                // much has been written.
                val sortedRecords = ArrayList(records)
                Collections.sort(sortedRecords, pf0.l)
                val outputRecords = HashMap<String, pf0>(records.size)
                var inputOffset = 0L
                var lastDate = -1
                var lastTime = -1
                var outputOffset = 0L
                for (record in sortedRecords) {
                    var outRecord = record
                    val name = outRecord.j
                    // Any existing pinlist.meta is dropped because a new one is generated from the
                    // pin patterns after all entries.
                    if ("pinlist.meta" == name) {
                        continue
                    }
                    // A stamp-cert-sha256 entry must still parse, but it is never copied to the
                    // output.
                    if ("stamp-cert-sha256" == name) {
                        try {
                            se3.b(entriesSource, outRecord, (entriesSource as gu1).size())
                            continue
                        } catch (fg: fg6) {
                            throw gk("Bad source stamp entry")
                        }
                    }
                    engine.c()
                    val policy: Int
                    // Names in engine.H get policy 3, names accepted by r66.d policy 2, and all
                    // others policy 1. EnumValues.ordinal of the policy picks bm5 kind 1, 2 or 3
                    // for ordinals 0, 1 and 2. Only META-INF/MANIFEST.MF under kind 3 also gets a
                    // p21 inspector, which the engine keeps in M.
                    if ((engine.H as Set<*>).contains(name)) {
                        policy = 3
                    } else if (r66.d(name)) {
                        policy = 2
                    } else {
                        policy = 1
                    }
                    val policyOrdinal = EnumValues.ordinal(policy)
                    val instructions: bm5
                    if (policyOrdinal != 0) {
                        if (policyOrdinal != 1) {
                            if (policyOrdinal != 2) {
                                Failures.unsupportedValue("Unsupported output policy: " + EnumValues.name(policy))
                                return
                            }
                            if ("META-INF/MANIFEST.MF" == name) {
                                val manifest = p21(name)
                                engine.M = manifest
                                instructions = bm5(3, manifest)
                            } else {
                                instructions = bm5(3, null)
                            }
                        } else {
                            instructions = bm5(2, null)
                        }
                    } else {
                        instructions = bm5(1, null)
                    }
                    // Only an instruction whose kind has ordinal 1 is written to the output.
                    // Ordinals 0 and 2 are consumed from the input but dropped, and any other
                    // ordinal stops signing.
                    val outputOrdinal = EnumValues.ordinal(instructions.v)
                    val outputEntry: Int
                    if (outputOrdinal != 0) {
                        if (outputOrdinal == 1) {
                            outputEntry = 1
                        } else {
                            if (outputOrdinal != 2) {
                                Failures.unsupportedValue("Unknown output policy: " + EnumValues.name(instructions.v))
                                return
                            }
                            outputEntry = 0
                        }
                    } else {
                        outputEntry = 0
                    }
                    // Bytes between the end of the previous record and this record's local header
                    // are copied unchanged, so data not described by the central directory is
                    // kept.
                    val localOffset = outRecord.i
                    if (localOffset > inputOffset) {
                        val gap = localOffset - inputOffset
                        (entriesSource as gu1).d(inputOffset, gap, output)
                        outputOffset += gap
                        inputOffset = localOffset
                    }
                    val recordSource = entriesSource as gu1
                    val localRecord: se3 = try {
                        se3.a(entriesSource, outRecord, recordSource.size(), true, true)
                    } catch (fg: fg6) {
                        throw gk("Malformed ZIP entry: " + outRecord.j, fg)
                    }
                    // localRecord.e is the record's full length in the input, from header through
                    // data.
                    inputOffset += localRecord.e
                    // An inspection request attached to the instruction is fed the entry's data
                    // whether or not the entry is written.
                    val inspectRequest = instructions.w as yk?
                    if (inspectRequest != null) {
                        fulfillInspectRequest(entriesSource, localRecord, inspectRequest)
                    }
                    if (outputEntry != 0) {
                        val date = outRecord.e
                        val time = outRecord.d
                        // Tracks the newest date, then the newest time within that date, among
                        // written entries. Generated entries reuse this timestamp instead of the
                        // current clock.
                        if (lastDate == -1 || date > lastDate || date == lastDate && time > lastTime) {
                            lastDate = date
                            lastTime = time
                        }
                        // The engine may also request the data of a written entry, and that
                        // request is filled from the input record.
                        val outputRequest = engine.m(name)
                        if (outputRequest != null) {
                            fulfillInspectRequest(entriesSource, localRecord, outputRequest)
                        }
                        val recordStart = localRecord.d
                        val dataOffset = localRecord.f
                        // Extra field 0xd935 carries the alignment requested for the entry's data.
                        val alignment: Int = run alignment@{
                            // When localRecord.h is set, the entry is not aligned (alignment 1).
                            // Otherwise an existing alignment field wins, then 16384 for .so files
                            // and 4 for everything else.
                            if (localRecord.h) {
                                return@alignment 1
                            }
                            var extra = localRecord.c
                            if (extra.capacity() > 0) {
                                extra = extra.slice()
                            }
                            if (extra.hasRemaining()) {
                                extra.order(ByteOrder.LITTLE_ENDIAN)
                                // Each extra field is a 2-byte id and a 2-byte size followed by
                                // its data. A size that runs past the buffer ends the scan, and an
                                // alignment field shorter than 2 bytes is ignored.
                                while (extra.remaining() >= 4) {
                                    val headerId = extra.getShort()
                                    val dataSize = extra.getShort().toInt() and 0xffff
                                    if (dataSize > extra.remaining()) {
                                        break
                                    }
                                    if (headerId.toInt() != -9931) {
                                        (extra as Buffer).position(extra.position() + dataSize)
                                        continue
                                    }
                                    if (dataSize < 2) {
                                        break
                                    }
                                    return@alignment extra.getShort().toInt() and 0xffff
                                }
                            }
                            if (localRecord.a.endsWith(".so")) 16384 else 4
                        }
                        val entrySize: vk
                        // To align an entry, its extra block is rebuilt. Other fields are kept,
                        // empty zero-id fields and old alignment fields are removed, and one
                        // alignment field with zero padding is appended so that the data begins on
                        // a multiple of the alignment.
                        if (alignment > 1) {
                            val alignmentLong = alignment.toLong()
                            val inputPadding = recordStart % alignmentLong
                            val outputPadding = outputOffset % alignmentLong
                            val dataOffsetLong = dataOffset.toLong()
                            val dataPadding = (recordStart + dataOffsetLong) % alignmentLong
                            var extra = localRecord.c
                            if (extra.capacity() > 0) {
                                extra = extra.slice()
                            }
                            // Data will start at outputOffset plus the 30-byte fixed header, the
                            // localRecord.b name bytes and the new extra block.
                            val dataStart = outputOffset + (localRecord.b + 30)
                            if (alignment > 1) {
                                val padded = ByteBuffer.allocate(extra.remaining() + 5 + alignment)
                                padded.order(ByteOrder.LITTLE_ENDIAN)
                                while (extra.remaining() >= 4) {
                                    val headerId = extra.getShort()
                                    val dataSize = extra.getShort().toInt() and 0xffff
                                    if (dataSize > extra.remaining()) {
                                        break
                                    }
                                    if (headerId.toInt() == 0 && dataSize == 0 || headerId.toInt() == -9931) {
                                        (extra as Buffer).position(extra.position() + dataSize)
                                    } else {
                                        (extra as Buffer).position(extra.position() - 4)
                                        val limit = extra.limit()
                                        (extra as Buffer).limit(extra.position() + 4 + dataSize)
                                        padded.put(extra)
                                        (extra as Buffer).limit(limit)
                                    }
                                }
                                // The appended field uses 6 bytes of id, size and alignment before
                                // its padding. Example: outputOffset 1001, a 20-byte name and no
                                // other extras put the data at 1051 + 6 = 1057. With alignment 4
                                // the padding is 3, so the data starts at 1060. The outer modulo
                                // turns a padding equal to the alignment into 0.
                                val padding = (alignment - ((dataStart + padded.position() + 6L) % alignmentLong).toInt()) % alignment
                                // -9931 is the signed 16-bit form of 0xd935. The field's size
                                // counts the 2-byte alignment value plus the padding.
                                padded.putShort((-9931).toShort())
                                l66.d(padded, padding + 2)
                                l66.d(padded, alignment)
                                (padded as Buffer).position(padded.position() + padding)
                                (padded as Buffer).flip()
                                extra = padded
                            }
                            // The data offset inside the record moves by the change in extra
                            // length. Example: data at offset 60, with no extras before and a new
                            // 9-byte block, moves to 69.
                            val newExtraEnd = dataOffsetLong + extra.remaining()
                            var originalExtra = localRecord.c
                            if (originalExtra.capacity() > 0) {
                                originalExtra = originalExtra.slice()
                            }
                            val newDataOffset = newExtraEnd - originalExtra.remaining()
                            val headerStart = localRecord.d
                            val headerSize = localRecord.b + 30
                            val extraSize = extra.remaining()
                            val header = ByteBuffer.allocate(headerSize + extraSize)
                            header.order(ByteOrder.LITTLE_ENDIAN)
                            // Copies the fixed header and name from the input, appends the new
                            // extra block, and writes its length at offset 28 of the header before
                            // emitting it.
                            recordSource.b(headerSize, headerStart, header)
                            header.put(extra.slice())
                            (header as Buffer).flip()
                            l66.f(28, extraSize, header)
                            val headerLength = header.remaining()
                            output.k(header)
                            // Everything after the old data offset, meaning the data and anything
                            // that followed it in the record, is copied unchanged.
                            val dataLength = localRecord.e - dataOffsetLong
                            recordSource.d(headerStart + dataOffsetLong, dataLength, output)
                            entrySize = vk(headerLength + dataLength, newDataOffset)
                        } else {
                            // Unaligned entries are copied byte for byte and keep their original
                            // data offset.
                            val recordSize = localRecord.e
                            recordSource.d(localRecord.d, recordSize, output)
                            entrySize = vk(recordSize, dataOffset.toLong())
                        }
                        // These are the absolute output positions of the entry's end and of its
                        // data start, which the pin ranges use.
                        val entryEnd = entrySize.a + outputOffset
                        val dataStartOut = entrySize.b + outputOffset
                        // For each pattern matching the entry name, a range is pinned that starts
                        // pattern.b bytes into the data, lasts pattern.c bytes and is cut at the
                        // entry end. A start past the entry is skipped. Example: data at 2000,
                        // entry end 12000, b 0 and c 4096 pin 2000 to 6096.
                        if (pinPatterns != null) {
                            var pinned = 0
                            for (pattern in pinPatterns) {
                                val entryName = outRecord.j
                                if (pattern.a.matcher(entryName).matches()) {
                                    val pinStart = pattern.b
                                    val range: t72?
                                    if (entryEnd - dataStartOut < pinStart) {
                                        range = null
                                    } else {
                                        val start = pinStart + dataStartOut
                                        val end = Math.min(entryEnd - start, pattern.c) + start
                                        range = t72(start, end)
                                    }
                                    if (range != null) {
                                        pinRanges!!.add(range)
                                        pinned = 1
                                    }
                                }
                            }
                            // When anything in the entry was pinned, its local header up to the
                            // data start is pinned too.
                            if (pinned != 0) {
                                pinRanges!!.add(t72(outputOffset, dataStartOut))
                            }
                        }
                        // An entry that moved gets a copy of its central directory record with the
                        // new local header offset written at offset 42. Unmoved entries keep their
                        // original record.
                        if (outputOffset != localRecord.d) {
                            val original = outRecord.a
                            val updated = ByteBuffer.allocate(original.remaining())
                            updated.put(original.slice())
                            (updated as Buffer).flip()
                            updated.order(ByteOrder.LITTLE_ENDIAN)
                            l66.g(42, outputOffset, updated)
                            val flags = outRecord.b
                            val method = outRecord.c
                            val modifiedTime = outRecord.d
                            val modifiedDate = outRecord.e
                            val crc = outRecord.f
                            val compressedSize = outRecord.g
                            val uncompressedSize = outRecord.h
                            val recordName = outRecord.j
                            val nameLength = outRecord.k
                            outRecord = pf0(updated, flags, method, modifiedTime, modifiedDate, crc, compressedSize, uncompressedSize, outputOffset, recordName, nameLength)
                        }
                        outputRecords.put(name, outRecord)
                        outputOffset = entryEnd
                    }
                }
                // Input bytes after the last processed record, up to the end of the entries
                // region, are copied as they are.
                val remainingSource = entriesSource as gu1
                val totalSize = remainingSource.size()
                if (inputOffset < totalSize) {
                    val rest = totalSize - inputOffset
                    remainingSource.d(inputOffset, rest, output)
                    outputOffset += rest
                }
                // The output central directory keeps the input's record order and leaves out
                // dropped entries. Generated entries are appended after these records.
                val outputCd = ArrayList<pf0>(records.size + 10)
                for (record in records) {
                    val updated = outputRecords.get(record.j)
                    if (updated != null) {
                        outputCd.add(updated)
                    }
                }
                // When no entry was written, there is no timestamp to copy, so a fixed date and
                // zero time are used.
                if (lastDate == -1) {
                    lastDate = 14881
                    lastTime = 0
                }
                if (pinRanges != null) {
                    // A final range from the current end to Long.MAX_VALUE pins everything written
                    // afterwards. Each range is stored as two 4-byte ints, start and length, each
                    // clamped to 0..Int.MAX_VALUE; that is eight bytes per range, and the last
                    // length becomes 2147483647.
                    pinRanges.add(t72(outputOffset, Long.MAX_VALUE))
                    val stream = ByteArrayOutputStream(pinRanges.size * 8)
                    val data = DataOutputStream(stream)
                    try {
                        for (range in pinRanges) {
                            data.writeInt(Math.max(0L, Math.min(range.a, 2147483647L)).toInt())
                            data.writeInt(Math.max(0L, Math.min(range.b - range.a, 2147483647L)).toInt())
                        }
                    } catch (e: IOException) {
                        throw AssertionError("impossible", e)
                    }
                    val pinList = stream.toByteArray()
                    // The engine is shown the pin list before it is written, as with any other
                    // generated entry.
                    val pinRequest = engine.m("pinlist.meta")
                    if (pinRequest != null) {
                        pinRequest.o().e(pinList, 0, pinList.size)
                        pinRequest.i()
                    }
                    outputOffset += outputDeflatedEntry("pinlist.meta", pinList, outputOffset, outputCd, lastTime, lastDate, output)
                }
                engine.c()
                val v1Request: r21? = run v1@{
                    if (engine.G) {
                        val manifest = engine.M
                        // Runs only when there is no manifest inspector or p21.a reports it
                        // finished. Otherwise the failure helper names the manifest.
                        if (manifest == null || p21.a(manifest)) {
                            for (item in (engine.I as Map<*, *>).values) {
                                val inspector = item as o21
                                val entryName = inspector.u
                                val done = synchronized(inspector.w) {
                                    inspector.x
                                }
                                if (done) {
                                    val digests = engine.J as HashMap<Any?, Any?>
                                    val digest = synchronized(inspector.w) {
                                        if (!inspector.x) {
                                            throw IllegalStateException("Not yet done")
                                        }
                                        (inspector.A as ByteArray).clone()
                                    }
                                    digests.put(entryName, digest)
                                    continue
                                }
                                Failures.illegalState(TextMessages.concat("Still waiting to inspect output APK's ", entryName))
                                return@v1 null
                            }
                            (engine.I as MutableMap<*, *>).clear()
                            for (item in (engine.L as Map<*, *>).values) {
                                val inspector = item as p21
                                if (p21.a(inspector)) {
                                    continue
                                }
                                Failures.illegalStateOf("Still waiting to inspect output APK's ", inspector.u)
                                return@v1 null
                            }
                            // Scheme numbers 2 and 3 are passed to the generator when engine.v and
                            // engine.w are set.
                            val signatureVersions = ArrayList<Int>()
                            if (engine.v) {
                                signatureVersions.add(2)
                            }
                            if (engine.w) {
                                signatureVersions.add(3)
                            }
                            val inputManifest = engine.M
                            val manifestBytes: ByteArray?
                            if (inputManifest != null) {
                                manifestBytes = p21.b(inputManifest)
                            } else {
                                manifestBytes = null
                            }
                            engine.d()
                            val previous = engine.P
                            val signatureEntries: ArrayList<s34>
                            // After a fulfilled earlier request, new files are generated only if
                            // the manifest content differs from the manifest that was emitted.
                            // Otherwise only emitted files whose bytes differ from what L saw are
                            // resent, and if there are none, no request is made.
                            if (previous != null && previous.b) {
                                val manifestData = r66.a(engine.E, engine.J, manifestBytes)
                                val emittedManifest = (engine.K as Map<*, *>).get("META-INF/MANIFEST.MF") as ByteArray?
                                if (!Arrays.equals(manifestData.v as ByteArray?, emittedManifest)) {
                                    signatureEntries = try {
                                        r66.f(engine.D, engine.E, signatureVersions, engine.y, manifestData) as ArrayList<s34>
                                    } catch (e: CertificateException) {
                                        throw SignatureException("Failed to generate v1 signature", e)
                                    }
                                } else {
                                    signatureEntries = ArrayList()
                                    for (entry in (engine.K as Map<*, *>).entries) {
                                        val key = entry.key as String
                                        val value = entry.value as ByteArray
                                        val emitted = (engine.L as Map<*, *>).get(key) as p21?
                                        if (emitted == null) {
                                            signatureEntries.add(s34(key, value))
                                            continue
                                        }
                                        if (!Arrays.equals(value, p21.b(emitted))) {
                                            signatureEntries.add(s34(key, value))
                                        }
                                    }
                                    if (signatureEntries.isEmpty()) {
                                        return@v1 null
                                    }
                                }
                            } else {
                                // On a first pass, the full set is generated from engine.D,
                                // engine.E, the collected digests in J, the scheme list, any input
                                // manifest and engine.y.
                                signatureEntries = try {
                                    r66.e(engine.D, engine.E, engine.J, signatureVersions, manifestBytes, engine.y) as ArrayList<s34>
                                } catch (e: CertificateException) {
                                    throw SignatureException("Failed to generate v1 signature", e)
                                }
                            }
                            // Each file is remembered in K so a later pass can compare against it,
                            // and the request is kept in P. An empty result clears G, so this step
                            // is skipped next time.
                            if (!signatureEntries.isEmpty()) {
                                val files = ArrayList<zk>(signatureEntries.size)
                                for (entry in signatureEntries) {
                                    val entryName = entry.a as String
                                    val data = entry.b as ByteArray
                                    files.add(zk(entryName, data))
                                    (engine.K as HashMap<Any?, Any?>).put(entryName, data)
                                }
                                val request = r21(files)
                                engine.P = request
                                return@v1 request
                            }
                            engine.G = false
                        } else {
                            Failures.illegalStateOf("Still waiting to inspect input APK's ", engine.M!!.u)
                        }
                    }
                    null
                }
                // Each v1 file is shown to the engine and then written as a deflated entry after
                // the previously generated ones; setting b marks the request done.
                if (v1Request != null) {
                    for (item in v1Request.a as List<*>) {
                        val file = item as zk
                        val entryName = file.a
                        val data = (file.b as ByteArray).clone()
                        val request = engine.m(entryName)
                        if (request != null) {
                            request.o().e(data, 0, data.size)
                            request.i()
                        }
                        outputOffset += outputDeflatedEntry(entryName, data, outputOffset, outputCd, lastTime, lastDate, output)
                    }
                    v1Request.b = true
                }
                // The new central directory must fit in one ByteBuffer.
                var outputCdSize = 0L
                for (record in outputCd) {
                    outputCdSize += record.a.remaining().toLong()
                }
                if (outputCdSize <= 2147483647L) {
                    val cdBuffer = ByteBuffer.allocate(outputCdSize.toInt())
                    for (record in outputCd) {
                        cdBuffer.put(record.a.slice())
                    }
                    (cdBuffer as Buffer).flip()
                    val cdSource = a90(cdBuffer, true)
                    val entryCount = outputCd.size
                    val originalEocd = eocd.e
                    val cdLength = cdSource.b
                    // The end record is copied from the input and patched: both entry counts at
                    // offsets 8 and 10, the directory size at 12 and the directory offset at 16.
                    val newEocd = ByteBuffer.allocate(originalEocd.remaining())
                    newEocd.order(ByteOrder.LITTLE_ENDIAN)
                    newEocd.put(originalEocd.slice())
                    (newEocd as Buffer).flip()
                    l66.f(8, entryCount, newEocd)
                    l66.f(10, entryCount, newEocd)
                    l66.g(12, cdLength, newEocd)
                    l66.g(16, outputOffset, newEocd)
                    // If the engine returns a signing block, zero padding and the block are
                    // written between the entries and the directory, and the end record's
                    // directory offset moves past them. Example: entries ending at 10000, padding
                    // 16 and a 4080-byte block put the directory at 14096.
                    val signingRequest = engine.p(outputSource, cdSource, a90(newEocd, true))
                    if (signingRequest != null) {
                        val padding = signingRequest.b
                        val block = (signingRequest.a as ByteArray).clone()
                        signingRequest.c = true
                        newEocd.remaining()
                        output.k(ByteBuffer.allocate(padding))
                        output.e(block, 0, block.size)
                        l66.h(newEocd, outputOffset + padding + block.size)
                    }
                    cdSource.d(0L, cdSource.b, output)
                    output.k(newEocd)
                    engine.c()
                    engine.e()
                    // When signing blocks were requested, the generated block must exist and be
                    // marked fulfilled, and the engine's state is then reset.
                    if (engine.Q || engine.R) {
                        val signedBlock = engine.S
                        if (signedBlock == null) {
                            Failures.illegalState("Signed APK Signing BLock not yet generated. Skipped outputZipSections()?")
                            return
                        }
                        if (!signedBlock.c) {
                            Failures.illegalState("APK Signing Block addition of signature(s) requested by outputZipSections() hasn't been fulfilled yet")
                            return
                        }
                        engine.S = null
                        engine.Q = false
                        engine.R = false
                    }
                    return
                }
                FormatFailures.fail(FramedMessages.aroundLong(outputCdSize, "Output ZIP Central Directory too large: ", " bytes"))
                return
            }
            Failures.illegalState("Multiple signing certificates provided for use with APK Signature Scheme v3 without an accompanying SigningCertificateLineage")
            return
        }
        Failures.illegalArgument("At least one signer config must be provided")
    }

    /**
     * The total duration is the longest per-dimension duration from spec h(i); dimensions needing
     * 200 and 350 give 350.
     */
    override fun c(initialValue: dh, targetValue: dh, initialVelocity: dh): Long {
        val size = initialValue.b()
        var duration = 0L
        for (i in 0 until size) {
            duration = Math.max(duration, (source as e15).h(i).c(initialValue.a(i), targetValue.a(i), initialVelocity.a(i)))
        }
        return duration
    }

    /**
     * Parameter annotations share one list per key of method.a plus @ plus the index, such as
     * foo@2. The list is created in the loader's map on first use, and the oq visitor adds into
     * it.
     */
    fun visitParameter(index: Int, classId: nj0, sourceElement: uj4): az {
        val method = source as nl3
        val parameter = nl3(method.a + "@" + index)
        val loader = state as lh2
        val annotations = loader.w as HashMap<Any?, Any?>
        var list = annotations.get(parameter) as MutableList<Any?>?
        if (list == null) {
            list = ArrayList()
            annotations.put(parameter, list)
        }
        return (loader.v as oq).j(classId, sourceElement, list)
    }

    override fun d(classId: nj0, name: qs3): b43? {
        return (source as az).d(classId, name)
    }

    /**
     * Lists one directory of the tree and recurses into its subdirectories. Every other row goes
     * to onFile.J with its child Uri, name, path relative to the walk root, size and modified
     * time. A null cursor lists nothing.
     */
    @Throws(IOException::class)
    fun walkDirectory(directory: Uri, relativePath: String, depth: Int, options: ScanOptions, onFile: u12) {
        val tree = source as Uri
        var documentId = DocumentsContract.getTreeDocumentId(tree)
        // The tree Uri itself lists the tree's root. Any other Uri lists its own document, except
        // that an empty id keeps the root id.
        if (directory != tree) {
            val childId = DocumentsContract.getDocumentId(directory)
            if (childId.length != 0) {
                documentId = childId
            }
        }
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(tree, documentId)
        val cursor = (resolver as ContentResolver)
                .query(childrenUri, arrayOf("document_id", "_display_name", "mime_type", "_size", "last_modified"), null,
                        null, null)
        if (cursor != null) {
            cursor.use {
                val idColumn = cursor.getColumnIndexOrThrow("document_id")
                val nameColumn = cursor.getColumnIndexOrThrow("_display_name")
                val mimeColumn = cursor.getColumnIndexOrThrow("mime_type")
                val sizeColumn = cursor.getColumnIndexOrThrow("_size")
                // last_modified is optional, so getColumnIndex is used, and a missing column or a
                // null value gives 0. The other columns must exist.
                val modifiedColumn = cursor.getColumnIndex("last_modified")
                while (cursor.moveToNext()) {
                    val id = cursor.getString(idColumn)
                    // Rows without a display name are skipped. A null mime type is treated as a
                    // file and a null size as 0.
                    val displayName = cursor.getString(nameColumn) ?: continue
                    var mimeType = cursor.getString(mimeColumn)
                    if (mimeType == null) {
                        mimeType = ""
                    }
                    val sizeIsNull = cursor.isNull(sizeColumn)
                    var modified = 0L
                    val size: Long
                    if (sizeIsNull) {
                        size = 0L
                    } else {
                        size = cursor.getLong(sizeColumn)
                    }
                    if (modifiedColumn >= 0 && !cursor.isNull(modifiedColumn)) {
                        modified = cursor.getLong(modifiedColumn)
                    }
                    val childUri = DocumentsContract.buildDocumentUriUsingTree(tree, id)
                    val path: String
                    // Paths are built with '/' from the walk root, so b.so inside folder a is
                    // reported as a/b.so. A relativePath that ti5.R0 accepts gives just the name.
                    if (ti5.R0(relativePath)) {
                        path = displayName
                    } else {
                        path = "$relativePath/$displayName"
                    }
                    if (mimeType == "vnd.android.document/directory") {
                        // Recursion stops at options.maxDepth. The root is depth 0, so with
                        // maxDepth 2 the folders at depth 2 are listed but their subfolders are
                        // not. A failing subdirectory is logged and its siblings are still
                        // scanned.
                        if (options.recursive && depth < options.maxDepth) {
                            val outcome = runCatching {
                                walkDirectory(childUri, path, depth + 1, options, onFile)
                            }
                            val error = outcome.exceptionOrNull()
                            if (error != null) {
                                AppLog.log("W", "Failed to scan directory " + path + ": " + error.message)
                            }
                        }
                        continue
                    }
                    // Files above options.maxFileSize are dropped unless aj5.p0 accepts the name
                    // with the .so suffix.
                    if (size > options.maxFileSize && !aj5.p0(displayName, ".so", true)) {
                        continue
                    }
                    onFile.J(childUri, displayName, path, size, modified)
                }
            }
            return
        }
    }

    override fun e(name: qs3, enumClassId: nj0, enumEntryName: qs3) {
        (source as az).e(name, enumClassId, enumEntryName)
    }

    /**
     * Adds an enum constant, as an lp1, to the array being collected in source.
     */
    override fun f(enumClassId: nj0, enumEntryName: qs3) {
        (source as ArrayList<Any?>).add(lp1(enumClassId, enumEntryName))
    }

    /**
     * Prints the class held in resolver as text: a .class line with flags and type, then .super,
     * .source, interfaces and annotations. Static fields, instance fields, direct methods and
     * virtual methods follow, and each section gets its heading only when it has members.
     */
    @Throws(IOException::class)
    fun writeTo(writer: hv) {
        val output = writer
        val formatter = state as fv
        writer.write(".class ")
        val classDef = resolver as aj0
        val accessFlags = classDef.b()
        val allFlags = z4.B
        var count = 0
        // Flags are gathered in two passes. The first counts the z4.B entries with w set whose bit
        // u is in the access flags, and the second fills an array of that size. Each flag name is
        // then printed followed by character 32, a space.
        for (flag in allFlags) {
            if (flag.w && (flag.u and accessFlags) != 0) {
                count++
            }
        }
        val flags = arrayOfNulls<z4>(count)
        var index = 0
        for (flag in allFlags) {
            if (flag.w && (flag.u and accessFlags) != 0) {
                flags[index] = flag
                index++
            }
        }
        for (i in 0 until count) {
            writer.write(flags[i]!!.v)
            writer.write(32)
        }
        // Character 10 is a newline, which ends each directive line.
        writer.C(classDef.type)
        writer.write(10)
        val superclass = classDef.J0()
        if (superclass != null) {
            writer.write(".super ")
            writer.C(superclass)
            writer.write(10)
        }
        val sourceFile = classDef.g()
        if (sourceFile != null) {
            writer.write(".source ")
            writer.s(sourceFile)
            writer.write("\n")
        }
        val interfaces = classDef.V()
        if (interfaces.size != 0) {
            writer.write(10)
            writer.write("# interfaces\n")
            for (item in interfaces) {
                val interfaceName = item as String
                writer.write(".implements ")
                writer.C(interfaceName)
                writer.write(10)
            }
        }
        val annotations = classDef.annotations
        if (annotations.size != 0) {
            writer.write("\n\n")
            writer.write("# annotations\n")
            ao2.U(writer, annotations as Set<*>)
        }
        val staticNames = HashSet<String>()
        // For an oa1 class the members come from its own accessors called with false; other
        // classes use their generic member lists.
        val isDexBacked = classDef is oa1
        var wroteStaticHeader = 0
        val staticFields: Iterable<*> = if (isDexBacked) (classDef as oa1).o(false) else classDef.m()
        for (item in staticFields) {
            val field = item as lt1
            if (wroteStaticHeader == 0) {
                writer.write("\n\n")
                writer.write("# static fields")
                wroteStaticHeader = 1
            }
            writer.write(10)
            val descriptor = formatter.t(field)
            val target: hv
            val initialized: Boolean
            // A repeated descriptor from formatter.t is still printed, but after a marker line,
            // through commentingWriter, and with a report on stderr. Only the first occurrence is
            // written normally.
            if (!staticNames.add(descriptor)) {
                writer.write("# duplicate field ignored\n")
                target = commentingWriter(writer)
                System.err.println("Ignoring duplicate field: " + classDef.type + "->" + descriptor)
                initialized = false
            } else {
                // cache holds the descriptors assigned in this class's static initializer, as
                // collected by the kind 7 constructor, and bl4.b0 is told whether this field is
                // among them.
                initialized = (cache as HashSet<*>).contains(descriptor)
                target = output
            }
            bl4.b0(target, field, initialized)
        }
        val instanceNames = HashSet<String>()
        var wroteInstanceHeader = 0
        val instanceFields: Iterable<*> = if (isDexBacked) (classDef as oa1).l(false) else classDef.l0()
        for (item in instanceFields) {
            val field = item as lt1
            if (wroteInstanceHeader == 0) {
                writer.write("\n\n")
                writer.write("# instance fields")
                wroteInstanceHeader = 1
            }
            writer.write(10)
            val descriptor = formatter.t(field)
            val target: hv
            if (!instanceNames.add(descriptor)) {
                writer.write("# duplicate field ignored\n")
                target = commentingWriter(writer)
                System.err.println("Ignoring duplicate field: " + classDef.type + "->" + descriptor)
            } else {
                // An instance field that shares a descriptor with a static field is printed
                // normally, but after a warning comment and with a report on stderr.
                if (staticNames.contains(descriptor)) {
                    System.err.println("Duplicate static+instance field found: " + classDef.type + "->" + descriptor)
                    System.err.println("You will need to rename one of these fields, including all references.")
                    writer.write("# There is both a static and instance field with this signature.\n# You will need to rename one of these fields, including all references.\n")
                }
                target = output
            }
            bl4.b0(target, field, false)
        }
        // Methods are compared by the full signature text from formatter.x, so overloads with
        // different parameters are distinct.
        val directSignatures = HashSet<String>()
        var wroteDirectHeader = 0
        val directMethods: Iterable<*> = if (isDexBacked) (classDef as oa1).h(false) else classDef.z0()
        for (item in directMethods) {
            val method = item as yl3
            if (wroteDirectHeader == 0) {
                writer.write("\n\n")
                writer.write("# direct methods")
                wroteDirectHeader = 1
            }
            writer.write(10)
            val signature = StringWriter()
            try {
                formatter.x(signature).w(method)
            } catch (e: IOException) {
                Failures.unexpectedError("Unexpected IOException")
                return
            }
            val target: hv
            if (!directSignatures.add(signature.toString())) {
                writer.write("# duplicate method ignored\n")
                target = commentingWriter(writer)
            } else {
                target = output
            }
            val implementation = method.implementation
            // Methods without an implementation are printed by dn4.k; the rest are written by a
            // dn4 built over their implementation.
            if (implementation == null) {
                dn4.k(target, method, this)
                continue
            }
            dn4(this, method, implementation).m(target)
        }
        val virtualSignatures = HashSet<String>()
        var wroteVirtualHeader: Int
        val virtualMethods: Iterable<*>
        if (isDexBacked) {
            val dexClass = classDef as oa1
            wroteVirtualHeader = 0
            virtualMethods = dexClass.p(false)
        } else {
            wroteVirtualHeader = 0
            virtualMethods = classDef.H0()
        }
        for (item in virtualMethods) {
            val method = item as yl3
            if (wroteVirtualHeader == 0) {
                writer.write("\n\n")
                writer.write("# virtual methods")
                wroteVirtualHeader = 1
            }
            writer.write(10)
            val signature = StringWriter()
            try {
                formatter.x(signature).w(method)
            } catch (e: IOException) {
                Failures.unexpectedError("Unexpected IOException")
                return
            }
            val descriptor = signature.toString()
            val target: hv
            if (!virtualSignatures.add(descriptor)) {
                writer.write("# duplicate method ignored\n")
                target = commentingWriter(writer)
            } else {
                // A virtual method that shares a signature with a direct method is printed
                // normally, after a warning comment.
                if (directSignatures.contains(descriptor)) {
                    writer.write("# There is both a direct and virtual method with this signature.\n# You will need to rename one of these methods, including all references.\n")
                    System.err.println("Duplicate direct+virtual method found: " + classDef.type + "->" + descriptor)
                    System.err.println("You will need to rename one of these methods, including all references.")
                }
                target = writer
            }
            val implementation = method.implementation
            if (implementation == null) {
                dn4.k(target, method, this)
                continue
            }
            dn4(this, method, implementation).m(target)
        }
    }

    override fun g(): nd5 {
        return cache as i41
    }

    override fun h(name: qs3, value: Any?) {
        (source as az).h(name, value)
    }

    /**
     * Starts a nested annotation inside an array. The oq visitor gets a fresh argument list, and
     * the returned kind 5 scanner adds the finished annotation to this scanner's elements in its
     * b().
     */
    override fun i(classId: nj0): b43? {
        val arguments = ArrayList<Any?>()
        val visitor = (resolver as oq).i(classId, qd5.q, arguments)
        return ApkScanner(visitor, this, arguments)
    }

    /**
     * Fills the vector in cache with spec h(i).b for each dimension at playTimeNanos. The vector
     * is allocated once from initialVelocity and reused, and decayVelocity shares this slot.
     */
    override fun j(playTimeNanos: Long, initialValue: dh, targetValue: dh, initialVelocity: dh): dh {
        if ((cache as dh?) == null) {
            cache = initialVelocity.c()
        }
        val size = (cache as dh).b()
        var i = 0
        while (i < size) {
            (cache as dh).e((source as e15).h(i).b(playTimeNanos, initialValue.a(i), targetValue.a(i), initialVelocity.a(i)), i)
            i++
        }
        return cache as dh
    }

    override fun k(classId: nj0, sourceElement: uj4): b43? {
        return ((cache as lh2).v as oq).j(classId, sourceElement, resolver as ArrayList<*>)
    }

    /**
     * Converts one array element through d80.t using loader.x_2. A value it cannot convert becomes
     * a jq1 error value naming the argument instead of causing a throw, so the array keeps its
     * length.
     */
    override fun l(value: Any?) {
        val elements = source as ArrayList<Any?>
        val loader = resolver as oq
        val name = cache as qs3
        var constant: qt0? = d80.t(loader.x_2 as ko3, value)
        if (constant == null) {
            constant = jq1("Unsupported annotation argument: $name")
        }
        elements.add(constant)
    }

    override fun m(classLiteral: uj0) {
        (source as ArrayList<Any?>).add(lz2(jz2(classLiteral)))
    }

    override fun n(name: qs3, classLiteral: uj0) {
        (source as az).n(name, classLiteral)
    }

    override fun o(name: qs3): c43? {
        return (source as az).o(name)
    }

    /**
     * Returns null when the class id is not in the proto map built by the kind 18 constructor.
     * Otherwise it combines the proto with the name resolver, the metadata version and the source
     * from rl4.
     */
    override fun q(classId: nj0): ui0? {
        val proto = (state as LinkedHashMap<*, *>).get(classId) as de4? ?: return null
        return ui0(source as ws3, proto, resolver as x70, (cache as rl4).v(classId) as qd5)
    }

    override fun s(): p85 {
        return state as h41
    }

    /**
     * Follows the same pattern as j, but the reused vector lives in resolver and is allocated from
     * initialValue.
     */
    override fun t(playTimeNanos: Long, initialValue: dh, targetValue: dh, initialVelocity: dh): dh {
        if ((resolver as dh?) == null) {
            resolver = initialValue.c()
        }
        val size = (resolver as dh).b()
        var i = 0
        while (i < size) {
            (resolver as dh).e((source as e15).h(i).e(playTimeNanos, initialValue.a(i), targetValue.a(i), initialVelocity.a(i)), i)
            i++
        }
        return resolver as dh
    }

    override fun toString(): String {
        when (kind) {
            8 -> {
                return (source as Socket).toString()
            }
            19 -> {
                val builder = StringBuilder()
                builder.append(source as String)
                val packageName = resolver as String?
                if (packageName != null) {
                    builder.append(packageName)
                    builder.append(':')
                }
                return builder.append(cache as String).append('/').append(state as String).toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Like t, but the reused vector lives in state and is allocated from initialVelocity.
     */
    override fun u(initialValue: dh, targetValue: dh, initialVelocity: dh): dh {
        if ((state as dh?) == null) {
            state = initialVelocity.c()
        }
        val size = (state as dh).b()
        var i = 0
        while (i < size) {
            (state as dh).e((source as e15).h(i).d(initialValue.a(i), targetValue.a(i), initialVelocity.a(i)), i)
            i++
        }
        return state as dh
    }

    /**
     * An input already in the set is ignored, so the processor registers each input only once,
     * with priority -1.
     */
    fun addInput(input: ot3) {
        if ((state as LinkedHashSet<Any?>).add(input)) {
            (resolver as pt3).a(this, input, -1)
        }
    }

    /**
     * Only priorities 0 and 1 are accepted; any other value goes to the failure helper without
     * being registered.
     */
    fun addPrioritizedInput(input: ay3, priority: Int) {
        if (priority != 1 && priority != 0) {
            Failures.unsupportedArgument(NumberMessages.withInt(priority, "Unsupported priority value: "))
            return
        }
        if ((state as LinkedHashSet<Any?>).add(input)) {
            (resolver as pt3).a(this, input, priority)
        }
    }

    /**
     * Applies steps rounds of the chain function to startHash. Each round XORs the previous value
     * with a mask and hashes the result under a key; both key and mask are derived from the public
     * seed in state at that round's address. Example: steps 2 computes round 1 from startHash
     * itself, then round 2 with g set to 1.
     */
    fun chain(startHash: ByteArray, steps: Int, address: mw3): ByteArray? {
        val hash = resolver as pf1
        val params = source as g32
        val digestSize = params.b
        if (startHash.size == digestSize) {
            address.a()
            if (steps <= params.c - 1) {
                // Zero steps returns startHash itself, not a copy.
                if (steps == 0) {
                    return startHash
                }
                // The recursion depth equals steps, which is bounded by params.c minus 1.
                val previous = chain(startHash, steps - 1, address)
                val keyBuilder = f63(1)
                keyBuilder.c = address.a
                keyBuilder.b = address.b
                keyBuilder.e = address.e
                keyBuilder.f = address.f
                keyBuilder.g = steps - 1
                keyBuilder.d = 0
                val keyAddress = mw3(keyBuilder)
                // The key and mask addresses differ only in d, which is 0 for the key and 1 for
                // the mask. Both take g = steps - 1 as the round number.
                val key = hash.e(state as ByteArray, keyAddress.a())
                val maskBuilder = f63(1)
                maskBuilder.c = keyAddress.a
                maskBuilder.b = keyAddress.b
                maskBuilder.e = keyAddress.e
                maskBuilder.f = keyAddress.f
                maskBuilder.g = keyAddress.g
                maskBuilder.d = 1
                val maskAddress = mw3(maskBuilder)
                val mask = hash.e(state as ByteArray, maskAddress.a())
                val masked = ByteArray(digestSize)
                for (i in 0 until digestSize) {
                    masked[i] = (previous!![i].toInt() xor mask[i].toInt()).toByte()
                }
                val keyLength = key.size
                val hashSize = hash.b
                // The key must match the hash output size, and so must the digest size. Otherwise
                // the failure helper is called and null is returned.
                if (keyLength == hashSize) {
                    if (digestSize == hashSize) {
                        return hash.f(0, key, masked)
                    }
                    Failures.illegalArgument("wrong in length")
                    return null
                }
                Failures.illegalArgument("wrong key length")
                return null
            }
            Failures.illegalArgument("max chain length must not be greater than w")
            return null
        }
        Failures.illegalArgument(FramedMessages.aroundInt(digestSize, "startHash needs to be ", "bytes"))
        return null
    }

    /**
     * Acts only when the processor's g is 0. It takes handler c(-1), sets g to -1 and records the
     * input; when an event is given, the handler receives it and the flow in processor.a emits
     * rt3(event).
     */
    fun startGesture(input: ot3, event: kt3?) {
        val processor = resolver as pt3
        if (processor.g == 0) {
            val handler = processor.c(-1)
            processor.f = handler
            processor.g = -1
            processor.h = input
            if (event != null) {
                if (handler != null) {
                    handler.d(event)
                }
                val flow = processor.a
                val started = rt3(event)
                flow.i(null, started)
            }
        }
    }

    constructor(kind: Int, value: Any?, unused: Boolean) {
        this.kind = kind
        resolver = null
        cache = null
        state = null
        source = value
    }

    /**
     * Sizes both seed buffers to the digest size from params; importKeys replaces them with the
     * caller's seeds.
     */
    constructor(params: g32?) {
        kind = 26
        if (params == null) {
            NullFailures.nullPointer("params == null")
            throw NullPointerException()
        }
        source = params
        val digestSize = params.b
        resolver = pf1(digestSize, params.e as u0)
        cache = ByteArray(digestSize)
        state = ByteArray(digestSize)
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        source = first
        resolver = second
        cache = third
        state = fourth
    }

    /**
     * Holds the pieces that getValue and setValue use: the packed-int property, the decoder, the
     * entries and the bit-field descriptors indexed by ordinal.
     */
    constructor(flags: hr3, values: vw1, entries: cp1, fields: ArrayList<*>) {
        kind = 11
        source = flags
        resolver = values
        cache = entries
        state = fields
    }

    constructor(storage: sf3, owner: jo3) {
        kind = 17
        source = storage
        resolver = owner
        cache = storage.b(StorageTask(this, 0))
        state = storage.b(StorageTask(this, 1))
    }

    /**
     * Indexes the proto's class entries by class id, resolved through cc.F with the name resolver,
     * for lookup by q(). A repeated id keeps the last entry.
     */
    constructor(proto: ze4, nameResolver: ws3, metadataVersion: x70, classSource: rl4) {
        kind = 18
        source = nameResolver
        resolver = metadataVersion
        cache = classSource
        state = (proto.A as Iterable<de4>).associateBy { cc.F(source as ws3, it.y) }
    }

    /**
     * fz4(16) is the lock that get() synchronizes on.
     */
    constructor(store: th3, factory: ha6, extras: xx0) {
        kind = 25
        source = store
        resolver = factory
        cache = extras
        state = fz4(16)
    }

    /**
     * Kind 16 only creates a DeferredTask. Every other kind gets the three deques that
     * promoteAndExecute and findCall use: ready calls in resolver, running calls in cache and
     * in-flight calls in state.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> {
                cache = DeferredTask(15, this)
                return
            }
            else -> {
                resolver = ArrayDeque<Any?>()
                cache = ArrayDeque<Any?>()
                state = ArrayDeque<Any?>()
                return
            }
        }
    }

    /**
     * The AtomicInteger starts at 0, and g() and s() return the i41 and h41 built around this
     * instance.
     */
    @Throws(IOException::class)
    constructor(socket: Socket) {
        kind = 8
        source = socket
        resolver = AtomicInteger()
        cache = i41(this)
        state = h41(this)
    }

    /**
     * Fails if the platform has no AutofillManager. It then marks the view as important for
     * autofill and requires the view to already have an autofill id.
     */
    constructor(view: ha, tree: js) {
        kind = 2
        source = view
        resolver = tree
        val manager = view.context.getSystemService(AutofillManager::class.java)
        if (manager == null) {
            Failures.illegalState("Autofill service could not be located.")
            throw NullPointerException()
        }
        cache = manager
        view.setImportantForAutofill(1)
        val autofillId: AutofillId = checkNotNull(view.autofillId)
        state = autofillId
    }

    /**
     * The scan cache database is opened against the application context. The tree Uri is kept both
     * as a Uri and as a string, and cacheSummary stores the string with each row.
     */
    constructor(context: Context, treeUri: Uri) {
        kind = 27
        source = treeUri
        val contentResolver = context.contentResolver
        resolver = contentResolver
        cache = ScanCacheDatabase(Objects.requireNonNull(context.applicationContext), "somcp_scan_cache.db", null, 1)
        state = treeUri.toString()
    }

    /**
     * pt3 is the processor. cache holds the handlers added by registerHandler, and state holds the
     * inputs added by addInput or addPrioritizedInput.
     */
    constructor(owner: oc4) {
        kind = 15
        source = owner
        resolver = pt3()
        LinkedHashSet<Any?>()
        cache = LinkedHashSet<Any?>()
        state = LinkedHashSet<Any?>()
    }

    /**
     * Precomputes which static fields of this class its static initializer assigns, so that
     * writeTo can mark them. Instructions whose opcode ordinal is in 97..103 are read as field
     * references, and those whose defining class equals this class are kept as descriptors.
     */
    constructor(options: gv, classDef: aj0) {
        kind = 7
        source = options
        resolver = classDef
        state = fv(0)
        val initializedFields = HashSet<String>()
        for (item in classDef.z0() as Iterable<*>) {
            val method = item as yl3
            if (method.name == "<clinit>") {
                val implementation = method.implementation
                if (implementation != null) {
                    for (element in implementation.c() as Iterable<*>) {
                        val instruction = element as ml2
                        when (instruction.l().ordinal) {
                            97, 98, 99, 100, 101, 102, 103 -> {
                                val reference = (instruction as mk2).c() as bu1
                                try {
                                    reference.c()
                                    // A reference that fails with oj4 is skipped rather than
                                    // aborting the scan.
                                    if (reference.f() == classDef.type) {
                                        initializedFields.add((state as fv).t(reference))
                                    }
                                } catch (e: oj4) {
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
        cache = initializedFields
    }

    constructor(classLoader: ClassLoader, finder: eg3, loader: ny) {
        kind = 0
        val nameCache = wq1(0)
        source = classLoader
        resolver = finder
        cache = loader
        state = nameCache
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        source = value
    }

    constructor(loader: lh2, method: nl3) {
        kind = 1
        state = loader
        kind = 1
        cache = loader
        source = method
        resolver = ArrayList<Any?>()
    }

    constructor(module: ht2, storage: rz5, lookup: d83) {
        kind = 13
        source = module
        resolver = storage
        cache = lookup
        state = gm(this, storage)
    }

    /**
     * Collects the elements of one array argument called name; b() stores them once the array
     * ends.
     */
    constructor(loader: oq, name: qs3, visitor: az) {
        kind = 6
        resolver = loader
        cache = name
        state = visitor
        source = ArrayList<Any?>()
    }

    /**
     * visitor is kept in both resolver and source: b() finishes it through resolver, and the
     * delegating overrides reach it through source.
     */
    constructor(visitor: az, parent: ApkScanner, arguments: ArrayList<*>) {
        kind = 5
        resolver = visitor
        cache = parent
        state = arguments
        source = visitor
    }

    constructor(owner: c91) {
        kind = 9
        state = owner
        source = (owner.y_2.N as Iterable<oe4>).associateBy { cc.J(owner.F.b as vs3, it.x) }
        val current = state as c91
        resolver = (current.F.a as s81).a.c(DescriptorTask(3, this, current))
        val storage = ((state as c91).F.a as s81).a
        val computation = ValueTask(16, this)
        cache = pf3(storage, computation)
    }

    constructor(spec: ix1) : this(23, e15(18, spec))

    /**
     * Keeps items in the order given by an0.R0, together with the names in that order, a
     * name-to-item map and the set of names whose b().f is true. A repeated name appears twice in
     * the list, while the map keeps the later item.
     */
    constructor(items: List<*>) {
        kind = 21
        val ordered = an0.R0(items) as Iterable<*>
        source = ordered
        val names = ArrayList<Any?>()
        val byName = LinkedHashMap<Any?, Any?>()
        val flagged = LinkedHashSet<Any?>()
        for (element in ordered) {
            val item = element as xt5
            val name = item.b().a
            names.add(name)
            byName.put(name, item)
            if (item.b().f) {
                flagged.add(name)
            }
        }
        cache = names
        resolver = byName
        state = flagged
    }

    companion object {
        /**
         * Feeds the entry's data from dataSource into the request's sink and then calls i() on the
         * request; a malformed entry becomes a gk naming the entry.
         */
        @JvmStatic
        @Throws(gk::class)
        fun fulfillInspectRequest(dataSource: d01, record: se3, request: yk) {
            try {
                record.c(dataSource, request.o())
            } catch (fg: fg6) {
                throw gk("Malformed ZIP entry: " + record.a, fg)
            }
            request.i()
        }

        /**
         * Writes one generated entry as a local header followed by raw-deflated data and appends
         * its central directory record to records. It returns the bytes written, header plus
         * compressed data; the record itself is written later with the directory.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun outputDeflatedEntry(name: String, data: ByteArray, offset: Long, records: ArrayList<pf0>, lastModifiedTime: Int,
                lastModifiedDate: Int, sink: t41): Long {
            val input = ByteBuffer.wrap(data)
            val remaining = input.remaining()
            val array: ByteArray
            val arrayOffset: Int
            // The backing array is used in place, which wrap always provides, and the position is
            // moved to the limit as if the buffer had been read.
            if (input.hasArray()) {
                array = input.array()
                val bufferOffset = input.arrayOffset()
                arrayOffset = input.position() + bufferOffset
                (input as Buffer).position(input.limit())
            } else {
                array = ByteArray(remaining)
                input.get(array)
                arrayOffset = 0
            }
            val crc32 = CRC32()
            // The CRC32 covers the uncompressed bytes.
            crc32.update(array, arrayOffset, remaining)
            val crc = crc32.value
            val compressedStream = ByteArrayOutputStream()
            // Level 9 with nowrap true produces raw deflate data without the zlib header and
            // checksum, which is the form ZIP entries carry.
            val deflater = Deflater(9, true)
            deflater.setInput(array, arrayOffset, remaining)
            deflater.finish()
            val chunk = ByteArray(65536)
            // Deflates in chunks of up to 64 KiB until the deflater reports finished; end then
            // releases its native memory.
            while (!deflater.finished()) {
                compressedStream.write(chunk, 0, deflater.deflate(chunk))
            }
            deflater.end()
            val compressed = compressedStream.toByteArray()
            val uncompressedSize = data.size.toLong()
            val emptyExtra = se3.j
            val charset: Charset = StandardCharsets.UTF_8
            val nameBytes = name.toByteArray(charset)
            // The header is 30 fixed bytes plus the UTF-8 name, with no extra field, so the buffer
            // must end up exactly full, as the check below enforces.
            val header = ByteBuffer.allocate(nameBytes.size + 30)
            val order = ByteOrder.LITTLE_ENDIAN
            header.order(order)
            header.putInt(67324752)
            l66.d(header, 20)
            header.putShort(2048.toShort())
            header.putShort(8.toShort())
            l66.d(header, lastModifiedTime)
            l66.d(header, lastModifiedDate)
            l66.e(header, crc)
            l66.e(header, compressed.size.toLong())
            l66.e(header, uncompressedSize)
            l66.d(header, nameBytes.size)
            l66.d(header, 0)
            header.put(nameBytes)
            if (header.hasRemaining()) {
                throw RuntimeException("pos: " + header.position() + ", limit: " + header.limit())
            }
            (header as Buffer).flip()
            val headerSize = header.remaining().toLong()
            sink.k(header)
            // signApk adds this count to outputOffset so that the next entry follows directly.
            val written = headerSize + compressed.size
            sink.e(compressed, 0, compressed.size)
            val compressedSize = compressed.size.toLong()
            val recordUncompressedSize = data.size.toLong()
            val recordNameBytes = name.toByteArray(charset)
            // The record is 46 fixed bytes plus the name, and its offset points back at the local
            // header just written.
            val record = ByteBuffer.allocate(recordNameBytes.size + 46)
            record.order(order)
            record.putInt(33639248)
            l66.d(record, 20)
            l66.d(record, 20)
            record.putShort(2048.toShort())
            record.putShort(8.toShort())
            l66.d(record, lastModifiedTime)
            l66.d(record, lastModifiedDate)
            l66.e(record, crc)
            l66.e(record, compressedSize)
            l66.e(record, recordUncompressedSize)
            l66.d(record, recordNameBytes.size)
            l66.d(record, 0)
            l66.d(record, 0)
            l66.d(record, 0)
            l66.d(record, 0)
            l66.e(record, 0L)
            l66.e(record, offset)
            record.put(recordNameBytes)
            if (record.hasRemaining()) {
                val recordBuffer: Buffer = record
                throw RuntimeException("pos: " + recordBuffer.position() + ", limit: " + recordBuffer.limit())
            }
            (record as Buffer).flip()
            // The record goes into the caller's list for the output central directory.
            records.add(pf0(record, 2048.toShort(), 8.toShort(), lastModifiedTime, lastModifiedDate, crc, compressedSize,
                    recordUncompressedSize, offset, name, recordNameBytes.size))
            return written
        }

        /**
         * Parses a resource reference made of a prefix, an optional package and ':', a type, '/',
         * and a name into a kind 19 scanner, or returns null.
         */
        @JvmStatic
        fun parseReference(reference: String?): ApkScanner? {
            if (reference != null) {
                val length = reference.length
                var prefixLength = 2
                // Requires at least two characters and a '/', and allows a space only at index 0.
                if (length >= 2 && reference.indexOf('/') >= 0 && reference.indexOf(' ') <= 0) {
                    var index = 0
                    val first = reference[0]
                    // The prefix is @ or ? and also takes a following +, so @+id/x has prefix @+
                    // and @id/x has prefix @.
                    if (first == '@' || first == '?') {
                        if (reference[1] != '+') {
                            prefixLength = 1
                        }
                        val prefix = reference.substring(0, prefixLength)
                        var rest = reference.substring(prefixLength)
                        // A ':' after position 0 splits off the package before the type is looked
                        // for, so @android:string/ok gives package android. Example: @string/a:b
                        // takes string/a as the package, leaves b with no '/', and returns null.
                        val colon = rest.indexOf(':')
                        val packageName: String?
                        if (colon > 0) {
                            packageName = rest.substring(0, colon)
                            rest = rest.substring(colon + 1)
                        } else {
                            packageName = null
                        }
                        val slash = rest.indexOf('/')
                        if (slash >= 0) {
                            val type = rest.substring(0, slash)
                            val name = rest.substring(slash + 1)
                            val chars = name.toCharArray()
                            val count = chars.size
                            if (count != 0) {
                                while (index < count) {
                                    val c = chars[index]
                                    // The name must be non-empty and contain none of " / : < * + >
                                    // ? @; any of them returns null.
                                    if (c == '"' || c == '/' || c == ':' || c == '<' || c == '*' || c == '+') {
                                        return null
                                    }
                                    when (c) {
                                        '>', '?', '@' -> return null
                                        else -> index++
                                    }
                                }
                                return ApkScanner(prefix, packageName, type, name, 19)
                            }
                        }
                    }
                }
            }
            return null
        }

        /** Bit 1 of [mask] drops [readyCall], bit 2 drops [finishedCall]. */
        @JvmStatic
        fun promoteAndExecute(dispatcher: ApkScanner, readyCall: bi4?, finishedCall: ei4?, unusedCall: bi4?, mask: Int) {
            // Reads the executor's shutdown state once, before taking the dispatcher lock, and
            // uses that value throughout.
            var call = readyCall
            var finished = finishedCall
            if ((mask and 1) != 0) {
                call = null
            }
            if ((mask and 2) != 0) {
                finished = null
            }
            val timeZone: TimeZone = sg6.a
            val shutdown = (dispatcher.executorService() as ThreadPoolExecutor).isShutdown
            val executable: hg1 = synchronized(dispatcher) {
                // A finished call must still be in the in-flight deque in state. Removing it is
                // how completion is recorded, and a call that is not there causes an
                // IllegalStateException.
                if (finished != null && !(dispatcher.state as ArrayDeque<*>).remove(finished)) {
                    throw IllegalStateException("Call wasn't in-flight!")
                }
                if (finished != null && (shutdown || (dispatcher.cache as ArrayDeque<*>).isEmpty())) {
                    (dispatcher.state as ArrayDeque<*>).isEmpty()
                }
                // While the executor is running, ready calls move to the running deque in order
                // until 64 are running. A call whose counter u has reached 5 stays waiting, and
                // later ready calls are still considered. Example: with 63 running, exactly one
                // more call moves.
                if (!shutdown) {
                    val list = ArrayList<Any?>()
                    val iterator = (dispatcher.resolver as ArrayDeque<Any?>).iterator()
                    while (iterator.hasNext()) {
                        val readyAsync = iterator.next() as bi4
                        if ((dispatcher.cache as ArrayDeque<*>).size >= 64) {
                            break
                        }
                        if (readyAsync.u.get() < 5) {
                            iterator.remove()
                            readyAsync.u.incrementAndGet()
                            list.add(readyAsync)
                            (dispatcher.cache as ArrayDeque<Any?>).add(readyAsync)
                        }
                    }
                    hg1(list)
                } else {
                    // After shutdown, every ready call is taken out of the queue without being
                    // counted as running.
                    val list = an0.R0(dispatcher.resolver as ArrayDeque<*>)
                    (dispatcher.resolver as ArrayDeque<*>).clear()
                    hg1(list)
                }
            }
            if (executable.a.size > 0) {
                val first = executable.a.get(0) as bi4
                if (first !== call) {
                    throw NullPointerException()
                }
                if (shutdown) {
                    InterruptedIOException("executor rejected").initCause(null)
                    throw NullPointerException()
                }
                dispatcher.executorService()
                throw NullPointerException()
            }
        }

        /**
         * Creates a new document under the tree root and writes data to it. It returns a
         * ScannedLibrary with origin filesystem, the file name as its path, the data size and the
         * current time.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeToWorkDirectory(scanner: ApkScanner, name: String, data: ByteArray): ScannedLibrary {
            val resolver = scanner.resolver as ContentResolver
            val afterSlash = ti5.m1('/', name, name)
            val afterBackslash = ti5.m1('\\', afterSlash, afterSlash)
            // The name is cut by ti5.m1 at '/' and then at '\'; a result that ti5.R0 accepts is
            // replaced by downloaded.so.
            val fileName = if (ti5.R0(afterBackslash)) "downloaded.so" else afterBackslash
            val parent = scanner.workDirectoryDocument()
            // createDocument returns null when the provider cannot create the file, and that
            // becomes an IllegalStateException naming the parent and the tree.
            val document = DocumentsContract.createDocument(resolver, parent, "application/octet-stream", fileName)
            if (document == null) {
                val tree = scanner.source as Uri
                throw IllegalStateException("Cannot create file in work directory parent=$parent tree=$tree")
            }
            resolver.openOutputStream(document, "wt").use { stream ->
                if (stream == null) {
                    throw IllegalArgumentException("Cannot open output stream for $fileName")
                }
                // Mode wt truncates the file, so it ends up holding exactly data.
                stream.write(data)
            }
            val size = data.size.toLong()
            val currentTimeMillis = System.currentTimeMillis()
            return ScannedLibrary(fileName, "filesystem", fileName, size, currentTimeMillis, document, null, null, null)
        }

        /**
         * Adds handler to cache only once. A new handler must not already belong to a dispatcher;
         * it is then put at the front of the processor's e queue, given this dispatcher, and
         * followed by a call to processor.b().
         */
        @JvmStatic
        fun registerHandler(dispatcher: ApkScanner, handler: mt3) {
            if ((dispatcher.cache as LinkedHashSet<Any?>).add(handler)) {
                val processor = dispatcher.resolver as pt3
                if (handler.c == null) {
                    processor.e.addFirst(handler)
                    handler.c = dispatcher
                    processor.b()
                    return
                }
                RuntimeFailures.illegalStateAround("Handler '", handler, "' is already registered with a dispatcher")
            }
        }
    }
}
