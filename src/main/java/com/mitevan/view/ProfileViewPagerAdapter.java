/*
 * Supplies the profile pager's pages, each in its own Conductor router. There is one page, and
 * configureRouter sets a new ProfileInfoFragment as its root whatever the position.
 */
package com.mitevan.view;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.support.RouterPagerAdapter;

public class ProfileViewPagerAdapter extends RouterPagerAdapter {

  public ProfileViewPagerAdapter(@NonNull Controller host) {
    super(host);
  }

  @Override
  public void configureRouter(@NonNull Router router, int position) {
    Controller fragment = ProfileInfoFragment.newInstance();
    router.setRoot(RouterTransaction.with(fragment));
  }

  @Override
  public int getCount() {
    return 1;
  }
}
