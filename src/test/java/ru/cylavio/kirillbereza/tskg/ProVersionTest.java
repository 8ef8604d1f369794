/*
 * Tests the pro version screen, the storing of purchase states and the gate on interstitial ads.
 * The first test reaches the pro screen from the drawer, follows the slide pager as it advances
 * and wraps while the page indicator keeps pace, and checks that purchase stays unavailable. The
 * second saves two states for one SKU and checks which one is read back. The third records
 * callbacks to show that an interstitial is shown while the ad setting's status is false and not
 * after that status is set to true.
 */
package ru.cylavio.kirillbereza.tskg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import classes.AdsController;

import com.appodeal.ads.InterstitialCallbacks;
import com.viewpagerindicator.CirclePageIndicator;

import DBSchema.SubscribesDBHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import models.SkuModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.TestProducts;

import settings.AdsSettingController;

public class ProVersionTest extends SiteTestCase {

    /**
     * Reads the indicator's private mCurrentPage field by reflection so the indicator can be
     * checked apart from the pager. A missing field becomes an AssertionError that fails the test.
     */
    static int indicatorPage(ProActivity activity) {
        try {
            Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
            page.setAccessible(true);
            return page.getInt(activity.findViewById(R.id.indicator));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void slidesAdvanceWithTheIndicatorAndThePurchaseIsUnavailable() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.pro_version, 0);
        // Builds the pro screen from the intent the drawer click left, consuming that intent, and
        // keeps the controller so the screen can be paused at the end.
        ActivityController<ProActivity> controller = Robolectric.buildActivity(ProActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ProActivity pro = controller.get();
        assertTrue(((NavigationView) pro.findViewById(R.id.nav_view)).getMenu().findItem(R.id.pro_version).isChecked());
        ViewPager slides = (ViewPager) pro.findViewById(R.id.proSwitcher);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals(pro.getString(R.string.pro_version_slide1_title), ((TextView) pro.findViewById(R.id.slider_title)).getText().toString());

        // Without drawing, the pager's scroll moves on only when its frames are computed here.
        waitFor(() -> { slides.computeScroll(); return slides.getCurrentItem() == 1 && indicatorPage(pro) == 1; });
        // Jumping to the last of the three slides lets the automatic advance wrap around to the
        // first, and the indicator must follow it back to page 0.
        slides.setCurrentItem(2);
        waitFor(() -> { slides.computeScroll(); return slides.getCurrentItem() == 0 && indicatorPage(pro) == 0; });

        Button buy = (Button) pro.findViewById(R.id.buy);
        // Purchase must remain unavailable: the button is disabled with its unavailable label, the
        // ad setting's status is still false, and no subscription has been saved.
        assertFalse(buy.isEnabled());
        assertEquals(pro.getString(R.string.pro_version_unavailable), buy.getText().toString());
        assertFalse(new AdsSettingController(pro).getStatus());
        assertTrue(new SubscribesDBHandler(pro).getAllSubscriptions().isEmpty());
        controller.pause();
    }

    @Test
    public void aSkuStateIsSavedOnceAndReadBack() throws Exception {
        SubscribesDBHandler db = new SubscribesDBHandler(RuntimeEnvironment.getApplication());
        // Saves the unpaid state first and then a paid state for the same SKU id.
        Inventory.Product unpaid = TestProducts.product("pro_version", false);
        db.saveSubscribe(new SkuModel(unpaid, unpaid.getSkus().get(0)));
        Inventory.Product paid = TestProducts.product("pro_version", true);
        SkuModel paidSku = new SkuModel(paid, paid.getSkus().get(0));
        assertTrue(paidSku.isPurchased());
        db.saveSubscribe(paidSku);

        // The status read back is still false and there is only one row, so the second save for
        // the same SKU neither replaced nor added to the first.
        assertFalse(db.getSubscribe("pro_version").getStatus());
        assertEquals(1, db.getAllSubscriptions().size());
        // An unknown SKU yields an object with a null id and a false status, not a null result.
        assertNull(db.getSubscribe("other").getId());
        assertFalse(db.getSubscribe("other").getStatus());
        assertEquals("false", db.getSerialByTitle("false").getTitle());
    }

    @Test
    public void theInterstitialIsShownOnlyWhileAdsAreOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Records each callback by name, so the test can check both which callbacks fired and
        // their order.
        InterstitialCallbacks callbacks = new InterstitialCallbacks() {
            public void onInterstitialLoaded(boolean isPrecache) { calls.add("loaded"); }
            public void onInterstitialFailedToLoad() { calls.add("failed"); }
            public void onInterstitialShown() { calls.add("shown"); }
            public void onInterstitialClicked() { calls.add("clicked"); }
            public void onInterstitialClosed() { calls.add("closed"); }
        };
        new AdsController(main).show(callbacks);
        // Runs the work posted to the main looper, so any callbacks the show call scheduled have
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // With the default setting, the ad is shown and then closed.
        assertEquals(List.of("shown", "closed"), calls);

        // After the status is set to true, a second show call adds no callbacks, and the list
        // keeps its two entries.
        new AdsSettingController(main).setStatus(true);
        new AdsController(main).show(callbacks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
    }
}
