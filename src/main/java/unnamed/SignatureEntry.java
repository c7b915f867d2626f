/*
 * Stores a method signature in three slots at positions 0, 4 and 8: a short-form string in the
 * constant pool, a return type reference and a parameter list. encodeInto fills the slots from a
 * SignatureKey. getKey rebuilds that key from the return and parameter slots. writeDescriptor
 * prints the parameters in parentheses followed by the return type, and compareTo orders by return
 * type first and then by parameters.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class SignatureEntry extends AbstractSlotTable implements Comparable {

    public final BoundedStringCache constantPool;
    public final ReferenceCache returnType;
    public final ParameterList parameterTypes;

    public SignatureEntry() {
        super(12);
        constantPool = new BoundedStringCache(this, 0, 512);
        returnType = new ReferenceCache(ItemKind.TYPE, this, 4, 15);
        parameterTypes = new ParameterList(this, 8, 15);
    }

    @Override
    public final void encodeInto(Visitor visitor) {
        var sig = (SignatureKey) visitor;

        // Comparing with the current key first makes a repeated encode of the same signature do
        // nothing, so onKeyChanged is not called.
        var previousKey = this.getKey();
        if (sig.equals(previousKey)) {
            return;
        }

        var returnType = sig.returnType;
        var parameterTypes = sig.parameterTypes;

        // Build the short form: one character per type, return type first, 'L' for longer names.
        var buf = new StringBuilder();

        // Example: return type "V" gives 'V', while "Ljava/lang/String;" gives 'L'. With
        // parameters "I" and "Ljava/util/List;" the short form is "VIL". An empty type string
        // throws.
        char returnTypeCode;
        if (returnType.length() == 1) {
            returnTypeCode = returnType.charAt(0);
        } else {
            if (returnType.length() == 0) {
                throw new RuntimeException();
            }
            returnTypeCode = 'L';
        }
        buf.append(returnTypeCode);

        // A null parameter array adds no codes, so the short form is only the return code.
        if (parameterTypes != null) {
            for (var parameterType : parameterTypes) {
                char parameterTypeCode;
                if (parameterType.length() == 1) {
                    parameterTypeCode = parameterType.charAt(0);
                } else {
                    if (parameterType.length() == 0) {
                        throw new RuntimeException();
                    }
                    parameterTypeCode = 'L';
                }
                buf.append(parameterTypeCode);
            }
        }

        var key = QuotedString.of(buf.toString());

        this.constantPool.setValue(key);

        var newReturnType = new ParameterRef(returnType);
        this.returnType.setValue(newReturnType);

        // Stores null rather than an empty ParameterArray when there are no parameters.
        ParameterArray newParameterTypes = null;
        if (parameterTypes != null && parameterTypes.length != 0) {
            newParameterTypes = new ParameterArray(parameterTypes);
        }
        this.parameterTypes.setValue(newParameterTypes);

        // Called only after all three slots are written, with the key from before the change.
        this.onKeyChanged(previousKey);
    }

    @Override
    public final ItemKind getKind() {
        return ItemKind.SIGNATURE;
    }

    @Override
    public final void writeDescriptor(CodeWriter out) throws IOException {
        out.writeChar('(');
        var parameterTypes = this.getParameterTypeList();
        Iterator iter;
        // With no parameter list the output is "()" followed by the return type.
        if (parameterTypes != null) {
            var array = parameterTypes.items;
            iter = FilteredArrayIterator.iteratorOf(array);
        } else {
            iter = EmptyIterator.INSTANCE;
        }
        while (iter.hasNext()) {
            var ref = (ConstantItem2) iter.next();
            ref.writeTo(out);
        }
        out.writeChar(')');
        var returnType = (ConstantItem2) this.returnType.value;
        out.writeItem(returnType);
    }

    /**
     * Identity gives 0 and null gives -1. Otherwise the return types decide, and the parameter
     * lists only break ties.
     */
    @Override
    public final int compareTo(Object ignore) {
        var that = (SignatureEntry) ignore;
        if (that == this) {
            return 0;
        } else if (that == null) {
            return -1;
        }

        var result = ItemComparator.compareItems((ConstantItem2) this.returnType.value,
                (ConstantItem2) that.returnType.value);
        if (result != 0) {
            return result;
        }

        Iterator iter0;
        var parameterTypeList = this.getParameterTypeList();
        if (parameterTypeList != null) {
            var array = parameterTypeList.items;
            iter0 = FilteredArrayIterator.iteratorOf(array);
        } else {
            iter0 = EmptyIterator.INSTANCE;
        }
        Iterator iter1;
        var thatParameterTypeList = that.getParameterTypeList();
        if (thatParameterTypeList != null) {
            var array = thatParameterTypeList.items;
            iter1 = FilteredArrayIterator.iteratorOf(array);
        } else {
            iter1 = EmptyIterator.INSTANCE;
        }

        // Compares both parameter sequences element by element; a missing list is iterated as
        // empty.
        return ItemComparator.compareAll(iter0, iter1);
    }

    @Override
    public final SignatureKey getKey() {
        // If the return type does not resolve, the key stays null and null is what goes to
        // cacheKey.
        var returnType = (ParameterRef) this.returnType.resolve();

        SignatureKey key = null;
        if (returnType != null) {
            var parameterTypeList = this.getParameterTypeList();
            String[] parameterTypeStrings = null;
            if (parameterTypeList != null) {
                parameterTypeStrings = parameterTypeList.getTypeNames();
            }
            String returnTypeString = returnType.getDescriptor();
            key = new SignatureKey(parameterTypeStrings, returnTypeString);
        }
        return (SignatureKey) this.cacheKey(key);
    }

    public final ParameterCarrier getParameterTypeList() {
        return (ParameterCarrier) this.parameterTypes.resolve();
    }

    @Override
    public final void refresh() {
        // refresh and clearCaches visit the same three slots in the same order.
        constantPool.refresh();
        this.returnType.refresh();
        this.parameterTypes.refresh();
    }

    @Override
    public final void clearCaches() {
        this.constantPool.clear();
        this.returnType.clear();
        this.parameterTypes.clear();
    }

    @Override
    public final String toString() {
        var key = this.getKey();
        if (key != null) {
            return key.toString();
        }
        // Used when no key can be built; prints the raw parameter list and the return type value.
        return "(" + this.getParameterTypeList() + ")" + (ConstantItem2) this.returnType.value;
    }
}
