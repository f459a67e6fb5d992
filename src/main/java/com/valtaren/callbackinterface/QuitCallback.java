/*
 * A single onExit hook for the game's own exit logic.
 */
package com.valtaren.callbackinterface;

/**
 * 退出回调,在回调中自定义退出游戏逻辑
 */
public interface QuitCallback {

	void onExit();
}
