package classes;

import DBSchema.FavouritesDBHandler;
import DBSchema.SubscribesDBHandler;

import android.app.Application;

import java.util.Collections;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;

import ru.cylavio.kirillbereza.tskg.R;

/**
 * The application: it registers the database tables and holds the billing checkout.
 */
public class BaseApplication extends Application {
    /**
     * The in-app product of the pro version, which switches ads off.
     */
    public static final String SKU_PRO_VERSION = "pro_version";
    public static BaseApplication mInstance;
    private Checkout checkout;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // DBHandlerAbstract creates only the tables registered before the database is first opened.
        new FavouritesDBHandler(this);
        new SubscribesDBHandler(this);

        // The public key of the app's Play account, which every purchase is verified against.
        final String publicKey = getString(R.string.billing_public_key);
        Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return publicKey;
            }
        });
        checkout = Checkout.forApplication(billing, Products.create().add(ProductTypes.IN_APP, Collections.singletonList(SKU_PRO_VERSION)));
    }

    public Checkout getCheckout() {
        return checkout;
    }
}
