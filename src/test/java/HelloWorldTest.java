/*
 * Sends requests to three hello-world servlets and checks their raw bodies by hand. It checks the
 * Shift_JIS text and Content-Length for both GET and POST. It parses the chunk framing the chunked
 * servlet writes into its own body, and it compares the gzip and plain forms of the compressed
 * page. gunzip is also used by CompressedFileTransferTest.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class HelloWorldTest extends WebappTestBase {

  @Test
  public void anotherHelloWorldSendsShiftJisWithItsLength() throws Exception {
    for (String method : new String[] {"GET", "POST"}) {
      // POST passes an empty body so send adds Content-Length: 0, while GET passes null and sends
      // no body headers.
      Response res = send(method, "/servlet/AnotherHelloWorld", "", method.equals("POST") ? new byte[0] : null);
      assertEquals(200, res.status);
      assertTrue(res.text().contains("Another Hello World from \u30b5\u30f3\u30d7\u30eb"));
      assertEquals(String.valueOf(res.body.length), res.header("Content-Length"));
    }
  }

  @Test
  public void chunkedHelloWorldFramesItsOwnChunks() throws Exception {
    byte[] body = get("/servlet/ChunkedHelloWorld", "").body;
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int pos = 0, chunks = 0, size;
    // Each chunk is a hex size line ended by CRLF, then the data, then CRLF. For example, "1A\r\n"
    // gives size 26, so the data starts at eol + 2 and the next chunk at eol + 2 + 26 + 2.
    do {
      int eol = pos;
      while (body[eol] != '\r') eol++;
      // The size is parsed as base 16 from the bytes before the CR; a zero size ends the loop
      // after its trailing CRLF is checked.
      size = Integer.parseInt(new String(body, pos, eol - pos, "ISO-8859-1"), 16);
      data.write(body, eol + 2, size);
      pos = eol + 2 + size;
      assertEquals('\r', body[pos]);
      assertEquals('\n', body[pos + 1]);
      pos += 2;
      chunks++;
    } while (size != 0);
    // Three chunks are two data chunks plus the final zero chunk, and pos must land exactly at the
    // body's end, with nothing left over.
    assertEquals(3, chunks);
    assertEquals(body.length, pos);
    String html = new String(data.toByteArray(), "Shift_JIS");
    assertTrue(html.contains("(Part 1)") && html.endsWith("(Part 2)</BIG></BODY></HTML>"));
  }

  @Test
  public void compressedHelloWorldGzipsOnlyWhenAccepted() throws Exception {
    Response gzip = get("/servlet/CompressedHelloWorld", "Accept-Encoding: gzip\r\n");
    assertEquals("gzip", gzip.header("Content-Encoding"));
    assertEquals(String.valueOf(gzip.body.length), gzip.header("Content-Length"));
    String unzipped = new String(gunzip(gzip.body), "Shift_JIS");
    assertTrue(unzipped.contains("gzip圧縮送信") && unzipped.endsWith("*** Done! ***</BODY></HTML>"));

    Response plain = get("/servlet/CompressedHelloWorld", "");
    assertNull(plain.header("Content-Encoding"));
    assertTrue(plain.text().contains("非圧縮送信") && plain.text().endsWith("*** Done! ***</BODY></HTML>"));
    // The gzip body must also be smaller than the plain one, so compression actually took place.
    assertTrue(gzip.body.length < plain.body.length);
  }

  /**
   * Reads the whole gzip stream in 4096-byte blocks until read returns -1, and returns the
   * decompressed bytes.
   */
  static byte[] gunzip(byte[] data) throws Exception {
    GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buff = new byte[4096];
    int count;
    while ((count = in.read(buff)) != -1)
      out.write(buff, 0, count);
    return out.toByteArray();
  }
}
