/*
 * Builds an in-app Inventory.Product marked as supported, holding one SKU parsed from JSON with
 * the given id. When purchased is true it also holds one purchase of that SKU, with its other
 * fields empty or zero; otherwise it holds no purchases.
 */
package org.solovyev.android.checkout;

import java.util.Collections;

/**
 * A test's own billing answer: Checkout builds its products only inside its package.
 */
public final class TestProducts {
    public static Inventory.Product product(String skuId, boolean purchased) throws Exception {
        Inventory.Product product = new Inventory.Product(ProductTypes.IN_APP, true);
        product.setSkus(Collections.singletonList(Sku.fromJson("{\"productId\":\"" + skuId
                + "\",\"price\":\"99 RUB\",\"title\":\"PRO\",\"description\":\"Без рекламы\"}", ProductTypes.IN_APP)));
        if (purchased) {
            product.setPurchases(Collections.singletonList(new Purchase(skuId, "", "", 0, 0, "", "", false, "", "")));
        }
        return product;
    }
}
