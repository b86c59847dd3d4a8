package org.cocos2dx.lib;

/**
 * Receiver of the native game's messages; Cocos2dxUser.ccMessageInfo hands each one to it.
 */
public interface Cocos2dxUserInterface {
    void userInfo(String what, String value1, String value2);
}
