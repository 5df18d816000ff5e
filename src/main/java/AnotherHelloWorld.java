/*
 * Serves a small fixed HTML page with an exact Content-Length by first encoding the whole page as
 * Shift_JIS into an in-memory buffer, so the byte count is known before any body bytes go out. GET
 * and POST both run performTask, and encoding or I/O failures are only logged to stderr, leaving
 * the response as it stands.
 */
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnotherHelloWorld extends HttpServlet {
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public String getServletInfo() {
    return "AnotherHelloWorld for Content-Length evaluation, Version 1.0 by Hanako";
  }

  public void performTask(HttpServletRequest req, HttpServletResponse res) {
    try {
      res.setContentType("text/html");
      OutputStream out = res.getOutputStream();
      // Buffering is what makes the length knowable; writing straight to out would leave the size
      // unknown when the header has to be set.
      ByteArrayOutputStream byteArray = new ByteArrayOutputStream(1024);
      OutputStreamWriter outStreamWriter  = new OutputStreamWriter(byteArray, "Shift_JIS");
      System.out.println("OutputStreamWriter.getEncoding: " + outStreamWriter.getEncoding());
      Writer writer  = new BufferedWriter(outStreamWriter);
      writer.write("<HTML>");
      writer.write("<HEAD><TITLE>Another Hello World</TITLE></HEAD>");
      // The body holds non-ASCII characters, so the Shift_JIS byte count differs from the
      // character count and must be measured after encoding.
      writer.write("<BODY><BIG>Another Hello World from \u30b5\u30f3\u30d7\u30eb</BIG></BODY>");
      writer.write("</HTML>");
      writer.write("\r\n");
      // Flushing the BufferedWriter pushes every character through the encoder into byteArray;
      // without it size() would undercount.
      writer.flush();
      System.out.println("ByteArrayOutputStream: " + byteArray.toString());
      // Set before any body bytes reach out, while the header can still be sent.
      res.setContentLength(byteArray.size());
      byteArray.writeTo(out);
      out.flush();
      writer.close();
      outStreamWriter.close();
      byteArray.close();
      out.close();
      res.flushBuffer();
    } catch (UnsupportedEncodingException uee) {
      System.err.println("Encoding not supported: " + uee.getMessage());
    } catch (IOException ie) {
      System.err.println("IOException during AnotherHelloWorld.performTask: " + ie.getMessage());
    }
  }
}
