/*
 * Six presets: default, fast and slow variants for spatial work and for effects.
 */
package unnamed;

public enum QualityPreset {
    DefaultSpatial,
    FastSpatial,
    SlowSpatial,
    DefaultEffects,
    FastEffects,
    SlowEffects
}
