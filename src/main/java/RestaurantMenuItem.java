// メニューの一品
public class RestaurantMenuItem {
  public String selection;  // 品名
  public int price;         // 値段（円）
  public int stock;         // 残りの数

  /**
   * The fields are public and mutable; RestaurantChef lowers stock directly.
   */
  public RestaurantMenuItem(String selection, int price, int stock) {
    this.selection = selection;
    this.price = price;
    this.stock = stock;
  }
}
