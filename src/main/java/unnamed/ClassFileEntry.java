/*
 * Describes one compiled class by its internal name, its metadata and, when it has one, the facade
 * name of its multifile group. The constructor derives the name from the metadata path. getClassId
 * splits that name back into a package and a short name, which description turns into a readable
 * label.
 */
package unnamed;

public final class ClassFileEntry implements SourceElement {
    public final InternalName className;
    public final InternalName facadeName;
    public final ClassMetadata metadata;

    public ClassFileEntry(ClassMetadata classMetadata, ProtoClass protoClass, NameTable nameTable, boolean z, SourceKind sourceKind) {
        // Each getClass call throws NullPointerException when its argument is null, so the
        // constructor rejects null inputs before doing any work.
        classMetadata.getClass();
        protoClass.getClass();
        nameTable.getClass();
        Context3 classId = ClassIds.fromPath(classMetadata.path);
        InternalName name = new InternalName(InternalName.fromClassId(classId));
        MetadataHeader header = classMetadata.header;
        String str = (String) header.extraString;
        MetadataKind kind = (MetadataKind) header.kind;
        // The header's extra string counts as a facade name only for multifile class parts and is
        // dropped for every other kind; an empty string also leaves the facade null.
        if (kind != MetadataKind.MULTIFILE_CLASS_PART) {
            str = null;
        }
        InternalName facade = str != null && str.length() > 0 ? InternalName.fromString(str) : null;
        this.className = name;
        this.facadeName = facade;
        this.metadata = classMetadata;
        Extension moduleName = JvmProtoExtensions.moduleName;
        moduleName.getClass();
        Number number = (Integer) Hasher.getExtension(protoClass, moduleName);
        if (number != null) {
            nameTable.getString(number.intValue());
        }
    }

    public final Context3 getClassId() {
        InternalName className = this.className;
        String internal = className.value;
        // Splits at the last slash: for a/b/C the package is a.b and the short name is C. A name
        // without a slash falls into the root package.
        int lastIndexOf = internal.lastIndexOf("/");
        Node2 packageName;
        if (lastIndexOf == -1) {
            packageName = Node2.ROOT;
            if (packageName == null) {
                InternalName.reportNull(9);
                throw null;
            }
        } else {
            packageName = new Node2(internal.substring(0, lastIndexOf).replace('/', '.'));
        }
        String d = className.internalName();
        d.getClass();
        // substringAfterLast returns the whole name when it contains no slash, so a name without a
        // package becomes its own short name.
        Dispatcher2 shortName = Dispatcher2.identifier(StringUtils.substringAfterLast('/', d, d));
        return new Context3(packageName, shortName);
    }

    @Override
    public final String description() {
        return StringBuilders.appendWith(new StringBuilder("Class '"), getClassId().toFqName().path.value, '\'');
    }

    @Override
    public final String toString() {
        Class<ClassFileEntry> c = ClassFileEntry.class;
        StringBuilder builder = new StringBuilder();
        ClassNames.appendName(c, builder, ": ");
        return builder.append(this.className).toString();
    }
}
