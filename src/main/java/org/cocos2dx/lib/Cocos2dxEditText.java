package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

/**
 * Text field that sits under the game's GL view and takes the keyboard's input for it.
 */
public class Cocos2dxEditText extends EditText {

    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
