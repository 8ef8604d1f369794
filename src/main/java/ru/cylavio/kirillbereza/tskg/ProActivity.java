/*
 * Runs the pro-version screen: an automatic slider of three slides and an in-app purchase button.
 * onCreate fills the slide list, binds the pager and indicator, starts checkout, registers a
 * purchase flow and loads the inventory. inventoryListener saves each product, sets the ads status
 * from it and sets up the buy button. onResume starts a timer that advances the slider once a
 * second through a main-thread Handler, and onPause cancels that timer. currentSlideItem is shared
 * by the timer's runnable and the page-change listener.
 */
package ru.cylavio.kirillbereza.tskg;

import DBSchema.SubscribesDBHandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import classes.BaseApplication;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.viewpagerindicator.CirclePageIndicator;

import fragments.ContentSliderFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.SkuModel;
import models.SliderItemModel;

import org.jetbrains.annotations.NotNull;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListenerAdapter;
import org.solovyev.android.checkout.Sku;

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

    /**
     * Created anew on every onResume, because a cancelled Timer cannot schedule tasks again.
     */
    private Timer swipeTimer;
    private Button mBuy;
    public ArrayList<SliderItemModel> sliderImages = new ArrayList<>();

    @NotNull
    public final ActivityCheckout checkout = Checkout.forActivity(this, BaseApplication.mInstance.getCheckout());

    /**
     * Index of the slide the next timer tick moves to.
     */
    protected int currentSlideItem = 0;
    /**
     * Created during construction on the main thread, so the posted runnable changes the pager on
     * the UI thread and not on the timer thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run() {
            // Wraps the counter back to the first slide once it reaches the slide count.
            if (currentSlideItem >= sliderImages.size()) {
                currentSlideItem = 0;
            }
            // Post-increment shows the current index and then advances it. With three slides, the
            // ticks show 0, 1 and 2, then the counter reaches 3 and wraps to 0.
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
        // Page order follows the order of addition, so image 3's slide comes second.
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
                // A swipe, or a change made by the timer, resets the counter to the selected page,
                // so the timer carries on from where the user left the pager.
                currentSlideItem = position;
            }
        });

        CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        if (mIndicator != null) {
            mIndicator.setViewPager(this.mPager);
        }

        /**Purchase**/
        this.mBuy = (Button)findViewById(R.id.buy);
        // Checkout is started before the purchase flow and the inventory request are made from it.
        this.checkout.start();
        // A successful purchase reloads the inventory, which saves the new state, updates the ads
        // status and refreshes the button.
        this.checkout.createPurchaseFlow(new RequestListenerAdapter<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                checkout.loadInventory().whenLoaded(inventoryListener);
            }
        });
        this.checkout.loadInventory().whenLoaded(this.inventoryListener);
    }

    /**
     * Each product of the inventory is saved with its state, which also switches the ads. One not
     * yet bought is offered on the button.
     */
    private Inventory.Listener inventoryListener = new Inventory.Listener()
    {
        @Override
        public void onLoaded(Inventory.Products products) {
            // Only in-app products are read; subscriptions are not handled here.
            Inventory.Product product = products.get(ProductTypes.IN_APP);
            SubscribesDBHandler db = new SubscribesDBHandler(rootActivity);
            // The button stays disabled unless some SKU is not yet purchased. With several
            // unpurchased SKUs, the last one sets the button's text and action.
            mBuy.setEnabled(false);
            for (Sku sku : product.getSkus()) {
                final SkuModel skuModel = new SkuModel(product, sku);
                db.saveSubscribe(skuModel);
                // Set for each SKU, so the last SKU decides. For example, with a purchased SKU
                // followed by an unpurchased one, the status ends false.
                adsSettingController.setStatus(skuModel.isPurchased());
                if (!skuModel.isPurchased()) {
                    mBuy.setText(skuModel.getDescription() + " " + skuModel.getPrice());
                    mBuy.setEnabled(true);
                    mBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchase(skuModel.getSku());
                        }
                    });
                }
            }
        }
    };

    private void purchase(final Sku sku)
    {
        this.checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                // Runs once billing is ready, with no developer payload. The result comes back
                // through onActivityResult into the flow created in onCreate.
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets checkout finish the purchase flow and call its success
        // listener.
        this.checkout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // Checkout is stopped before super.onDestroy so its billing connection is released while
        // the activity still exists.
        this.checkout.stop();
        super.onDestroy();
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
        // First tick after 800 ms, then one every 1000 ms; each tick only posts the runnable to
        // the main-thread handler.
        this.swipeTimer.schedule(timerTask, 800, 1000);
    }

    /**
     * On pause
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // onResume always creates swipeTimer before any onPause, so it is set here.
        this.swipeTimer.cancel();
    }

    /**
     * on resume
     */
    @Override
    public void onResume()
    {
        super.onResume();
        this.setCheckedDrawItem(R.id.pro_version);
        this.runSliderTimer();
    }

    /**
     * A simple pager adapter that represents the slider items as ContentSliderFragment objects, in
     * sequence.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Holds the activity's own list, not a copy; it is a raw ArrayList, which is why getItem
         * casts.
         */
        final private ArrayList sliderImages;

        public ScreenSlidePagerAdapter(FragmentManager fm,ArrayList sliderImages) {
            super(fm);
            this.sliderImages = sliderImages;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Builds a new fragment for the position; FragmentStatePagerAdapter may destroy it and
            // call this again when the page comes back.
            return ContentSliderFragment.newInstance((SliderItemModel)this.sliderImages.get(position));
        }

        @Override
        public int getCount()
        {
            return this.sliderImages.size();
        }
    }
}
