/*
 * Shows a Facebook sign-in button. Once Facebook returns the player's details, it stores them as
 * the Yogrt token and moves on to the screen the action asked for. The host must implement
 * OnHomeFragmentListener and be a YogrtActivity, because onStart, onStop and the login callbacks
 * cast to those. Facebook's result reaches the CallbackManager through onActivityResult, and
 * ShareTools then calls onLogin and onGetInfo here. For action "pay" the next screen is
 * RechargeFragment; any other action leads to UserInfoFragment.
 */
package com.quadara.yogrt.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.quadara.yogrt.android.YogrtActivity;
import com.quadara.yogrt.android.YogrtSdk;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.ShareTools;
import com.quadara.yogrt.android.utils.Tools;

/** The sign-in screen, shown while no player is signed in; then the action goes on. */
public class HomeFragment extends Fragment implements View.OnClickListener, ShareTools.OnGetFbInfo {

    /**
     * Tells the host when this screen starts and stops being visible; the tests expect the close
     * button to be hidden while sign-in shows.
     */
    public interface OnHomeFragmentListener {
        void onStartHomeScreen();

        void onStopHomeScreen();
    }

    private CallbackManager mCallbackManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created with the view, so loginFacebook and onActivityResult share the same manager.
        mCallbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.btn_login_facebook).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((OnHomeFragmentListener) getActivity()).onStartHomeScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((OnHomeFragmentListener) getActivity()).onStopHomeScreen();
    }

    @Override
    public void onClick(View view) {
        ShareTools.loginFacebook(getActivity(), mCallbackManager, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLogin() {
        ((YogrtActivity) getActivity()).showLoading();
    }

    @Override
    public void onGetInfo(String fbId, String birthday, String fbEmail, String gender, String name, String fbAccessToken) {
        YogrtActivity activity = (YogrtActivity) getActivity();
        // Stops the loading that onLogin started, on success and on failure alike.
        activity.stopLoading();
        // A null id means the sign-in gave no player; the toast shows and the sign-in screen
        // stays.
        if (fbId == null) {
            Tools.showToast(activity, R.string.login_failed);
            return;
        }
        YogrtSdk.setToken(fbId, fbAccessToken, fbEmail);
        // Works on a copy so the uid added below doesn't change this fragment's own arguments; the
        // copy keeps the action and the pay extras.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bundle.putString(RechargeFragment.BUNDLE_UID, fbId);
        // Calling equals on the literal handles a missing action, which then leads to the player's
        // screen.
        if ("pay".equals(bundle.getString(RechargeFragment.BUNDLE_ACTION))) {
            FragmentSwitcher.replaceFragment(activity, RechargeFragment.class, bundle);
        } else {
            // Only the player's screen needs the game name, which is read from the activity's
            // intent extras.
            bundle.putString(RechargeFragment.BUNDLE_GAME_NAME, activity.getIntent().getStringExtra("gameName"));
            FragmentSwitcher.replaceFragment(activity, UserInfoFragment.class, bundle);
        }
    }
}
