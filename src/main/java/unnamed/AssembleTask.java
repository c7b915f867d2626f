/*
 * Assembles a text snippet into machine code for the architecture of the ELF resolved from a
 * project, platform and engine, and returns a JSON object describing the result. The constructor
 * captures every input, and get does the work, reporting blank assembly text as an error result
 * instead of throwing. On arm32 the address and mode are adjusted before the bytes are produced
 * and formatted as space-separated hex.
 */
package unnamed;

import org.json.JSONObject;

public final class AssembleTask implements Supplier2 {
    public final ProjectContext target;
    public final String platform;
    public final String engine;
    public final String asmText;
    public final long address;
    public final Boolean thumbOverride;
    public final String modeSpec;

    public AssembleTask(ProjectContext target, String platform, String engine, String asmText, long address, Boolean thumbOverride, String modeSpec) {
        this.target = target;
        this.platform = platform;
        this.engine = engine;
        this.asmText = asmText;
        this.address = address;
        this.thumbOverride = thumbOverride;
        this.modeSpec = modeSpec;
    }

    @Override
    public final Object get() {
        try {
            ProjectContext target;
            String platform;
            String engine;
            String asmText;
            long address;
            Boolean thumbOverride;
            String modeSpec;
            target = this.target;
            platform = this.platform;
            engine = this.engine;
            asmText = this.asmText;
            address = this.address;
            thumbOverride = this.thumbOverride;
            modeSpec = this.modeSpec;

            ParsedElf elf = AnalysisUtils.resolveElf(target, platform, engine);
            if (StringUtils.isBlank(asmText)) {
                return ComposeHelpers.errorResult("INVALID_ARGUMENT", "asm must not be blank", "asm", asmText);
            }
            // On arm32 the low address bit marks Thumb code, so it is cleared; an address of
            // 0x1001 assembles at 0x1000.
            long asmAddr = !elf.architecture.equals("arm32") ? address : address & ~1L;
            boolean thumb = thumbOverride != null ? thumbOverride : modeSpec.equals("thumb");
            // Thumb is used when the override or mode already asks for it, or when mode is auto on
            // arm32 with an odd address; an override of false does not block that auto case.
            if (!thumb && (!modeSpec.equals("auto") || !elf.architecture.equals("arm32") || (address & 1) != 1)) {
                thumb = false;
            } else {
                thumb = true;
            }

            byte[] data = AssemblerBridge.INSTANCE.assemble(asmText, elf.architecture, asmAddr, thumb);
            String hexString = ArrayUtils.joinToString(data, " ", new LineFilter(13));
            JSONObject result = new JSONObject().put("architecture", elf.architecture).put("addr", ProjectContext.formatAddress(asmAddr)).put("thumb", thumb).put("mode", thumb ? "thumb" : elf.architecture).put("asm", asmText).put("size", data.length).put("hex", hexString);
            ComposeHelpers.validateResult(result);
            return result;
        } catch (Throwable thrown) {
            // Rethrows anything unchanged, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
