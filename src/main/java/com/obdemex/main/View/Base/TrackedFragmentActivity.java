package com.obdemex.main.View.Base;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of every screen: a SlidingMenu fragment activity whose lifecycle is the place for activity
 * tracking. No tracking library is available, so it adds nothing of its own.
 */
public abstract class TrackedFragmentActivity extends SlidingFragmentActivity {

}
