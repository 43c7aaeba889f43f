package com.google.android.material.navigation;

/**
 * A separator row of the flattened navigation menu (g_2).
 */
public class a_2 {
}
