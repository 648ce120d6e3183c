/*
 * Hosts a ViewPager whose pages come from DTFragmentPagerAdapter and a TabLayout bound to it, then
 * replaces the first four tabs with custom views that put an icon above a label. Other code can
 * switch pages through goToTab.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.fragment.DTFragmentPagerAdapter;

public class FragmentActivity extends AppCompatActivity{

    ViewPager viewPager;
    DTFragmentPagerAdapter adapter;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        viewPager = (ViewPager)findViewById(R.id.fragment_content);
        adapter = new DTFragmentPagerAdapter(FragmentActivity.this, getSupportFragmentManager());
        // The adapter must be set before setupWithViewPager, which creates one tab per adapter
        // page.
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout)findViewById(R.id.bottom_navigation);
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager because it fetches tabs 0–3; with fewer than four
        // pages getTabAt returns null and setCustomView throws.
        createTabIcons();
    }

    private void createTabIcons() {
        // Each tab gets its own inflated TextView; the drawable in the top slot places the icon
        // above the text.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(R.string.menu_nav_trends);
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_trends, 0, 0);
        this.tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(R.string.menu_nav_test);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_test, 0, 0);
        this.tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(R.string.menu_nav_recipes);
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_recipes, 0, 0);
        this.tabLayout.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabFour.setText(R.string.menu_nav_settings);
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_settings, 0, 0);
        this.tabLayout.getTabAt(3).setCustomView(tabFour);

    }

    /**
     * tabId is a page position: 0 trends, 1 test, 2 recipes, 3 settings. The page scrolls smoothly
     * and the bound TabLayout follows the selection.
     */
    public void goToTab(int tabId) {
        viewPager.setCurrentItem(tabId, true);
    }
}
