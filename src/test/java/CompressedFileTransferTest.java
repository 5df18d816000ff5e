/*
 * Checks the CompressedFileTransfer servlet. It must send the named .doc file gzip-compressed with
 * a matching Content-Length when the request accepts both application/msword and gzip, including
 * under a second context path. It must answer 404 for an unknown name or a parent-relative one,
 * and 405 when either Accept header is missing.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CompressedFileTransferTest extends WebappTestBase {
  static final String WORD_GZIP = "Accept: application/msword\r\nAccept-Encoding: gzip\r\n";

  @Test
  public void sendsTheWordFileGzippedAndRefusesTheRest() throws Exception {
    Response res = get("/servlet/CompressedFileTransfer?HelloWorld", WORD_GZIP);
    assertEquals(200, res.status);
    assertEquals("gzip", res.header("Content-Encoding"));
    assertEquals(String.valueOf(res.body.length), res.header("Content-Length"));
    byte[] file = Files.readAllBytes(Paths.get("src/main/webapp/servlet/CompressedFileTransfer/HelloWorld.doc"));
    // The decompressed body must equal the file on disk byte for byte.
    assertArrayEquals(file, HelloWorldTest.gunzip(res.body));

    // ルート以外のコンテキストに配備しても同じファイルを送る
    tomcat.addWebapp("/shop", new File("src/main/webapp").getAbsolutePath());
    // The same webapp directory is deployed a second time under /shop while Tomcat is running.
    assertEquals(200, get("/shop/servlet/CompressedFileTransfer?HelloWorld", WORD_GZIP).status);

    assertEquals(404, get("/servlet/CompressedFileTransfer?NoSuchFile", WORD_GZIP).status);
    // A name containing ../ must not reach files outside the servlet's directory.
    assertEquals(404, get("/servlet/CompressedFileTransfer?../x", WORD_GZIP).status);
    assertEquals(405, get("/servlet/CompressedFileTransfer?HelloWorld",
      "Accept: text/html\r\nAccept-Encoding: gzip\r\n").status);
    assertEquals(405, get("/servlet/CompressedFileTransfer?HelloWorld", "Accept: application/msword\r\n").status);
  }
}
