/*
 * Computes a property's JVM signature once, in the constructor, and getSignature returns the
 * stored string. When the metadata carries a signature, its name and descriptor strings from the
 * string table are joined. Otherwise a field signature is derived from the proto, and the result
 * is the escaped name, an optional suffix, "()" and the descriptor.
 */
package unnamed;

public final class PropertySignature extends Hasher {
    public final PropertyDescriptor descriptor;
    public final BuiltMessage proto;
    public final JvmProtoMetadata metadata;
    public final StringTable strings;
    public final TypeTable typeTable;
    public final String signature;

    public PropertySignature(PropertyDescriptor propertyDescriptor, BuiltMessage propertyProto, JvmProtoMetadata metadata, StringTable strings, TypeTable typeTable) {
        // Fails fast with NullPointerException when the proto, the strings or the type table is
        // null.
        propertyProto.getClass();
        strings.getClass();
        typeTable.getClass();
        this.descriptor = propertyDescriptor;
        this.proto = propertyProto;
        this.metadata = metadata;
        this.strings = strings;
        this.typeTable = typeTable;
        String str;
        if (metadata.hasSignature()) {
            // A name "getX" and a descriptor "()I" would join to "getX()I".
            str = strings.getString(metadata.propertySignature.nameIndex).concat(strings.getString(metadata.propertySignature.descIndex));
        } else {
            ExtensionRegistry companion = PropertySignatures.registry;
            MethodSignature fieldSignature = PropertySignatures.getFieldSignature(propertyProto, strings, typeTable, true);
            // Without a field signature, construction cannot continue. Log3.error is called with
            // the descriptor, and if that call returns, throw null raises a NullPointerException.
            if (fieldSignature == null) {
                Log3.error("No field signature for property: ", propertyDescriptor);
                throw null;
            }
            String str2 = fieldSignature.name;
            String str3 = fieldSignature.desc;
            StringBuilder append = new StringBuilder().append(JvmNameUtils.escape(str2));
            ReferenceKey containingDeclaration = propertyDescriptor.getContainingDeclaration();
            containingDeclaration.getClass();
            // The suffix stays empty unless one of the two visibility cases below applies.
            String str4 = "";
            // For a private property in a package container, the suffix starts from the module
            // name found in the classModuleName extension, or "main" when that extension is
            // absent.
            if (Objects2.equals(propertyDescriptor.getVisibility(), Visibilities.PRIVATE) && (containingDeclaration instanceof PackageContainer)) {
                ProtoContainer protoContainer = ((PackageContainer) containingDeclaration).protoContainer;
                Key key = JvmProtoBuf.classModuleName;
                key.getClass();
                Number number = (Integer) Hasher.getExtension(protoContainer, key);
                if (number != null) {
                    str4 = strings.getString(number.intValue());
                } else {
                    str4 = "main";
                }
                // The module name goes through StringReplacer with "_" and gets "$" in front. With
                // "main", if the replacer leaves it unchanged, the suffix is "$main".
                str4 = "$".concat(StringReplacer.INSTANCE.replace(str4, "_"));
            } else if (Objects2.equals(propertyDescriptor.getVisibility(), Visibilities.PUBLIC) && (containingDeclaration instanceof ClassContainer)) {
                ClassResource classResource = ((DeserializedPropertyDescriptor) propertyDescriptor).container;
                if (classResource instanceof FacadeSource) {
                    FacadeSource facadeSource = (FacadeSource) classResource;
                    if (facadeSource.facadeName != null) {
                        String internalName = facadeSource.className.getInternalName();
                        internalName.getClass();
                        str4 = "$" + ClassId.fromString(StringUtils.replaceChar('/', internalName, internalName)).asString();
                    }
                }
            }
            // An escaped name "x", the suffix "$main" and the descriptor "I" give "x$main()I".
            str = append.append(str4).append("()").append(str3).toString();
        }
        this.signature = str;
    }

    @Override 
    public final String getSignature() {
        return this.signature;
    }
}
