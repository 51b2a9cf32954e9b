package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quadara.yogrt.android.sdk.R;

public class FragmentSwitcher {

    /** Puts a new fragment of that class, with the bundle as its arguments, in the fragment container. */
    public static void replaceFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragmentClass.getName())
                .commit();
    }

    /** The fragment of that class that replaceFragment put in, or null. */
    public static <T extends Fragment> T getFragment(FragmentActivity activity, Class<T> fragmentClass) {
        return fragmentClass.cast(activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }
}
