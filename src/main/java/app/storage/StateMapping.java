/*
 * Maps each AppStateScope ordinal to a case number: BACKGROUND to 1, FOREGROUND to 2 and ALL to 3.
 * Any other constant keeps the default 0, and sizing by values().length keeps every ordinal in
 * bounds.
 */
package app.storage;

import app.state.AppStateScope;

// Switch table for AppStateScope values.
public final class StateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[AppStateScope.values().length];

    static {
        $EnumSwitchMapping$0[AppStateScope.BACKGROUND.ordinal()] = 1;
        $EnumSwitchMapping$0[AppStateScope.FOREGROUND.ordinal()] = 2;
        $EnumSwitchMapping$0[AppStateScope.ALL.ordinal()] = 3;
    }
}
