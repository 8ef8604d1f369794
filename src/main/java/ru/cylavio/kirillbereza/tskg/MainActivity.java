package ru.cylavio.kirillbereza.tskg;

import adapters.RecyclerViewFragmentAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import fragments.MainFeedFragment;

/**
 * Main screen: a pager of the site's news, the two columns of its show grid and its categories.
 */
public class MainActivity extends AppActivity
{
    protected static final int SECTIONS_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        this.setToolbar();
        this.setNavigationDrawer();
        this.setupGoogleApiClient("Main Activity");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        RecyclerViewFragmentAdapter sectionsAdapter = new RecyclerViewFragmentAdapter(getSupportFragmentManager());
        for (int section = 1; section <= SECTIONS_COUNT; section++) {
            sectionsAdapter.addFragment(MainFeedFragment.newInstance(section));
        }
        // Every section loads at the start, not only the one beside the shown page.
        viewPager.setOffscreenPageLimit(SECTIONS_COUNT - 1);
        viewPager.setAdapter(sectionsAdapter);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        this.setCheckedDrawItem(R.id.main);
    }
}
