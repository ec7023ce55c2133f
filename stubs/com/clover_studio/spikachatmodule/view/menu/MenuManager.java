/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. The chat's attachment
 * menu; the chat screen only constructs it, so it holds nothing.
 */
package com.clover_studio.spikachatmodule.view.menu;

public class MenuManager {
}
