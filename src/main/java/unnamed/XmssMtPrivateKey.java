/*
 * PrivateKey for the XMSSMT algorithm whose parameters, state and root info are held in transient
 * fields. Equality and hashing use the parameters and the state's byte form. getEncoded builds a
 * PKCS#8-labelled encoding through KeyInfoEncoder and returns null if that throws IOException.
 */
package unnamed;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

public final class XmssMtPrivateKey
    implements PrivateKey
{

    public transient KeyParams params;
    public transient KeyState state;
    public transient KeyAttributes rootInfo;

    @Override
    public final boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (object instanceof XmssMtPrivateKey)
        {
            XmssMtPrivateKey other = (XmssMtPrivateKey)object;

            // Because state is compared by its bytes, two distinct state objects holding the same
            // bytes count as equal.
            return (params.equalsTo(other.params)) && Arrays.equals(state.toByteArray(), other.state.toByteArray());
        }

        return false;
    }

    @Override
    public final String getAlgorithm()
    {
        return "XMSSMT";
    }

    @Override
    public final byte[] getEncoded()
    {
        try
        {
            return KeyInfoEncoder.encode(state, rootInfo).getEncoded();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public final String getFormat()
    {
        return "PKCS#8";
    }

    @Override
    public final int hashCode()
    {
        int sum = Arrays2.hashCode(params.encoded);

        // Combines the hashes as stateHash * 37 + paramsHash, taking the parameter hash from
        // params.encoded.
        return Arrays2.hashCode(state.toByteArray()) * 37 + sum;
    }
}
