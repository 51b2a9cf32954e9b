/*
 * Fills the player's screen from its arguments: the uid and game name stored under
 * RechargeFragment's BUNDLE_UID and BUNDLE_GAME_NAME keys, as HomeFragment puts them.
 */
package com.quadara.yogrt.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.widget.CustomTextView;

/** The signed-in player's screen. */
public class UserInfoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be present, or the lines below throw; the casts also need txt_uid and
        // txt_game_name to be CustomTextView in the layout.
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        ((CustomTextView) view.findViewById(R.id.txt_uid)).setText(getArguments().getString(RechargeFragment.BUNDLE_UID));
        ((CustomTextView) view.findViewById(R.id.txt_game_name)).setText(getArguments().getString(RechargeFragment.BUNDLE_GAME_NAME));
        return view;
    }
}
