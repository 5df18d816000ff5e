/*
 * Runs the restaurant flow against the waitress servlet. The menu page lists each dish with its
 * price, an order within stock is cooked by the chef and billed, and a later order above the
 * remaining stock is answered by the master and offered the form again. The test builds its own
 * RestaurantMenu, a separate instance from the one the servlets share, only to read names, prices
 * and initial stock. Two more tests check that master and chef refuse direct requests, and that
 * EnhancedBusyFlag can be freed by another thread.
 */
import static org.junit.Assert.*;

import java.net.URLEncoder;

import org.junit.Test;

public class RestaurantTest extends WebappTestBase {
  static final String WAITRESS = "/servlet/RestaurantWaitress";

  // 本日のセレクションに順に数を付けた注文フォーム（空欄は注文なし）
  static String order(RestaurantMenu menu, String... numbers) throws Exception {
    StringBuilder form = new StringBuilder();
    for (int i=0; i<menu.repertory.length; i++) {
      // Names are encoded in ISO-8859-1. numbers needs one entry per dish, and an empty entry
      // sends "Number=" for that dish.
      form.append(i == 0 ? "" : "&").append("Selections=").append(URLEncoder.encode(menu.repertory[i], "ISO-8859-1"));
      form.append("&Number=").append(numbers[i]);
    }
    return form.toString();
  }

  @Test
  public void orderIsCookedBilledAndTakenFromStock() throws Exception {
    RestaurantMenu menu = new RestaurantMenu();
    String[] dishes = menu.repertory;
    Response first = get(WAITRESS, "");
    for (String dish : dishes)
      assertTrue(first.text().contains("<TD>" + dish + "</TD><TD>" + menu.getItem(dish).price + "</TD>"));
    String cookie = first.sessionCookie();

    // パスパラメータの & はフォームの ACTION ではエスケープされる
    String table = WAITRESS + ";table=1&seat=2";
    String served = post(table, cookie, order(menu, "2", "", "1", "")).text();
    assertTrue(served.contains(";table=1&amp;seat=2\" METHOD=\"GET\""));
    assertTrue(served.contains(dishes[0] + " を 2 人前お作りします（シェフ）"));
    assertTrue(served.contains(dishes[2] + " を 1 人前お作りします（シェフ）"));
    assertFalse(served.contains(dishes[1] + " を"));
    // With the menu's prices, 2 × 1200 + 800 gives a bill of 3200 yen.
    int bill = 2 * menu.getItem(dishes[0]).price + menu.getItem(dishes[2]).price;
    assertTrue(served.contains("ご会計は" + bill + "円になります"));
    assertTrue(served.contains("新規顧客ご来店"));

    // 次のお客様：在庫を越えた注文はマスターが残りを答え、フォームをもう一度出す
    String next = get(table, cookie).text();
    assertTrue(next.contains("メニューをどうぞ") && next.contains(";table=1&amp;seat=2\" METHOD=\"POST\""));
    // Hamburg Steak starts with 10, so 8 are left after the first order, and the next order asks
    // for 9.
    int left = menu.getItem(dishes[0]).stock - 2;
    String refused = post(WAITRESS, cookie, order(menu, String.valueOf(left + 1), "", "", "")).text();
    assertTrue(refused.contains(dishes[0] + " は残り " + left + " 食です（マスター）"));
    assertTrue(refused.contains("もう一度メニューをどうぞ"));
    // A refused order must reach neither the chef nor the bill.
    assertFalse(refused.contains("（シェフ）"));
    assertFalse(refused.contains("ご会計"));
  }

  @Test
  public void masterAndChefAnswerTheWaitressOnly() throws Exception {
    assertTrue(get("/servlet/RestaurantMaster", "").text().contains("ウェイトレスにだけお答えします"));
    assertTrue(get("/servlet/RestaurantChef", "").text().contains("ウェイトレスの注文だけをお作りします"));
  }

  @Test
  public void enhancedBusyFlagIsFreedFromAnotherThread() throws Exception {
    // RestaurantMenuBusyFlag adds nothing, so this checks EnhancedBusyFlag's release from a thread
    // that never took the flag.
    final EnhancedBusyFlag flag = new RestaurantMenuBusyFlag();
    Thread customer = new Thread() {
      public void run() { flag.getBusyFlag(); }
    };
    customer.start();
    customer.join();
    flag.freeBusyFlag();
    Thread next = new Thread() {
      public void run() { flag.getBusyFlag(); }
    };
    next.setDaemon(true);
    next.start();
    // Once the flag is freed, the next thread should acquire it well within 5 seconds; the final
    // free releases that acquisition.
    next.join(5000);
    assertFalse("the next customer is still waiting", next.isAlive());
    flag.freeBusyFlag();
  }
}
