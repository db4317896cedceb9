package com.talnono.vvmanager.views;

/**
 * Base of the screens that host support fragments in a ViewPager. ActivityBase is already a
 * FragmentActivity, so this only gives those screens their own name.
 */
public class FragmentActivityBase extends ActivityBase {
}
