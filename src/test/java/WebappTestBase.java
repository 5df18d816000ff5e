/*
 * Serves as the shared base for the web tests. Before each test class, it starts an embedded
 * Tomcat on a free port with src/main/webapp at the root context, and stops it after the class.
 * Tests send raw HTTP/1.0 requests over a socket through send, get and post, and inspect the
 * parsed Response: status, header block, body bytes, header lookup, Shift_JIS text and a session
 * Cookie header. Because tomcat is static and started once per class, sessions and servlet state
 * carry over between the test methods of one class.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;

// src/main/webapp（web.xml）とコンパイル済みのクラスを組み込み Tomcat 7 に配備し、本物の HTTP で要求を送る
public abstract class WebappTestBase {
  static Tomcat tomcat;

  @BeforeClass
  public static void startTomcat() throws Exception {
    tomcat = new Tomcat();
    tomcat.setBaseDir("target/tomcat-test");
    // Port 0 lets the system pick a free port; send reads the actual one through getLocalPort.
    tomcat.setPort(0);
    tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
    tomcat.start();
  }

  @AfterClass
  public static void stopTomcat() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  // HTTP/1.0 で要求を送り、サーバが接続を閉じるまで応答を読む
  static Response send(String method, String path, String headers, byte[] body) throws IOException {
    Socket socket = new Socket("localhost", tomcat.getConnector().getLocalPort());
    try {
      // The 60 second read timeout makes a stalled response throw instead of blocking the test.
      socket.setSoTimeout(60000);
      // HTTP/1.0 without keep-alive has the server close the connection after one response, and
      // the read loop below relies on that close to detect the end.
      String head = method + " " + path + " HTTP/1.0\r\nHost: localhost\r\n" + headers;
      if (body != null)
        head += "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length + "\r\n";
      socket.getOutputStream().write((head + "\r\n").getBytes("ISO-8859-1"));
      if (body != null)
        socket.getOutputStream().write(body);
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      InputStream in = socket.getInputStream();
      byte[] buff = new byte[4096];
      int count;
      while ((count = in.read(buff)) != -1)
        response.write(buff, 0, count);
      return new Response(response.toByteArray());
    } finally {
      socket.close();
    }
  }

  static Response get(String path, String headers) throws IOException {
    return send("GET", path, headers, null);
  }

  static Response post(String path, String headers, String form) throws IOException {
    // ISO-8859-1 maps each char to one byte, so an already percent-encoded form is sent unchanged.
    return send("POST", path, headers, form.getBytes("ISO-8859-1"));
  }

  static class Response {
    int status;
    String head;
    byte[] body;

    Response(byte[] raw) throws IOException {
      int end = 0;
      // Scans for the CRLF CRLF pair that separates the headers from the body.
      while (!(raw[end] == '\r' && raw[end + 1] == '\n' && raw[end + 2] == '\r' && raw[end + 3] == '\n'))
        end++;
      head = new String(raw, 0, end, "ISO-8859-1");
      // The status is the second space-separated token of the status line, e.g. 200 in "HTTP/1.1
      // 200 OK".
      status = Integer.parseInt(head.split(" ")[1]);
      body = new byte[raw.length - end - 4];
      System.arraycopy(raw, end + 4, body, 0, body.length);
    }

    // 最初に現れたヘッダの値（無ければ null）
    String header(String name) {
      // With case-insensitive multiline mode, ^ matches at each header line. The name is inserted
      // into the pattern as is, and the optional \r drops the CR before each newline.
      Matcher m = Pattern.compile("(?im)^" + name + ": *(.*?)\r?$").matcher(head);
      return m.find() ? m.group(1) : null;
    }

    String text() throws IOException {
      return new String(body, "Shift_JIS");
    }

    // 同じセッションで続けて送るための Cookie ヘッダ
    String sessionCookie() {
      // Only upper-case hex ids match. The result ends with CRLF so it can be passed straight as
      // the headers argument, and an empty string means no session cookie was set.
      Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(head);
      return m.find() ? "Cookie: JSESSIONID=" + m.group(1) + "\r\n" : "";
    }
  }
}
