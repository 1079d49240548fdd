/*
 * Empty subclass, so the episode screen runs entirely as AlravanEpisodeActivity defines it.
 */
package com.bunny.ui;

import com.meldelix.alravan.map.AlravanEpisodeActivity;

public class MyEpisodeActivity extends AlravanEpisodeActivity {
}
