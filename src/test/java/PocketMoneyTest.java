/*
 * Tests three pocket-money servlets, each through one session that starts at 10000 yen. In the
 * first two, a 3000 yen request leaves 7000, while a request above the balance or a negative one
 * deducts nothing. The third sends two 1000 yen requests on the same session at once and expects
 * them to be served one after another. The last test checks BusyFlag directly: a release from a
 * thread that does not hold the flag leaves it held.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PocketMoneyTest extends WebappTestBase {

  @Test
  public void pocketMoneyDeductsWithinTheBalance() throws Exception {
    Response first = get("/servlet/PocketMoney", "");
    assertTrue(first.text().contains("ただいまの残金は10000円です"));
    // Passing this cookie keeps every later request on the session created by the first GET.
    String cookie = first.sessionCookie();
    String paid = post("/servlet/PocketMoney", cookie, "needMoney=3000").text();
    assertTrue(paid.contains("3000円を出しました（残り7000円）"));
    // 8000 exceeds the remaining 7000, so nothing is deducted and the balance shown stays 7000.
    String refused = post("/servlet/PocketMoney", cookie, "needMoney=8000").text();
    assertTrue(refused.contains("7000円しか残っていません"));
    assertTrue(refused.contains("ただいまの残金は7000円です"));
  }

  @Test
  public void anotherPocketMoneyDeductsNothingForANegativeAmount() throws Exception {
    Response first = get("/servlet/AnotherPocketMoney", "");
    assertTrue(first.text().contains("ただいまの残金は10000円です"));
    String cookie = first.sessionCookie();
    assertTrue(post("/servlet/AnotherPocketMoney", cookie, "needMoney=3000").text()
      .contains("3000円を出しました（残り7000円）"));
    // For -500, no request line may appear and the balance must stay 7000.
    String negative = post("/servlet/AnotherPocketMoney", cookie, "needMoney=-500").text();
    assertFalse(negative.contains("円の要求"));
    assertTrue(negative.contains("ただいまの残金は7000円です"));
  }

  @Test
  public void anotherPocketMoneyAgainServesConcurrentRequestsInTurn() throws Exception {
    Response first = get("/servlet/AnotherPocketMoneyAgain", "");
    assertTrue(first.text().contains("ただいまの残金は10000円です"));
    // クッキー無しの要求にはフォームの URL に jsessionid を付ける
    assertTrue(first.text().contains("/servlet/AnotherPocketMoneyAgain;jsessionid="));
    final String cookie = first.sessionCookie();
    // Two pool threads send the same request at the same time. Whichever runs first sees 10000 and
    // the other sees 9000, so both lines are checked without assuming an order.
    ExecutorService pool = Executors.newFixedThreadPool(2);
    Callable<String> ask = new Callable<String>() {
      public String call() throws Exception {
        return post("/servlet/AnotherPocketMoneyAgain", cookie, "needMoney=1000").text();
      }
    };
    Future<String> one = pool.submit(ask), two = pool.submit(ask);
    // Each result is awaited for at most 60 seconds, so a blocked request fails the test instead
    // of hanging it.
    String pages = one.get(60, TimeUnit.SECONDS) + two.get(60, TimeUnit.SECONDS);
    pool.shutdown();
    // 二つ目は一つ目が残した残金から出す
    assertTrue(pages.contains("10000円の残金から1000円を出します"));
    assertTrue(pages.contains("9000円の残金から1000円を出します"));
    assertTrue(pages.contains("1000円を出しました（残り9000円）"));
    String tooMuch = post("/servlet/AnotherPocketMoneyAgain", cookie, "needMoney=9000").text();
    // After two deductions of 1000 yen, 8000 remains, so a request for 9000 is refused.
    assertTrue(tooMuch.contains("8000円しか残っていません"));
  }

  @Test
  public void busyFlagIsFreedOnlyByItsHolder() throws Exception {
    final BusyFlag flag = new BusyFlag();
    Thread holder = new Thread() {
      public void run() { flag.getBusyFlag(); }
    };
    holder.start();
    // join ensures the holder has taken the flag before the main thread, which never took it,
    // tries to free it.
    holder.join();
    flag.freeBusyFlag();                    // 持っていないスレッドからの解放
    Thread waiter = new Thread() {
      public void run() { flag.getBusyFlag(); }
    };
    // The waiter is a daemon thread because it is expected to stay blocked and must not keep the
    // JVM running.
    waiter.setDaemon(true);
    waiter.start();
    // After waiting 500 ms, a still-living waiter shows that getBusyFlag is still blocked.
    waiter.join(500);
    assertTrue("a free by another thread released the flag", waiter.isAlive());
  }
}
