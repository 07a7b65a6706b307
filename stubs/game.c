/* Stand-in for the cocos2d-x native library "game" that Worldship loads: it holds no code. */
