/*
 * Builds an HTTP chunked response by hand: the servlet sets the Transfer-Encoding and Connection
 * headers itself, then writes chunk-size lines and data to the raw output stream. Each part of the
 * page is encoded as Shift_JIS into byteArray and moved aside into chunk. The hex byte count is
 * then written into the emptied byteArray, the data is copied back behind it, and the whole buffer
 * is sent and flushed. A final zero-size chunk ends the body. Encoding and I/O failures are only
 * logged.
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

public class ChunkedHelloWorld extends HttpServlet {
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public String getServletInfo() {
    return "ChunkedHelloWorld for Persistent-Connection evaluation, Version 1.0 by Hanako";
  }

  public void performTask(HttpServletRequest req, HttpServletResponse res) {
    try {
      // レスポンスのContent-Typeをhtmlに設定
      res.setContentType("text/html");
      // 転送要求をチャンク形式と指定
      res.setHeader("Transfer-Encoding", "Chunked");
      // Because this method writes the chunk framing itself, every size line and CRLF below must
      // match the bytes that follow it exactly.
      res.setHeader("Connection", "Keep-Alive");
      OutputStream out = res.getOutputStream();
      // HTMLデータ用のバイト配列ストリーム
      ByteArrayOutputStream byteArray = new ByteArrayOutputStream(1024);
      // チャンク用のバイト配列ストリーム
      ByteArrayOutputStream chunk = new ByteArrayOutputStream(1024);
      // Chunk sizes are counted in Shift_JIS bytes; the non-ASCII text makes that count differ
      // from the character count.
      OutputStreamWriter outStreamWriter  = new OutputStreamWriter(byteArray, "Shift_JIS");
      System.out.println("OutputStreamWriter.getEncoding: " +
                         outStreamWriter.getEncoding());
      Writer writer  = new BufferedWriter(outStreamWriter);
      // HTMLデータを少しだけバイト配列へ作成
      writer.write("<HTML>");
      writer.write("<HEAD><TITLE>Chunked Hello World: Part 1</TITLE></HEAD>");
      writer.write("<BODY><BIG>Chunked Hello World from \u30b5\u30f3\u30d7\u30eb (Part 1)</BIG></BODY>");
      writer.flush();
      // バイト配列ストリームをチャンク配列へ転送
      byteArray.writeTo(chunk);
      // チャンクの長さ（バイト配列の現在のサイズ）を16進数でHTMLストリームへ書き込み
      writer.write(Integer.toHexString(byteArray.size()) + "\r\n");
      // チャンクを書き込む時に CR LF を挿入しなければならない
      // バイト配列ストリームデータをリセット
      byteArray.reset();
      // HTMLストリームのバッファをフラッシュ
      writer.flush();
      // チャンクのデータを再びバイト配列ストリームに転送
      chunk.writeTo(byteArray);
      // チャンク配列ストリームをリセット
      chunk.reset();
      System.out.println("ByteArrayOutputStream: " + chunk.toString());
      // バイト配列ストリームをクライアント連結のある出力ストリームに転送
      byteArray.writeTo(out);
      // Emptied so part two's size counts only its own bytes.
      byteArray.reset();
      // クライアント連結のある出力ストリームをフラッシュ
      out.flush();
      // HTMLデータを最後まで書き込む
      writer.write("<HEAD><TITLE>Chunked Hello World: Part 1</TITLE></HEAD>");
      writer.write("<BODY><BIG>Chunked Hello World from \u30b5\u30f3\u30d7\u30eb (Part 2)</BIG></BODY>");
      writer.write("</HTML>");
      // byteArray was reset after the first send, so it now holds only part two; the size line
      // written next starts with CRLF to close the previous chunk's data, e.g. 250 bytes give
      // CRLF, fa, CRLF.
      writer.flush();
      // バイト配列ストリームをチャンク配列へ転送
      byteArray.writeTo(chunk);
      // チャンクの長さ（バイト配列の現在のサイズ）を16進数でHTMLストリームへ書き込み
      writer.write("\r\n" + Integer.toHexString(byteArray.size()) + "\r\n");
      // チャンクを書き込む時に CR LF を挿入しなければならない
      // バイト配列ストリームデータをリセット
      byteArray.reset();
      // HTMLストリームのバッファをフラッシュ
      writer.flush();
      // チャンクのデータを再びバイト配列ストリームに転送
      chunk.writeTo(byteArray);
      // チャンク配列ストリームをリセット
      chunk.reset();
      // チャンクデータの終了を通知するために chunk-size = 0のデータを書き込む
      writer.write("\r\n0\r\n\r\n");
      // HTMLストリームのバッファをフラッシュ
      writer.flush();
      System.out.println("ByteArrayOutputStream: " + chunk.toString());
      // バイト配列ストリームをクライアント連結のある出力ストリームに転送
      // ここで最後の HTML 文書を送信する
      byteArray.writeTo(out);
      // The terminating zero chunk went out in this same write, so nothing more is appended to the
      // body.
      byteArray.reset();
      // クライアント連結のある出力ストリームをフラッシュ
      out.flush();
      writer.close();
      // byteArray.close();はしない
      outStreamWriter.close();
      chunk.close();
      out.close();
      res.flushBuffer();
    } catch (UnsupportedEncodingException uee) {
      System.err.println("Encoding not supported: " + uee.getMessage());
    } catch (IOException ie) {
      System.err.println("IOException during AnotherHelloWorld.performTask: " + ie.getMessage());
    }
  }
}
