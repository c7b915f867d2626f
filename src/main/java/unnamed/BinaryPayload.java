package unnamed;

/**
 * A payload containing a byte sequence.
 */
public abstract class BinaryPayload extends BasePayload {

   /**
    * Returns the payload bytes.
    *
    * @return the payload bytes.
    */
   public abstract byte[] getBytes();
}
