/*
 * Shows the user's favourites. onCreate sets up the toolbar, drawer and Google API client, then
 * puts a single FavouritesFragment into the ViewPager through RecyclerViewFragmentAdapter.
 */
package ru.cylavio.kirillbereza.tskg;

import adapters.RecyclerViewFragmentAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import fragments.FavouritesFragment;

public class FavouritesActivity extends AppActivity
{
    /**Activity**/
    protected Activity rootActivity;

    /**
     * On create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        this.rootActivity = this;
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        this.setToolbar();
        this.setNavigationDrawer();
        this.setupGoogleApiClient("Favourites Activity");
        // A layout without the pager skips adding the fragment instead of failing.
        if (viewPager != null) {
            Fragment favouritesFragment = new FavouritesFragment();
            RecyclerViewFragmentAdapter recyclerViewFragmentAdapter = new RecyclerViewFragmentAdapter(getSupportFragmentManager());
            recyclerViewFragmentAdapter.addFragment(favouritesFragment);
            viewPager.setAdapter(recyclerViewFragmentAdapter);
        }
    }

    /**
     * On start
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs on every return to this screen, so the drawer always marks the favourites
        // entry again.
        this.setCheckedDrawItem(R.id.favourites);
    }
}
