/*
 * Sends a .doc file named by the query string, gzip-compressed, from the directory that
 * getRealPath gives for the servlet path. The request must accept application/msword and gzip;
 * otherwise the method throws, and the outer catch turns that into a 405 error. A bad or missing
 * file name becomes a 404. The whole file is compressed into memory first, so Content-Length can
 * carry the compressed size.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompressedFileTransfer extends HttpServlet {
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    performTask(req, res);
  }

  public String getServletInfo() {
    return "CompressedFileTransfer for zipped Word file transfer, Version 1.0 by Hanako";
  }

  // クエリ文字列をファイル名として、その .doc ファイルを送信する
  public void performTask(HttpServletRequest req, HttpServletResponse res) {
    try {
	String headAccept;
	// MS-Word のみを受け付ける
	if ((headAccept = req.getHeader("Accept")) != null 
	  && headAccept.indexOf("application/msword") != -1) {
	  res.setHeader("Content-Type", "application/msword");
	  res.setHeader("Accept-Ranges", "bytes");
	  // A query of HelloWorld gives HelloWorld.doc; with no query string the null concatenates and
	  // the name becomes null.doc.
	  String fileName = req.getQueryString() + ".doc";
	  // The trailing slash makes fileName join as an entry inside the servlet path's real
	  // location.
	  String path = this.getServletContext().getRealPath(
	    req.getServletPath()) + "/";
	  String fullName = path + fileName;
	  // ファイルの存在確認
	  FileInputStream input;
	  // Names containing .., / or \ are refused, so only a plain name inside that one directory is
	  // opened; the refusal goes through the same catch as a missing file and yields the same 404
	  // text.
	  try {
		  // ディレクトリ外のファイルは扱わない
		  if (fileName.indexOf("..") != -1 || fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1)
		    throw new FileNotFoundException(fullName);
		  input = new FileInputStream(fullName);	    
	  } catch (IOException e) {
	  	// The full path is dropped here, so the 404 message shows only the retry hint.
	  	throw new FileNotFoundException(
	  	  "ファイル名が違います。クエリ文字を入れなおしてください（例：?HelloWorld）");
	  }
	  
      String headEncoding;
      // A substring search, so any Accept-Encoding value containing gzip passes.
      if ((headEncoding = req.getHeader("Accept-Encoding")) != null &&
        headEncoding.indexOf("gzip") != -1) {
        // add gzip support
        OutputStream out = res.getOutputStream();
        ByteArrayOutputStream byteArray = 
          new ByteArrayOutputStream();
        // gzip形式になる出力ストリームを宣言
        GZIPOutputStream gzipStream = new GZIPOutputStream(byteArray);
        // Content-Encodingヘッダにgzipを指定
        res.setHeader("Content-Encoding", "gzip");
        byte[] buff = new byte[4096];
        int cnt = 0;
        int count = 0;
        // -1が返されるまで読む
        while ((count = input.read(buff)) != -1) {
          // gzip出力ストリームに書き込み
          gzipStream.write(buff, 0, count);
          // cnt sums the raw bytes read and is used only for the size log.
          cnt += count;
        }
        input.close();
        // finish and close flush the deflater and write the gzip trailer, so byteArray is complete
        // before its size is taken.
        gzipStream.finish();
        gzipStream.close();
        // gzipで圧縮したバイトサイズを指定
        res.setContentLength(byteArray.size());
        System.out.println("File: " + fullName);
        System.out.println("Original byte size: " + cnt);
        System.out.println("Compressed byte size: " + byteArray.size());
        byteArray.writeTo(out);
        byteArray.close();
        out.close();
        res.flushBuffer();
        return;
      }
      else {
        // gzip形式での圧縮が出来ない場合は例外を発生させる
        input.close();
        // This and the MS-Word refusal below land in the generic catch and are sent as 405 with
        // the message text.
        throw new Exception("あなたのブラウザはgzip圧縮をサポートしていません");
      }
    }
    else
      throw new Exception("あなたのブラウザはMS-Wordをサポートしていません");
    }
    catch (FileNotFoundException pe) {
      pe.printStackTrace();
      try { res.sendError(HttpServletResponse.SC_NOT_FOUND, pe.getMessage()); }
      catch (IOException ie) { ie.printStackTrace(); }
    }
    catch (Exception e) {
      e.printStackTrace();
      try { res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, e.getMessage()); }
      catch (IOException ie) { ie.printStackTrace(); }
    }
  }
}
