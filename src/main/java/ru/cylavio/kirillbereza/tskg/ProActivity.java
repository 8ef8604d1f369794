package ru.cylavio.kirillbereza.tskg;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import classes.BaseApplication;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.viewpagerindicator.CirclePageIndicator;

import fragments.ContentSliderFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.SliderItemModel;

import org.jetbrains.annotations.NotNull;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

public class ProActivity extends AppActivity
{
    /**
     * The pager widget, which handles animation and allows swiping horizontally between slides.
     */
    private ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ProActivity rootActivity;

    private Timer swipeTimer;
    public ArrayList<SliderItemModel> sliderImages = new ArrayList<>();

    @NotNull
    public final ActivityCheckout checkout = Checkout.forActivity(this, BaseApplication.mInstance.getCheckout());

    protected int currentSlideItem = 0;
    /**
     * Created on the main thread with the activity, so the runnable posted from the Timer thread
     * runs where the pager may be touched.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run() {
            // Wraps the counter back to the first slide once it goes past the slide count.
            if (currentSlideItem > sliderImages.size()) {
                currentSlideItem = 0;
            }
            mPager.setCurrentItem(currentSlideItem++, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        this.rootActivity = this;

        /**Toolbar**/
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        this.client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        /**Functions**/
        this.setToolbar();
        this.setNavigationDrawer();
        this.setupGoogleApiClient("ProVersion Activity");
        // Slides appear in the order they are added here, so image 3 comes second.
        this.sliderImages.add(new SliderItemModel(R.mipmap.ic_pro_image_1,R.string.pro_version_slide1_title,R.string.pro_version_slide1_desc));
        this.sliderImages.add(new SliderItemModel(R.mipmap.ic_pro_image_3,R.string.pro_version_slide3_title,R.string.pro_version_slide3_desc));
        this.sliderImages.add(new SliderItemModel(R.mipmap.ic_pro_image_2,R.string.pro_version_slide2_title,R.string.pro_version_slide2_desc));
        this.mPager = (ViewPager)findViewById(R.id.proSwitcher);
        this.mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),this.sliderImages);
        this.mPager.setAdapter(this.mPagerAdapter);
        this.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with manual swipes so the auto-advance continues from
                // the visible slide.
                currentSlideItem = position;
            }
        });

        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        if (mIndicator != null) {
            mIndicator.setViewPager(this.mPager);
        }
    }

    /**
     * Run slider timer
     */
    private void runSliderTimer() {
        this.swipeTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        };
        // The first tick comes after 800 ms and then one every 1000 ms.
        this.swipeTimer.schedule(timerTask, 800, 1000);
    }

    /**
     * On pause
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so onResume builds a new one each time.
        this.swipeTimer.cancel();
    }

    /**
     * on resume
     */
    @Override
    public void onResume()
    {
        super.onResume();
        this.runSliderTimer();
    }

    /**
     * A simple pager adapter that represents the slider items as ContentSliderFragment objects, in
     * sequence.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * The same list object as the activity's sliderImages. getItem casts each element to
         * SliderItemModel.
         */
        final private ArrayList sliderImages;

        public ScreenSlidePagerAdapter(FragmentManager fm,ArrayList sliderImages) {
            super(fm);
            this.sliderImages = sliderImages;
        }

        @Override
        public Fragment getItem(int position)
        {
            // A new fragment for each call. The state adapter may destroy off-screen pages and
            // request them again.
            return ContentSliderFragment.newInstance((SliderItemModel)this.sliderImages.get(position));
        }

        @Override
        public int getCount()
        {
            return this.sliderImages.size();
        }
    }
}
