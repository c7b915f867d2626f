package unnamed;

import java.io.IOException;

/**
 * Base class whose writing and visiting go through its delegate.
 */
public abstract class AbstractWritableMessage extends MessageBase implements ConfigSource {
    @Override
    public void writeTo(InstructionReader out) throws IOException {
        // out is prepared before the delegate is passed to expectRule.
        out.prepare();

        ParseFailureException.expectRule(out, this.delegate(), false);
    }

    @Override
    public void visit(CodeWriter parser) throws IOException {
        delegate().visit(parser);
    }
}
