/*
 * Integer view over the context's byte array at a fixed offset: width 0 selects a 4-byte int and
 * any other width a 2-byte short, read and written through Buffer2. The array is fetched from the
 * context on each access, so the field follows whatever bytes the context currently holds.
 */
package unnamed;

public final class PrimitiveValueField extends BaseField
        implements ValueHolder4 {

    public final int width;


    public PrimitiveValueField(Context2 context, int offset, int byteWidth) {
        super(context, offset);
        this.width = byteWidth;
    }

    @Override
    public int get() {
        int dataOffset = offset;
        switch (width) {
            case 0:
            {
                byte[] data = context.getBytes();

                int val = Buffer2.readInt(dataOffset, data);
                return val;
            }

            default:
            {
                byte[] data = context.getBytes();

                int val = Buffer2.readShort(dataOffset, data);
                return val;
            }
        }
    }

    @Override
    public void set(int newValue) {
        int dataOffset = offset;
        switch (width) {
            case 0:
                byte[] data = context.getBytes();
                Buffer2.writeInt(data, dataOffset, newValue);
                break;

            default:
                byte[] dat = context.getBytes();
                Buffer2.writeShort(dat, dataOffset, newValue);
                break;
        }
    }

    @Override
    public String toString() {
        int dataOffset = offset;
        String result = null;
        switch (width) {
            case 0:
                // Too few bytes past the offset prints NULL instead of reading: with 10 bytes and
                // offset 8, width 0 leaves 2 remaining, under 4, so NULL.
                int remaining = context.getBytes().length - dataOffset;
                result = remaining < 4 ? "NULL" : Integer.toString(get());
                break;

            default:
                int left = context.getBytes().length - dataOffset;
                result = left < 2 ? "NULL" : Integer.toString(get());
                break;
        }

        return result;
    }
}
