/*
 * Builds a Shift_JIS HTML page in memory, gzip-compressing it when Accept-Encoding mentions gzip,
 * then sends it with Content-Length set to the bytes actually produced. Both branches share
 * writeHtml for the content and differ only in the stream chain under the writer and the remark in
 * the title. I/O exceptions are not caught here and go to the container.
 */
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompressedHelloWorld extends HttpServlet {
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException {
    performTask(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException {
    performTask(req, res);
  }

  public String getServletInfo() {
    return "CompressedHelloWorld, Version 1.0 by Hanako";
  }

  public void performTask(HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException {
    res.setContentType("text/html; charset=Shift_JIS");
    OutputStream out = res.getOutputStream();
    ByteArrayOutputStream byteArray = new ByteArrayOutputStream(1024);
    // Servlet header lookup ignores case, so the lowercase name matches Accept-Encoding.
    String acceptEncoding = req.getHeader("accept-encoding");
    String remark;
    if (acceptEncoding != null && acceptEncoding.indexOf("gzip") != -1) {
      GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArray);
      OutputStreamWriter outStreamWriter = new OutputStreamWriter(gzipOutputStream, "Shift_JIS");
      remark = " : gzip圧縮送信";
      // Base: Content-Typeのヘッダに加えてContent-Encoding:ヘッダを追加
      res.setHeader("Content-Encoding", "gzip");
      Writer writer  = new BufferedWriter(outStreamWriter);
      // HTMLの書き込み：サブルーチン呼び出し
      writeHtml(writer, remark);
      writer.flush();
      // The writer is flushed first so all characters reach the gzip stream, and finish then
      // writes the trailer; only after that does byteArray hold the whole compressed body.
      gzipOutputStream.finish();
      gzipOutputStream.close();
    }
    else {
      OutputStreamWriter outStreamWriter = new OutputStreamWriter(byteArray, "Shift_JIS");
      remark = " : 非圧縮送信";
      Writer writer  = new BufferedWriter(outStreamWriter);
      // HTMLの書き込みのサブルーチン呼び出し
      writeHtml(writer, remark);
      writer.flush();
    }
    // Taken from the buffer, so it is the compressed size in the gzip branch and the plain
    // Shift_JIS size otherwise.
    res.setContentLength(byteArray.size());
    byteArray.writeTo(out);
    byteArray.close();
    out.close();
    res.flushBuffer();
  }

  private void writeHtml(Writer writer, String remark) throws IOException {
    // HTMLの書き込み：HTML共通部分
    writer.write("<HTML><HEAD>");
    writer.write("<TITLE>CompressedHelloWorld" + remark + "</TITLE></HEAD>");
    writer.write("<BODY><H1>Compressed Hello World from \u3231サンプル" + remark + "</H1>");

    writer.write("<HR>");
    String str = new String("Compressed Hello World from \u3231サンプル ");
    // x counts lines and f is the indent in full-width spaces, f = 20*(1+sin(x*π/10)), ranging
    // from 0 to 40; x=1 gives 26, x=5 gives 40, x=15 gives 0.
    int x = 0, f = 0;
    for (int i = 0; i < 1000; i++) {
      // A break every 34 characters (i = 0, 34, ..., 986) gives 30 lines for 1000 characters: 29
      // full lines and 14 characters left over.
      if (i%34 == 0) {
        writer.write("<BR>");
        x++;
        f = (int)(20 * (1 + Math.sin((double)x / 10 * Math.PI)));
        for (int j = 0; j < f; j++)
          writer.write("　");
      }
      // Cycles through str by index, so the text wraps around its length independently of the line
      // breaks.
      writer.write(str.charAt(i % str.length()));
    }
    writer.write("<BR>*** Done! ***</BODY></HTML>");
  }
}
