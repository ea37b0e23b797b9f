package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/** Fragment base: gives subclasses an onViewCreated hook once their view exists.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(savedInstanceState);
    }

    /** Called when the fragment's view has been created. */
    public void onViewCreated(Bundle savedInstanceState) {
    }
}
