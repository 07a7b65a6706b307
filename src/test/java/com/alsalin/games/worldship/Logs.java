/*
 * Reads back, in order, the messages Robolectric's ShadowLog holds for one tag, so tests can
 * assert on what the SDK, the Lua bridge and the game logged.
 */
package com.alsalin.games.worldship;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Messages logged under one tag in the current test, in order. */
final class Logs {
    static List<String> of(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What reached Lua through the bridge stand-in. */
    static List<String> lua() {
        return of("Cocos2dxLuaJavaBridge");
    }
}
