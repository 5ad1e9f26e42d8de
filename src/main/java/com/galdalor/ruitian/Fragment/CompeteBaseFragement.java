package com.galdalor.ruitian.Fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the competitor tabs of a customer's hub.
 */
public class CompeteBaseFragement extends Fragment {
}
