/*
 * Checks several request and response servlets. They cover a version 1 cookie with its Max-Age,
 * and a request dump that decodes Shift_JIS query and body parameters and lists headers and
 * cookies. They also cover a body dump printed to standard output, a permanently unavailable
 * servlet answering 404, and a servlet returning the status code named by a query parameter, or
 * 400 without one.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RequestTest extends WebappTestBase {

  @Test
  public void cookie25SetsAVersion1Cookie() throws Exception {
    Response res = get("/servlet/Cookie25", "");
    String cookie = res.header("Set-Cookie");
    // Max-Age 8640000 seconds is 100 days.
    assertTrue(cookie, cookie.startsWith("foo=bar") && cookie.contains("Version=1")
      && cookie.contains("Max-Age=8640000"));
    assertTrue(res.text().startsWith("Set cookie "));
  }

  @Test
  public void httpRequestDumpShowsParametersInJapanese() throws Exception {
    // The query and the body carry percent-escaped Shift_JIS bytes, which the dump must decode
    // into the Japanese text asserted below.
    Response res = post("/servlet/HttpRequestDump?name=%83T%83%93%83v%83%8B",
      "X-Sample: hello\r\nCookie: flavour=choco\r\n", "body=%8E%8E");
    String dump = res.text();
    assertTrue(dump.contains("getMethod: POST"));
    assertTrue(dump.contains("name:") && dump.contains("サンプル"));
    assertTrue(dump.contains("body:") && dump.contains("試"));
    // The header name is expected in lower case.
    assertTrue(dump.contains("x-sample : hello"));
    assertTrue(dump.contains("flavour : choco"));
  }

  @Test
  public void requestBodyDumpViaStreamPrintsTheDecodedBody() throws Exception {
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The servlet prints to standard output, so System.out is replaced with a UTF-8 buffer, and
    // finally restores the console even if the request throws.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      post("/servlet/RequestBodyDumpViaStream", "", "name=%83T%83%93%83v%83%8B&x=a+b");
    } finally {
      System.setOut(console);
    }
    String lines = printed.toString("UTF-8");
    assertTrue(lines, lines.contains("URL encoded byte string: name=%83T%83%93%83v%83%8B&x=a+b"));
    // The decoded line must also turn the + in a+b into a space.
    assertTrue(lines, lines.contains("URL decoded body string: name=サンプル&x=a b"));
  }

  @Test
  public void permanentlyUnavailableNeverServes() throws Exception {
    Response res = get("/servlet/PermanentlyUnavailable", "");
    assertEquals(404, res.status);
    // The 404 body must not contain the servlet's own text, so the response did not come from its
    // output.
    assertFalse(res.text().contains("I'm supposed to be unavailable"));
  }

  @Test
  public void returnStatusCodeReturnsTheNamedCodeOr400() throws Exception {
    Response gone = get("/servlet/ReturnStatusCode?code=SC_GONE", "");
    assertEquals(410, gone.status);
    assertTrue(gone.text().contains("コード:410 SC_GONEを返します"));
    // Without a code parameter, the answer is 400.
    assertEquals(400, get("/servlet/ReturnStatusCode", "").status);
  }
}
