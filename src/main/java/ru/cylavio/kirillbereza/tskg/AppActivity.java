/*
 * Gives every screen its shared chrome. A subclass's onCreate calls super.onCreate, which makes
 * the ads controllers, then sets its content view and assigns toolbar and client. It then calls
 * setToolbar, setNavigationDrawer and setupGoogleApiClient in that order. The order matters
 * because the drawer reads the homeAsUp flag that setToolbar stores, and onStart and onStop use
 * client and the index action, which must exist by then. The toolbar menu turns a submitted search
 * into SearchResultsActivity.
 */
package ru.cylavio.kirillbereza.tskg;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import classes.AdsController;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import settings.AdsSettingController;
import settings.SiteSettingController;

/**
 * Base of every screen: the toolbar with its search action, the navigation drawer, the ads and
 * the app indexing of the screen.
 */
public class AppActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected GoogleApiClient client;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected AdsController adsController;
    protected AdsSettingController adsSettingController;
    /**
     * Stays false unless setToolbar(true) runs; setNavigationDrawer reads it.
     */
    private boolean homeAsUp = false;
    private Action indexAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsSettingController = new AdsSettingController(this);
        adsController = new AdsController(this);
    }

    protected void setToolbar() {
        setToolbar(false);
    }

    /**
     * With homeAsUp the toolbar shows an up arrow, which closes the screen, instead of the
     * drawer toggle.
     */
    protected void setToolbar(boolean homeAsUp) {
        this.homeAsUp = homeAsUp;
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    protected void setNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // A screen with an up arrow gets no drawer toggle, yet its drawer items still work through
        // the listener below.
        if (!homeAsUp) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            // syncState makes the toggle icon match the drawer's current open or closed state.
            toggle.syncState();
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item other than favourites or pro_version, the main item included, leads to
                // MainActivity.
                Class screen = MainActivity.class;
                switch (item.getItemId()) {
                    case R.id.favourites: screen = FavouritesActivity.class; break;
                    case R.id.pro_version: screen = ProActivity.class; break;
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // No new screen starts when the current activity is already of the chosen class;
                // on a FavouritesActivity, picking favourites only closes the drawer.
                if (!screen.isInstance(AppActivity.this)) {
                    startActivity(new Intent(AppActivity.this, screen));
                }
                return true;
            }
        });
    }

    /**
     * Needs setNavigationDrawer to have run, since navigationView is set there.
     */
    protected void setCheckedDrawItem(int itemId) {
        navigationView.setCheckedItem(itemId);
    }

    /**
     * The screen is reported to app indexing under this title while it is shown.
     */
    protected void setupGoogleApiClient(String title) {
        // The link is the site address as stored when this runs; a later change of the setting
        // does not reach this action.
        indexAction = Action.newAction(Action.TYPE_VIEW, title, Uri.parse(new SiteSettingController(this).getUrl()));
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // Indexing starts after the client connects, and in onStop it ends before the client
        // disconnects.
        AppIndex.AppIndexApi.start(client, indexAction);
    }

    @Override
    public void onStop() {
        AppIndex.AppIndexApi.end(client, indexAction);
        client.disconnect();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent searchIntent = new Intent(AppActivity.this, SearchResultsActivity.class);
                searchIntent.setAction(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, query);
                startActivity(searchIntent);
                // Collapsing the search item leaves it closed in the toolbar when the user comes
                // back to this screen.
                MenuItemCompat.collapseActionView(searchItem);
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow finishes the screen, returning to whatever was below it rather than to a
        // declared parent.
        finish();
        return true;
    }
}
