/*
 * Exposes the app's data directory through the Storage Access Framework as one root whose files
 * can be browsed, opened, created, renamed and deleted. The ID "root" names the directory itself,
 * and "root/" plus the slash-separated relative path names anything below it. resolve turns an ID
 * into a File and documentId does the reverse, and both refuse canonical paths outside rootPath.
 * onCreate must have set root and rootPath before any other call works. Failures surface as
 * FileNotFoundException, the only checked exception these overrides declare, and fileError keeps
 * the underlying cause.
 */
package com.velvolor.app;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Read/write access to the application's protected data directory.
 */
public final class AppFilesDocumentsProvider extends DocumentsProvider {
    private static final String ROOT_ID = "velvolor_files";
    private static final String ROOT_DOC_ID = "root";
    private static final String[] ROOT_COLUMNS = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_MIME_TYPES, Root.COLUMN_FLAGS,
            Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES
    };
    private static final String[] DOCUMENT_COLUMNS = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS,
            Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED
    };

    /**
     * Set once in onCreate; rootPath is the canonical form used for every containment check.
     */
    private File root;
    private String rootPath;

    @Override
    public boolean onCreate() {
        // Returning false when the data directory cannot be canonicalized leaves the provider
        // without a rootPath.
        if (getContext() == null) return false;
        root = getContext().getDataDir();
        root.mkdirs();
        try {
            rootPath = root.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Reports a single root that is local-only and supports create; its free space comes from the
     * file system holding rootPath.
     */
    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(resolveProjection(projection, ROOT_COLUMNS));
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Root.COLUMN_ROOT_ID, ROOT_ID);
        row.add(Root.COLUMN_DOCUMENT_ID, ROOT_DOC_ID);
        row.add(Root.COLUMN_TITLE, "清风私有文件");
        row.add(Root.COLUMN_SUMMARY, "应用数据目录（请勿在运行时修改数据库）");
        row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY | Root.FLAG_SUPPORTS_CREATE);
        row.add(Root.COLUMN_MIME_TYPES, "*/*");
        if (getContext() != null) {
            row.add(Root.COLUMN_ICON, getContext().getApplicationInfo().icon);
        }
        row.add(Root.COLUMN_AVAILABLE_BYTES, new StatFs(rootPath).getAvailableBytes());
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(resolveProjection(projection, DOCUMENT_COLUMNS));
        includeFile(cursor, resolve(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        File parent = resolve(parentDocumentId);
        if (!parent.isDirectory()) {
            throw new FileNotFoundException("Not a directory: " + parentDocumentId);
        }
        MatrixCursor cursor = new MatrixCursor(resolveProjection(projection, DOCUMENT_COLUMNS));
        File[] children = parent.listFiles();
        if (children != null) {
            // Sorted by name without regard to case, so A.txt, b.txt and C.txt list in that order;
            // the sortOrder argument is not used.
            Arrays.sort(children, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
            for (File child : children) {
                try {
                    // Called only to test containment: children that canonicalize outside the
                    // root, such as symlinks to elsewhere, make documentId throw and are left out.
                    documentId(child);
                } catch (FileNotFoundException e) {
                    continue; // Entries that resolve outside the root are not listed.
                }
                includeFile(cursor, child);
            }
        }
        return cursor;
    }

    @Override
    public String getDocumentType(String documentId) throws FileNotFoundException {
        return mimeType(resolve(documentId));
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        File file = resolve(documentId);
        if (!file.isFile()) throw new FileNotFoundException("Not a file: " + documentId);
        // ParcelFileDescriptor.parseMode turns the string mode, such as r, w, wt or rw, into open
        // flags; directories are refused before this point.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File parent = resolve(parentDocumentId);
        if (!parent.isDirectory()) throw new FileNotFoundException("Not a directory: " + parentDocumentId);
        // safeName keeps the new entry directly inside parent. An existing name is not altered, so
        // creating it fails with Already exists.
        File child = new File(parent, safeName(displayName));
        try {
            // A directory is made only for the directory MIME type; every other type creates an
            // empty file.
            boolean created = Document.MIME_TYPE_DIR.equals(mimeType)
                    ? child.mkdir() : child.createNewFile();
            if (!created) throw new IOException("Already exists or cannot be created");
            return documentId(child);
        } catch (IOException e) {
            throw fileError("Cannot create " + displayName, e);
        }
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        File file = resolve(documentId);
        // The ID root resolves to the root File itself, which is refused here.
        if (file.equals(root)) throw new FileNotFoundException("The root directory cannot be deleted");
        try {
            deleteRecursively(file);
        } catch (IOException e) {
            throw fileError("Cannot delete " + documentId, e);
        }
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = resolve(documentId);
        if (file.equals(root)) throw new FileNotFoundException("The root directory cannot be renamed");
        // The new name stays in the same directory. An existing target is refused before renameTo,
        // and the returned ID reflects the new path.
        File renamed = new File(file.getParentFile(), safeName(displayName));
        if (renamed.exists()) throw new FileNotFoundException("Already exists: " + displayName);
        if (!file.renameTo(renamed)) throw new FileNotFoundException("Cannot rename " + documentId);
        return documentId(renamed);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String childDocumentId) {
        // True only when the child's canonical path lies strictly below the parent's; the
        // separator stops files2 from counting as a child of files, and any failure to resolve
        // answers false.
        try {
            File parent = resolve(parentDocumentId);
            File child = resolve(childDocumentId);
            return child.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator);
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Row flags depend on the kind of entry: directories allow create, delete and rename, writable
     * files also allow write, and the root itself allows only create. Size is filled in for files
     * and left null otherwise.
     */
    private void includeFile(MatrixCursor cursor, File file) throws FileNotFoundException {
        MatrixCursor.RowBuilder row = cursor.newRow();
        String type = mimeType(file);
        int flags = file.isDirectory()
                ? Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                : file.canWrite()
                ? Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                : Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
        row.add(Document.COLUMN_DOCUMENT_ID, documentId(file));
        // The root is shown as data instead of its own directory name.
        row.add(Document.COLUMN_DISPLAY_NAME, file.equals(root) ? "data" : file.getName());
        row.add(Document.COLUMN_MIME_TYPE, type);
        row.add(Document.COLUMN_FLAGS, file.equals(root) ? Document.FLAG_DIR_SUPPORTS_CREATE : flags);
        row.add(Document.COLUMN_SIZE, file.isFile() ? file.length() : null);
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /**
     * Maps an ID to an existing File below the root, e.g. root/files/a.txt to the data directory's
     * files/a.txt. An ID without the root/ prefix, a path that canonicalizes outside the root, and
     * a missing file all throw.
     */
    private File resolve(String documentId) throws FileNotFoundException {
        if (ROOT_DOC_ID.equals(documentId)) return root;
        if (documentId == null || !documentId.startsWith(ROOT_DOC_ID + "/")) {
            throw new FileNotFoundException("Invalid document ID");
        }
        File file = new File(root, documentId.substring(ROOT_DOC_ID.length() + 1));
        try {
            String canonical = file.getCanonicalPath();
            if (!canonical.startsWith(rootPath + File.separator)) {
                throw new FileNotFoundException("Path escapes filesDir");
            }
            if (!file.exists()) throw new FileNotFoundException("Document does not exist: " + documentId);
            return file;
        } catch (IOException e) {
            throw fileError("Cannot resolve " + documentId, e);
        }
    }

    /**
     * Inverse of resolve: the canonical path relative to the root, joined with slashes. Because
     * the canonical path is used, a symlinked entry gets the ID of its target.
     */
    private String documentId(File file) throws FileNotFoundException {
        try {
            String canonical = file.getCanonicalPath();
            if (canonical.equals(rootPath)) return ROOT_DOC_ID;
            if (!canonical.startsWith(rootPath + File.separator)) {
                throw new FileNotFoundException("Path escapes filesDir");
            }
            return ROOT_DOC_ID + "/" + canonical.substring(rootPath.length() + 1)
                    .replace(File.separatorChar, '/');
        } catch (IOException e) {
            throw fileError("Cannot build document ID", e);
        }
    }

    /**
     * The extension is lowercased, so Report.PDF maps like report.pdf; an unknown or missing
     * extension falls back to application/octet-stream.
     */
    private static String mimeType(File file) {
        if (file.isDirectory()) return Document.MIME_TYPE_DIR;
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
        String value = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return value == null ? "application/octet-stream" : value;
    }

    /**
     * Rejects null or empty names, any slash or backslash, and the names . and .., so the result
     * is always a single path part.
     */
    private static String safeName(String name) throws FileNotFoundException {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                || ".".equals(name) || "..".equals(name)) {
            throw new FileNotFoundException("Invalid display name");
        }
        return name;
    }

    private static String[] resolveProjection(String[] projection, String[] defaultProjection) {
        return projection == null ? defaultProjection : projection;
    }

    /**
     * Wraps another IOException as the FileNotFoundException these overrides may throw, keeping
     * the original as its cause.
     */
    private static FileNotFoundException fileError(String prefix, Exception cause) {
        FileNotFoundException error = new FileNotFoundException(prefix + ": " + cause.getMessage());
        error.initCause(cause);
        return error;
    }

    /**
     * Deletes children before their directory and stops at the first failure, so a failed delete
     * can leave part of a tree removed.
     */
    private static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        if (!file.delete()) throw new IOException("Delete failed: " + file);
    }
}
