/*
 * Byte source whose content is produced by decoding the file in entry.primary into a
 * PackageDecoder and serialising it, lazily and cached in cachedBytes. writeTo and getBytes share
 * that cache, so after the first successful decode the same array is reused, and a failed decode
 * leaves it null for a retry. clear swaps in the EMPTY sentinel to mark the source disposed.
 * decodePackage drives the decoder: it reads spec chunks from a ChunkReader, then resolves,
 * completes and refreshes them before returning.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public final class DecodedBytesSource extends ByteSource {

    public static final byte[] EMPTY = new byte[0];

    public final InstructionFactory entry;
    public final PackageBlock packageBlock;
    public byte[] cachedBytes;
    public ProgressLogger logger;

    public DecodedBytesSource(PackageBlock packageBlock, InstructionFactory entry) {
        // The source name is entry.secondary, which must be a String or the cast fails.
        super((String) entry.secondary);
        this.packageBlock = packageBlock;
        this.entry = entry;
    }



    @Override
    public void clear() {
        this.cachedBytes = EMPTY;
    }
    @Override
    public long writeTo(OutputStream outputStream) throws IOException {
        byte[] bytes = this.cachedBytes;
        if(bytes == null){
            try {
                bytes = decodePackage().toByteArray();
                this.cachedBytes = bytes;
            } catch (DecodeException ex) {
                throw new IOException(ex);
            }
        }
        // The check is by identity, so a decoded zero-length array is written normally and returns
        // 0, while only the cleared EMPTY sentinel reports a disposed source.
        if (bytes != EMPTY) {
            outputStream.write(bytes, 0, bytes.length);
        } else {
            ErrorHandler.failWith("Disposed source: ", getName());
            return 0;
        }
        return bytes.length;
    }

    @Override
    public byte[] getBytes() {
        try {
            byte[] bytes = this.cachedBytes;
            // Unlike writeTo, a cleared source returns the EMPTY array here without any failure
            // report.
            if(bytes != null){
                return bytes;
            }
            try {
                bytes = decodePackage().toByteArray();
                this.cachedBytes = bytes;
                return bytes;
            } catch (DecodeException ex) {
                throw new IOException(ex);
            }
        } catch (IOException e) {
            // Decode and IO failures surface as IllegalArgumentException, since this method
            // declares no checked exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    public PackageDecoder decodePackage() throws IOException, DecodeException {
        InstructionFactory entry = this.entry;
        String message = "Encoding: " + entry.secondary;
        ProgressLogger progressLogger = this.logger;
        if (progressLogger != null) {
            progressLogger.log(message);
        }
        ChunkReader chunkReader = ChunkReaderFactory.open((File) entry.primary);
        try {
        PackageDecoder packageDecoder = new PackageDecoder();
        packageDecoder.packageBlock = this.packageBlock;
        PackageBlock packageBlock = packageDecoder.resolvePackageBlock();
        if (packageBlock != null) {
            packageDecoder.packageBlock = packageBlock;
            // When the reader sits at event 0, every entry holding a value is reset and the
            // element list cleared before that event is consumed.
            if (chunkReader.eventType == 0) {
                Iterator<ResourceEntry> iterator = packageDecoder.iterator();
                while (iterator.hasNext()) {
                    ResourceEntry resourceEntry = iterator.next();
                    if (resourceEntry.value != null) {
                        resourceEntry.reset();
                    }
                }
                packageDecoder.elements.clearAll();
                chunkReader.next();
            }
            while (true) {
                int i = chunkReader.eventType;
                // skip events until a start (2) or the end (1) is reached
                while (i != 2 && i != 1) {
                    i = chunkReader.next();
                }
                if (i != 2) {
                    break;
                }
                packageDecoder.beginSpec();
                SpecChunk specChunk = new SpecChunk();
                BaseListAdapter specList = packageDecoder.getSpecList();

                boolean success;
                success = specList.registry.register(specChunk);

                // A spec is appended to the list only when the registry does not accept it.
                if (!success) {
                    specList.append(specChunk);
                }

                specChunk.readFrom(chunkReader);
                chunkReader.next();
            }
            IntSizeCounter c = ((Container)packageDecoder.container).counter;
            int countSpecs = c.count;
            ReferenceIndex referenceIndex = packageDecoder.referenceIndex;
            referenceIndex.begin();
            referenceIndex.entries.sort(Comparators.DEFAULT, new IntValue(29));

            // Every spec is resolved in one pass before any is completed in the next.
            for(Iterator<SpecChunk> itr = packageDecoder.iterate(SpecChunk.class);itr.hasNext();){
                SpecChunk spec = itr.next();
                spec.resolve();
            }

            for(Iterator<SpecChunk> itr= packageDecoder.iterate(SpecChunk.class);itr.hasNext();) {
                SpecChunk spec = itr.next();
                spec.complete();
            }
            referenceIndex.end();
            packageDecoder.refresh();
            int counted = c.count;
            return packageDecoder;
        }
        // Reached only when no package block resolves; the reader is still closed by the finally
        // block.
        ErrorHandler.fail("Can not decode without package");
        return null;
        } finally {
            chunkReader.close();
        }
    }
}
