/*
 * Holds a Hashtable keyed by dish name, filled in the constructor from parallel arrays so that
 * repertory[i] gets prices[i] and stocks[i]. Each new instance starts with fresh stock.
 */
import java.util.Hashtable;

// 本日のメニュー（品名 → RestaurantMenuItem）
public class RestaurantMenu extends Hashtable {
  // 本日のセレクション（フォームに並べる順）
  public String[] repertory = {"Hamburg Steak", "Beef Curry", "Spaghetti", "Fried Prawns"};
  // repertory と同じ順の値段と在庫
  private int[] prices = {1200, 900, 800, 1500};
  private int[] stocks = {10, 20, 15, 5};

  public RestaurantMenu() {
    for (int i=0; i<repertory.length; i++) {
      put(repertory[i], new RestaurantMenuItem(repertory[i], prices[i], stocks[i]));
    }
  }

  // 品名から一品を返す（無ければ null）
  public RestaurantMenuItem getItem(String selection) {
    return (RestaurantMenuItem)get(selection);
  }
}
