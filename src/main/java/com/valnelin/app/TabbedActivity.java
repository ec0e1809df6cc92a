/*
 * In afterCreate, sets the layout from getLayoutId, fills the viewPager with fragment pages and
 * links the tabs to it, so page count, titles and fragments all come from the subclass's abstract
 * methods.
 */
package com.valnelin.app;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valnelin.R;

/**
 * Activity whose layout holds a ViewPager (id viewPager) of fragment pages and a TabLayout (id
 * tabs) naming them.
 */
public abstract class TabbedActivity extends BaseThemedActivity {

    protected abstract int getPageCount();

    protected abstract CharSequence getPageTitle(int position);

    protected abstract int getLayoutId();

    protected abstract Fragment createFragment(int position);

    @Override
    protected void afterCreate() {
        super.afterCreate();
        setContentView(getLayoutId());
        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // for the page yet, so createFragment must return a new instance.
                return createFragment(position);
            }

            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TabbedActivity.this.getPageTitle(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
