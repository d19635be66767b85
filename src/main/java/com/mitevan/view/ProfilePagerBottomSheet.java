/*
 * Bottom-sheet content of ProfileFragment: sets the info caption, copies it into the parent's
 * header title, and hosts a ViewPager whose pages come from ProfileViewPagerAdapter.
 */
package com.mitevan.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.mitevan.R;
import com.mitevan.view.common.base.BaseController;

public class ProfilePagerBottomSheet extends BaseController {

  private ProfileFragment parentFragment;

  public ProfilePagerBottomSheet() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    View view = super.onCreateView(inflater, container);
    onViewCreated(view);
    return view;
  }

  /**
   * Must be called before the view is created, because onViewCreated writes to the parent's
   * headerTitle; ProfileFragment does so before setting this controller as the root.
   */
  public void setParentFragment(ProfileFragment profileFragment) {
    parentFragment = profileFragment;
  }

  private void onViewCreated(View view) {
    ImageView info = view.findViewById(R.id.info_img);
    TextView infoText = view.findViewById(R.id.viewpager_text_selected);
    info.setClickable(false);
    infoText.setText(R.string.viewpager_text_info);
    parentFragment.headerTitle.setText(getString(R.string.viewpager_text_info));
    infoText.setText(R.string.viewpager_text_info);

    ProfileViewPagerAdapter profileUIPagerAdapter = new ProfileViewPagerAdapter(this);
    ViewPager childPager = view.findViewById(R.id.pager);
    // The adapter reports one page, so the single ProfileInfoFragment is the one shown at item 0.
    childPager.setOffscreenPageLimit(1);
    childPager.setAdapter(profileUIPagerAdapter);
    childPager.setCurrentItem(0);
  }

  @Override
  protected int getLayout() {
    return R.layout.profile_view_pager;
  }
}
