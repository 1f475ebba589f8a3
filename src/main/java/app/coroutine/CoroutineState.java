/*
 * Three-state enum whose constants are also kept in a Kotlin EnumEntries list.
 */
package app.coroutine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CoroutineState {

    COROUTINE_SUSPENDED,

    UNDECIDED,

    RESUMED;

    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());

}
