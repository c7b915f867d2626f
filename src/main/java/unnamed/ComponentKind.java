/*
 * Three component kinds, declared in ordinal order CORE, META, EXTRA.
 */
package unnamed;

public enum ComponentKind {

    CORE,

    META,

    EXTRA
}
