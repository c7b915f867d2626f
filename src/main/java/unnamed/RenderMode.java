/*
 * Enumerates three render modes as plain constants with no extra state.
 */
package unnamed;

public enum RenderMode
{
    RENDER_OVERRIDE, 
    RENDER_OPEN, 
    RENDER_OPEN_OVERRIDE;
}
