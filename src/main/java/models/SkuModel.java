/*
 * Pairs a billing inventory product with one SKU. Purchase state comes from the product; id, price
 * and description come from the SKU.
 */
package models;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Sku;

public class SkuModel {
  protected Inventory.Product product;
  public            Sku     sku;

  public SkuModel(Inventory.Product product, Sku sku) {
    this.product  = product;
    this.sku      = sku;
  }

  public Sku getSku() {
    return this.sku;
  }

  public Boolean isPurchased() {
    return product.isPurchased(sku);
  }

  public String getId() {
    return getSku().id;
  }

  public String getPrice() {
    return getSku().price;
  }

  public String getDescription() {
    return getSku().description;
  }
}
