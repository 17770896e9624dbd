/*
 * Stand-in for the cocos2d-x engine's game activity, which is not part of this project.
 * GateActivity hands over to it once the game's resources are installed; it shows nothing.
 */
package org.cocos2dx.lua;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
