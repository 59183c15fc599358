/*
 * Adds no members, so every behaviour comes from MapJumpActivity.
 */
package com.ellaza.android.navi.activity;

import com.ellaza.android.mapbarmap1.MapJumpActivity;

public class MSubActivity extends MapJumpActivity {
}
