/*
 * Empty subclass, so gameplay runs entirely as ToonInGameActivity defines it.
 */
package com.bunny.ui;

import biz.obralin.toonrunner.ToonInGameActivity;

public class MyGamePlayActivity extends ToonInGameActivity {
}
