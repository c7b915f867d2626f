/*
 * Models a smali class definition: readFrom parses the class header and then its super, source,
 * annotation, field and method rules into sections attached to this object, after which a
 * post-pass may give initial values to entries of directMethods. writeTo prints the model back in
 * a fixed order. The three sections are built and attached in the constructor, while the
 * annotation set is created on first use.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class SmaliClassDef extends SmaliElement {

    /**
     * Set only when a SUPER rule is parsed; otherwise stays null.
     */
    public ParameterRef superType;
    /**
     * Null unless a SOURCE rule is parsed; writeTo then omits the source line.
     */
    public QuotedString sourceInfo;
    public final FieldSection instanceFields;
    public final MethodSection directMethods;
    public final MethodSection virtualMethods;

    /**
     * Each section is attached to this class here, so all exist before readFrom fills them.
     */
    public SmaliClassDef() {
        this.instanceFields = new FieldSection();
        this.directMethods = new MethodSection(0);
        this.virtualMethods = new MethodSection(1);
        this.instanceFields.attach(this);
        this.directMethods.attach(this);
        this.virtualMethods.attach(this);
    }

    @Override
    public final void readFrom(InstructionReader reader) throws IOException {
        reader.skipWhitespace();
        // The input must open with the class rule; flags and the class type follow, and name keeps
        // the type in descriptor form.
        ParseFailureException.expectRule(reader, SmaliModel.CLASS, false);
        this.flags = AccessFlag.parseFlags(reader);
        this.name = ParameterRef.parse(reader).getDescriptor();
        // Reads rules until the input ends; another class rule, or any rule no branch handles,
        // also ends the loop.
        while (true) {
            if (!reader.atEnd()) {
                reader.skipWhitespace();
                // The rule read here only decides which branch parses the following text.
                SmaliModel rule = SmaliModel.parseRule(reader, false);
                if (rule == SmaliModel.CLASS) {
                    break;
                }
                if (rule == SmaliModel.SUPER) {
                    ParseFailureException.expectRule(reader, SmaliModel.SUPER, false);
                    this.superType = ParameterRef.parse(reader);
                } else if (rule == SmaliModel.SOURCE) {
                    ParseFailureException.expectRule(reader, SmaliModel.SOURCE, false);
                    reader.skipSeparator();
                    this.sourceInfo = QuotedString.parse(reader);
                } else if (rule == SmaliModel.ANNOTATION) {
                    // The annotation set is built and attached on the first ANNOTATION rule and
                    // reused for later ones.
                    AnnotationSet set = this.annotations;
                    if (set == null) {
                        set = new AnnotationSet(0);
                        this.annotations = set;
                        set.attach(this);
                    }
                    set.readFrom(reader);
                } else if (rule == SmaliModel.DIRECT_METHOD) {
                    this.directMethods.readFrom(reader);
                } else if (rule == SmaliModel.VIRTUAL_METHOD) {
                    this.virtualMethods.readFrom(reader);
                } else {
                    // A null or unknown rule lands here and stops parsing.
                    if (rule != SmaliModel.FIELD) {
                        break;
                    }
                    this.instanceFields.readFrom(reader);
                }
                reader.skipWhitespace();
            } else {
                break;
            }
        }
        reader.skipWhitespace();
        // Entries without an initial value that <clinit> does not set with an sp* instruction get a default value.
        ParameterRef ref;
        // Post-pass over directMethods entries accepted by SmaliPredicate(9); an entry qualifies
        // only if A is still null, j() is true and its flags x include CONSTRUCTOR.
        Iterator entries = CollectionUtil.filter(this.directMethods.iterator(), new SmaliPredicate(9));
        while (entries.hasNext()) {
            com.reandroid.dex.smali.model.b smaliMethod = (com.reandroid.dex.smali.model.b) entries.next();
            if (smaliMethod.A == null && smaliMethod.j() && Encoder2.containsFlag(smaliMethod.x, AccessFlag.CONSTRUCTOR)) {
                SmaliClassDef use;
                if (com.reandroid.dex.smali.model.b.class.isInstance(SmaliClassDef.class)) {
                    use = (SmaliClassDef) (Object) smaliMethod;
                } else {
                    // use comes from a(SmaliClassDef.class); if it is null the entry is skipped
                    // below.
                    use = (SmaliClassDef) smaliMethod.a(SmaliClassDef.class);
                }
                ParameterRef ref2 = smaliMethod.f();
                ref = smaliMethod.z;
                // The key combines f()'s descriptor, w and z's descriptor; if f() or z is null
                // there is no key and the entry is skipped.
                MappingEntry initializerForFinalField = ref2 != null && ref != null ?
                        new MappingEntry(ref2.getDescriptor(), smaliMethod.w,
                                ref.getDescriptor()) :
                        null;
                if (use != null && initializerForFinalField != null) {
                    // Looks in use.virtualMethods, filtered by SmaliPredicate(10), for the first
                    // candidate whose signature is CLINIT.
                    Iterator methods = CollectionUtil.filter(use.virtualMethods.iterator(), new SmaliPredicate(10));
                    MethodDef clInitForInstruction = null;
                    while (methods.hasNext()) {
                        MethodDef candidate = (MethodDef) methods.next();
                        // Non-static or undefined candidates are skipped before any signature
                        // test.
                        if (!Encoder2.containsFlag(candidate.flags, AccessFlag.STATIC) || !candidate.isDefined()) {
                            continue;
                        }
                        MethodSignature key = candidate.getKey();
                        boolean isClinit;
                        if (key != null) {
                            // The identity check settles the common case; otherwise the name must
                            // be <clinit>, the kind must match CLINIT's, parameters must compare
                            // equal to null and the return type must be V.
                            if (key == MethodSignature.CLINIT) {
                                isClinit = true;
                            } else if (TextUtil.areEqual("<clinit>", key.name)
                                    && MethodSignature.CLINIT.getKind() == key.getKind()
                                    && CompareUtil.compare(null, key.parameters) == 0) {
                                isClinit = TextUtil.areEqual("V", key.returnType);
                            } else {
                                isClinit = false;
                            }
                        } else {
                            isClinit = false;
                        }
                        if (isClinit) {
                            clInitForInstruction = candidate;
                            break;
                        }
                    }
                    // Starts true, so a missing <clinit>, or one that never refers to the key,
                    // still leads to assignment below.
                    boolean actualInit = true;
                    if (clInitForInstruction != null) {
                        Iterator instructions = clInitForInstruction.code.instructions();
                        while (instructions.hasNext()) {
                            com.reandroid.dex.smali.model.c instruction = (com.reandroid.dex.smali.model.c) instructions.next();
                            Operand operand = instruction.g();
                            // Only the first instruction whose field operand equals the key is
                            // examined; the loop stops there whatever the opcode.
                            if (initializerForFinalField.equals(operand instanceof FieldOperand ? ((FieldOperand) operand).key : null)) {
                                OpcodeInfo opcode = instruction.f();
                                if (opcode.kind == OpcodeKind.FIELD_REF) {
                                    String opcodeName = opcode.name;
                                    // Only a FIELD_REF opcode named with a leading "sp" clears
                                    // actualInit: one named "sput" blocks the assignment, one
                                    // named "sget" does not.
                                    if (opcodeName.charAt(0) == 's' && opcodeName.charAt(1) == 'p') {
                                        actualInit = false;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    if (actualInit) {
                        ParameterRef signature = initializerForFinalField.getSignature();
                        String descriptor = signature.getDescriptor();
                        NodeValue objectValue;
                        // Array descriptors (longer than one char, starting with '[') and all
                        // non-primitive types get SmaliObjectValue, so "[I" is treated as an
                        // object, not an int.
                        if (descriptor.length() > 1 && descriptor.charAt(0) == '[' || !signature.isPrimitive()) {
                            objectValue = new SmaliObjectValue();
                        } else if (ParameterRef.INT.equals(signature)) {
                            objectValue = new SmaliIntValue();
                        } else if (ParameterRef.BYTE.equals(signature)) {
                            objectValue = new SmaliByteValue();
                        } else if (ParameterRef.DOUBLE.equals(signature)) {
                            objectValue = new SmaliDoubleValue();
                        } else if (ParameterRef.FLOAT.equals(signature)) {
                            objectValue = new SmaliFloatValue();
                        } else if (ParameterRef.LONG.equals(signature)) {
                            objectValue = new SmaliLongValue();
                        } else if (ParameterRef.BOOLEAN.equals(signature)) {
                            objectValue = new SmaliBooleanValue();
                        } else if (ParameterRef.SHORT.equals(signature)) {
                            objectValue = new SmaliShortValue();
                        } else if (ParameterRef.CHAR.equals(signature)) {
                            objectValue = new SmaliCharValue();
                        } else {
                            // A primitive matching none of the listed types logs a warning and
                            // returns from readFrom, so later entries of this post-pass are not
                            // visited.
                            Log3.warn("Undefined: ", signature);
                            return;
                        }
                        smaliMethod.A = objectValue;
                        // attach links the new value to its entry, as the sections are linked to
                        // this class in the constructor.
                        objectValue.attach(smaliMethod);
                    }
                }
            }
        }
    }

    @Override
    public final String describe() {
        // name holds a descriptor, so it is passed through formatType here just as in writeTo.
        return "class = " + ParameterRef.formatType(this.name);
    }

    @Override
    public final void writeTo(CodeWriter writer) throws IOException {
        // Output order is fixed: header, super, optional source, fields, annotations, direct
        // methods, then virtual methods, whatever order readFrom met them in.
        SmaliModel.CLASS.writeTo(writer);
        Encoder2.writeFlags(writer, this.flags);
        writer.writeToken(ParameterRef.formatType(this.name));
        writer.indent(1);
        SmaliModel.SUPER.writeTo(writer);
        writer.writeToken(this.superType);
        QuotedString quotedString = this.sourceInfo;
        if (quotedString != null) {
            writer.indent(1);
            SmaliModel.SOURCE.writeTo(writer);
            quotedString.writeTo(writer);
        }
        this.instanceFields.writeTo(writer);
        // The annotation block is written only when hasAnnotations() is true.
        if (hasAnnotations()) {
            writer.indent(2);
            writer.writeKeyword("annotations");
            writer.writeAll(this.annotations.iterator());
        }
        this.directMethods.writeTo(writer);
        this.virtualMethods.writeTo(writer);
    }

    @Override
    public final SmaliModel getModel() {
        throw null;
    }
}
