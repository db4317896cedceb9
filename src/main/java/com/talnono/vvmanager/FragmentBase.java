package com.talnono.vvmanager;

import android.support.v4.app.Fragment;

/**
 * Base of fragments that load their data on their own: the first-load flags.
 */
public class FragmentBase extends Fragment {
    /**
     * True until the first successful load.
     */
    protected boolean isFirst = true;
    /**
     * Whether the current request has finished; false at first so the delayed first-load spinner
     * can show.
     */
    protected boolean isFinish = false;
}
