/* Stand-in for the Baidu game SDK's exit confirmation callback. */
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
