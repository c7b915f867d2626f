/*
 * Turns an input stream into a list of DexFile2 objects, holding either one raw dex image or the
 * entries a zip collector gathers from an archive file. The first four bytes decide the path. A
 * dex magic match or a .dex name reads the whole stream. A zip magic match or a listed archive
 * extension hands the File to ZipUtils. createDexFile can verify the header checksum, and it draws
 * an id from a counter that all loaders share under the class lock.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.Adler32;

public final class DexFileLoader {
   public static final Logger4 logger = LoggerFactory2.getLogger(DexFileLoader.class);
   /**
    * Shared across instances and guarded by the class monitor in createDexFile; it is
    * pre-incremented, so the first id issued is 2.
    */
   public static int nextId = 1;
   public final DexOptions config;

   public DexFileLoader(DexOptions config) {
      this.config = config;
   }

   public final List openDexFiles(File file, InputStream stream, String fileName) {
      try {
         // mark and reset are needed to re-read the header bytes, so streams without mark support
         // are wrapped in a buffer.
         if(!stream.markSupported()) {
            stream = new BufferedInputStream(stream);
         }

         List result;
         try {
            byte[] header = new byte[4];
            stream.mark(4);
            // If this read returns fewer than four bytes, the result is an empty list.
            if(stream.read(header) != 4) {
               result = Collections.EMPTY_LIST;
            } else {
               byte[] dexMagic = ComposeHelpers.DEX_MAGIC;
               boolean acceptWithoutExtension = false;
               int index = 0;

               boolean isDex;
               while(true) {
                  if(index >= 4) {
                     isDex = true;
                     break;
                  }

                  if(header[index] != dexMagic[index]) {
                     isDex = false;
                     break;
                  }

                  ++index;
               }

               // A .dex file name is accepted even when the magic does not match, so bad content
               // is caught only if createDexFile verifies the checksum.
               if(isDex || fileName.endsWith(".dex")) {
                  // Rewinds to the mark so the four header bytes are included in the copied image.
                  stream.reset();
                  ByteArrayOutputStream output = new ByteArrayOutputStream();
                  byte[] buffer = new byte[8192];

                  while(true) {
                     int read = stream.read(buffer);
                     if(read == -1) {
                        result = Collections.singletonList(this.createDexFile(fileName, output.toByteArray()));
                        break;
                     }

                     output.write(buffer, 0, read);
                  }
               } else {
                  result = Collections.EMPTY_LIST;
                  // Archives are read through the File, so a stream-only call with a non-dex
                  // header returns an empty list.
                  if(file != null) {
                     byte[] zipMagic = ComposeHelpers.ZIP_LOCAL_HEADER_MAGIC;
                     int zipIndex = 0;

                     boolean isZip;
                     while(true) {
                        if(zipIndex >= 4) {
                           isZip = true;
                           break;
                        }

                        if(header[zipIndex] != zipMagic[zipIndex]) {
                           isZip = false;
                           break;
                        }

                        ++zipIndex;
                     }

                     boolean accepted = true;
                     if(!isZip) {
                        File currentDir = FileConstants.CURRENT_DIR;
                        // 46 is the '.' character. For app.apk the extension is apk, and a name
                        // with no dot is rejected because acceptWithoutExtension is false.
                        int dotIndex = fileName.lastIndexOf(46);
                        String extension;
                        if(dotIndex == -1) {
                           extension = null;
                        } else {
                           extension = fileName.substring(dotIndex + 1);
                        }

                        boolean isArchive;
                        if(extension != null) {
                           isArchive = FileConstants.ARCHIVE_EXTENSIONS.contains(extension);
                        } else {
                           isArchive = acceptWithoutExtension;
                        }

                        accepted = isArchive;
                     }

                     if(accepted) {
                        ArrayList dexFiles = new ArrayList();

                        try {
                           ZipEntryCollector collector = new ZipEntryCollector(1, this, dexFiles);
                           ZipFileAdapter adapter = new ZipFileAdapter(collector);
                           ZipUtils.processZip(file, adapter);
                        } catch (Exception e) {
                           // Zip failures are logged, not thrown, and any dex files collected
                           // before the failure are still returned.
                           logger.error("Failed to process zip file: {}", file.getAbsolutePath(), e);
                        }

                        result = dexFiles;
                     }
                  }
               }
            }
         } catch (Throwable e) {
            // The stream is closed on failure too, and any close error is attached as suppressed
            // so the original exception propagates.
            try {
               stream.close();
            } catch (Throwable closeError) {
               e.addSuppressed(closeError);
            }

            throw e;
         }

         stream.close();
         return result;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public final DexFile2 createDexFile(String fileName, byte[] bytes) {
      // Dex header layout: a little-endian Adler-32 checksum at offset 8 covers every byte from
      // offset 12 to the end.
      if(this.config.verifyChecksum) {
         int length = bytes.length;
         // Fewer than 12 bytes cannot hold the checksum field and the start of the checked range,
         // so the file is rejected as truncated.
         if(length < 12) {
            StringBuilder builder = new StringBuilder();
            builder.append("Dex file truncated, length: ");
            builder.append(length);
            builder.append(", file: ");
            builder.append(fileName);
            String message = builder.toString();
            throw new RequiredFieldsException(message);
         }

         int expected = ByteBuffer.wrap(bytes, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
         Adler32 adler = new Adler32();
         adler.update(bytes, 12, length - 12);
         // Adler32 returns an unsigned 32-bit value in a long. The int cast keeps the same bits,
         // so it compares directly with the signed header field.
         int actual = (int)adler.getValue();
         if(expected != actual) {
            String message = String.format("Bad dex file checksum: 0x%08x, expected: 0x%08x, file: %s", new Object[]{Integer.valueOf(actual), Integer.valueOf(expected), fileName});
            throw new RequiredFieldsException(message);
         }
      }

      int id;
      synchronized(DexFileLoader.class) {
         ++nextId;
         // Issued ids stay within 1..65534: from 65534 the counter steps to 65535, resets, and 1
         // is issued.
         if(nextId >= 65535) {
            nextId = 1;
         }

         id = nextId;
      }

      return new DexFile2(id, fileName, bytes);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
