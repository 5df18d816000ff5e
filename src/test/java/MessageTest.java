/*
 * Runs the message servlets end to end. It checks that the manager starts with no messages. It
 * posts two messages through the receptionist in one session and two through SimpleMessageBoy, one
 * of them empty. It then expects the manager's page to list exactly the three accepted messages.
 */
import static org.junit.Assert.*;

import java.net.URLEncoder;

import org.junit.Test;

public class MessageTest extends WebappTestBase {

  static String form(String from, String to, String message) throws Exception {
    // The fields are percent-encoded in Shift_JIS to match the encoding the receptionist sets
    // before reading parameters.
    return "fromName=" + URLEncoder.encode(from, "Shift_JIS") + "&toName=" + URLEncoder.encode(to, "Shift_JIS")
      + "&message=" + URLEncoder.encode(message, "Shift_JIS");
  }

  @Test
  public void everyAcceptedMessageReachesTheManager() throws Exception {
    assertTrue(get("/servlet/SimpleMessageManager", "").text().contains("メッセージはありません"));
    assertTrue(get("/servlet/SimpleMessageReceptionist", "").text().contains("NAME=\"message\""));

    Response first = post("/servlet/SimpleMessageReceptionist", "", form("太郎", "花子", "こんにちは"));
    assertTrue(first.text().contains("メッセージをお預かりしました"));
    // メッセージは受付時刻で保管されるので、同じミリ秒に重ならないようにする
    Thread.sleep(20);
    // The second message reuses the first session through its cookie.
    post("/servlet/SimpleMessageReceptionist", first.sessionCookie(), form("太郎", "次郎", "二通目です"));
    Thread.sleep(20);
    post("/servlet/SimpleMessageBoy", "", form("ボーイ", "店長", "ご予約です"));
    Response empty = post("/servlet/SimpleMessageBoy", "", form("ボーイ", "店長", ""));
    assertTrue(empty.text().contains("お預かりできません"));

    String list = get("/servlet/SimpleMessageManager", "").text();
    for (String line : new String[] {"送信者　　： 太郎", "宛先　　　： 花子", "メッセージ： こんにちは",
        "宛先　　　： 次郎", "メッセージ： 二通目です", "送信者　　： ボーイ", "メッセージ： ご予約です"})
      assertTrue(line, list.contains(line));
    // Splitting on a label printed once per message gives one more piece than occurrences, so 3
    // means exactly three messages, and the empty one was not stored.
    assertEquals(3, list.split("承り時刻").length - 1);
  }
}
